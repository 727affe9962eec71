/*
 * Two strings read from JSON by @Key, each null when its key is missing; toString prints both in
 * quotes.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

/**
 * The sponsor line of a detail page: a logo image URL and a text.
 */
public class Sponsor {

    @Key
    private String logo;
    @Key
    private String text;

    public String getLogo() {
        return logo;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "Sponsor{" +
                "logo='" + logo + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
