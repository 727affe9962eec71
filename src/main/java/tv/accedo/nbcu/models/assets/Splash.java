/*
 * Read from JSON through @Key, with getters only. equals compares enabled, type and tag and treats
 * two null strings as equal, and hashCode mixes the same three fields so that equal splashes hash
 * alike.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

/**
 * The splash ad setting: when enabled and of type "DFP", tag is the ad unit id. Equal by value, so
 * a new config is told apart from the stored one.
 */
public class Splash {

    @Key
    private boolean enabled;
    @Key
    private String type;
    @Key
    private String tag;

    public boolean isEnabled() {
        return enabled;
    }

    public String getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Splash)) return false;
        Splash splash = (Splash) o;
        return enabled == splash.enabled
                && (type == null ? splash.type == null : type.equals(splash.type))
                && (tag == null ? splash.tag == null : tag.equals(splash.tag));
    }

    @Override
    public int hashCode() {
        // Folds the fields with factor 31: enabled true with both strings null gives 31 * (31 * 1
        // + 0) + 0 = 961.
        return 31 * (31 * (enabled ? 1 : 0) + (type != null ? type.hashCode() : 0)) + (tag != null ? tag.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Splash{" +
                "enabled=" + enabled +
                ", type='" + type + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
