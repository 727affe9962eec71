/*
 * Describes the look of a single styled item, parsed from JSON: text and background colors, an
 * optional background gradient, an uppercase flag, and a font family and style. Most attributes
 * come in pairs, a plain key and a -selected key, so each item carries values for two states; the
 * class offers getters only.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

import tv.accedo.nbcu.utils.Fonts;

public class Style {
    @Key("text-color")
    String textColor;

    @Key("text-color-selected")
    String textColorSelected;

    @Key("background-color")
    String backgroundColor;

    @Key("background-color-selected")
    String backgroundColorSelected;

    @Key("background-gradient")
    Gradient backgroundGradient;

    /**
     * Primitive boolean, so a missing uppercase key reads as false.
     */
    @Key
    boolean uppercase;

    /**
     * Font values are parsed straight into the Fonts.FontFamily and Fonts.FontStyle types rather
     * than kept as strings.
     */
    @Key("font-family")
    Fonts.FontFamily fontFamily;

    @Key("font-family-selected")
    Fonts.FontFamily fontFamilySelected;

    @Key("font-style")
    Fonts.FontStyle fontStyle;

    @Key("font-style-selected")
    Fonts.FontStyle fontStyleSelected;

    public String getTextColor() {
        return textColor;
    }

    public String getTextColorSelected() {
        return textColorSelected;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorSelected() {
        return backgroundColorSelected;
    }

    public Gradient getBackgroundGradient() {
        return backgroundGradient;
    }

    public Fonts.FontFamily getFontFamily() {
        return fontFamily;
    }

    public Fonts.FontFamily getFontFamilySelected() {
        return fontFamilySelected;
    }

    public Fonts.FontStyle getFontStyle() {
        return fontStyle;
    }

    public Fonts.FontStyle getFontStyleSelected() {
        return fontStyleSelected;
    }

    public boolean isUppercase() {
        return uppercase;
    }

}
