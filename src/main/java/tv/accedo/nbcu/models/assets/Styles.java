/*
 * Holds app-wide styling parsed from JSON: primary, secondary, text, placeholder and window
 * colors, a default font family and style, a ProgressBarColor, an image overlay Gradient and a map
 * of per-item Style objects. Nested JSON objects are parsed into those model types by the same
 * @Key binding, and only getters are offered.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

import java.util.Map;

import tv.accedo.nbcu.utils.Fonts;

public class Styles {

    @Key("primary-color")
    String primaryColor;

    @Key("secondary-color")
    String secondaryColor;

    @Key("text-color")
    String textColor;

    @Key("image-placeholder-color")
    String imagePlaceholderColor;

    @Key("window-background-color")
    String windowBackgroundColor;

    @Key("font-family")
    Fonts.FontFamily fontFamily;

    @Key("font-style")
    Fonts.FontStyle fontStyle;

    @Key("progressbar-color")
    ProgressBarColor progressBarColor;

    @Key("image-overlay-gradient")
    Gradient imageOverlayGradient;

    /**
     * The keys of this map are the JSON property names under items, and each value is a full
     * Style; a missing items key leaves the map null.
     */
    @Key
    Map<String, Style> items;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getImagePlaceholderColor() {
        return imagePlaceholderColor;
    }

    public String getWindowBackgroundColor() {
        return windowBackgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public Fonts.FontFamily getFontFamily() {
        return fontFamily;
    }

    public Fonts.FontStyle getFontStyle() {
        return fontStyle;
    }

    public ProgressBarColor getProgressBarColor() {
        return progressBarColor;
    }

    public Gradient getImageOverlayGradient() {
        return imageOverlayGradient;
    }

    public Map<String, Style> getItems() {
        return items;
    }

}
