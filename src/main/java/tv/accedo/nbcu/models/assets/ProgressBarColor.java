/*
 * Read-only holder for two color strings parsed from hyphenated JSON keys; a key that is not set
 * leaves its getter returning null.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

public class ProgressBarColor {

    @Key("background-color")
    String backgroundColor;

    @Key("progress-color")
    String progressColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getProgressColor() {
        return progressColor;
    }


}
