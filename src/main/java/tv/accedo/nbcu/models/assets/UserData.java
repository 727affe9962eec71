/*
 * Wraps a single "lists" object read from JSON through @Key; getLists returns null when the key is
 * missing.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

/**
 * The signed-in user's data: the watch-later and favourite lists and the playback positions.
 */
public class UserData {

    @Key
    private Lists lists;

    public Lists getLists() {
        return lists;
    }

    @Override
    public String toString() {
        return "UserData{" +
                "lists=" + lists +
                '}';
    }
}
