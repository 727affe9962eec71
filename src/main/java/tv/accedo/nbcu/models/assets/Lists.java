/*
 * Holds a parsed JSON object with two integer id lists and a map of Playback entries keyed by
 * string. The google-http-client @Key annotations bind each JSON key to a field, and plain getters
 * and setters expose the fields.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

import java.util.List;
import java.util.Map;

public class Lists {

    @Key
    private List<Integer> favourite;
    /**
     * The JSON key is snake_case watch_later, while the Java field is camel case.
     */
    @Key("watch_later")
    private List<Integer> watchLater;
    @Key
    private Map<String, Playback> playback;

    public List<Integer> getFavourite() {
        return favourite;
    }

    public void setFavourite(List<Integer> favourite) {
        this.favourite = favourite;
    }

    public List<Integer> getWatchLater() {
        return watchLater;
    }

    public void setWatchLater(List<Integer> watchLater) {
        this.watchLater = watchLater;
    }

    public Map<String, Playback> getPlayback() {
        return playback;
    }

    public void setPlayback(Map<String, Playback> playback) {
        this.playback = playback;
    }

    @Override
    public String toString() {
        return "Lists{" +
                "favourite=" + favourite +
                ", watchLater=" + watchLater +
                ", playback=" + playback +
                '}';
    }
}
