/*
 * Two booleans read from "is_available" and "express_from_us". Because they are primitives, each
 * reads as false when its key is missing. Getters and setters read and write them directly.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

public class Flags {

    @Key("is_available")
    private boolean isAvailable;

    @Key("express_from_us")
    private boolean expressFromUs;

    public boolean isExpressFromUs() {
        return expressFromUs;
    }

    public void setExpressFromUs(boolean expressFromUs) {
        this.expressFromUs = expressFromUs;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    @Override
    public String toString() {
        // Lists expressFromUs first, the reverse of the order the fields are declared in.
        final StringBuilder sb = new StringBuilder();
        sb.append("Flags{");
        sb.append("expressFromUs=").append(expressFromUs);
        sb.append(", isAvailable=").append(isAvailable);
        sb.append('}');
        return sb.toString();
    }
}
