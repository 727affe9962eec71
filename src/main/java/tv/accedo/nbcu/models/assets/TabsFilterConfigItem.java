/*
 * Reads two optional strings from JSON through @Key. Each is null when its key is absent, and
 * neither has a setter.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

/**
 * The filter tabs of one screen group: a present key turns that filter (by type, by genre) on.
 */
public class TabsFilterConfigItem {
    @Key
    private String type;
    @Key
    private String genre;

    public String getType() {
        return type;
    }

    public String getGenre() {
        return genre;
    }
}
