/*
 * Describes a two-colour gradient parsed from JSON: start and end colours kept as plain strings,
 * and a GradientType chosen by matching "type" against each constant's @Value. Only getters are
 * provided.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;
import com.google.api.client.util.NullValue;
import com.google.api.client.util.Value;

public class Gradient {

    @Key("start-color")
    String startColor;

    @Key("end-color")
    String endColor;

    @Key
    GradientType type;

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public GradientType getType() {
        return type;
    }

    /**
     * Hyphenated wire values map to underscored names; for example, "topleft-bottomright" becomes
     * TOP_LEFT_BOTTOM_RIGHT. A JSON null gives NULL.
     */
    public static enum GradientType {

        @Value("horizontal")
        HORIZONTAL,
        @Value("vertical")
        VERTICAL,
        @Value("topleft-bottomright")
        TOP_LEFT_BOTTOM_RIGHT,
        @Value("topright-bottomleft")
        TOP_RIGHT_BOTTOM_LEFT,
        @Value("radial")
        RADIAL,
        @NullValue
        NULL
    }
}
