/*
 * Models a rating parsed from JSON: a code, a rating icon, advisory text and a list of advisory
 * icons, each of which is a name and icon pair held in the nested AdvisoryIcon class. Hyphenated
 * JSON keys are bound to camel-case fields through @Key values.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

import java.util.ArrayList;

public class Rating {
    @Key
    private String code;
    @Key("rating-icon")
    private String ratingIcon;
    @Key
    private String advisory;
    /**
     * Package-private rather than private; a missing advisory-icons key leaves this null, not an
     * empty list.
     */
    @Key("advisory-icons")
    ArrayList<AdvisoryIcon> advisoryIcons;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRatingIcon() {
        return ratingIcon;
    }

    public void setRatingIcon(String ratingIcon) {
        this.ratingIcon = ratingIcon;
    }

    public String getAdvisory() {
        return advisory;
    }

    public void setAdvisory(String advisory) {
        this.advisory = advisory;
    }

    public ArrayList<AdvisoryIcon> getAdvisoryIcons() {
        return advisoryIcons;
    }

    public void setAdvisoryIcons(ArrayList<AdvisoryIcon> advisoryIcons) {
        this.advisoryIcons = advisoryIcons;
    }

    @Override
    public String toString() {
        return "Rating{" +
                "code='" + code + '\'' +
                ", ratingIcon='" + ratingIcon + '\'' +
                ", advisory='" + advisory + '\'' +
                ", advisoryIcons=" + advisoryIcons +
                '}';
    }

    /**
     * One entry of the advisory-icons array; it has no setters, so its fields are filled only by
     * the parser.
     */
    public static class AdvisoryIcon {
        @Key
        private String name;
        @Key
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
