/*
 * Holds one string read from the JSON key pre-roll, which cannot be a Java identifier and so is
 * named through @Key.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

public class Vast {
    @Key("pre-roll")
    private String preRoll;

    public String getPreRoll() {
        return preRoll;
    }

    public void setPreRoll(String preRoll) {
        this.preRoll = preRoll;
    }

    @Override
    public String toString() {
        return "Vast{" +
                "preRoll='" + preRoll + '\'' +
                '}';
    }
}
