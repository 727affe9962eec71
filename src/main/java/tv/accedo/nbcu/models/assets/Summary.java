/*
 * Holds one JSON "value" string read through @Key, shaped like Description; toString prints it
 * quoted.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

/**
 * An HTML text of a ContentItem.
 */
public class Summary {

    @Key
    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Summary{" +
                "value='" + value + '\'' +
                '}';
    }
}
