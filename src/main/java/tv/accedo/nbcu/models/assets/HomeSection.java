/*
 * Maps one JSON home section. Its "name" string selects a HomeSectionType, and the text, image
 * URLs and ContentItem list come from keys of the same name, except imageHD, which comes from
 * "image_hd". Only type, title and items have setters, and only these appear in toString.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;
import com.google.api.client.util.Value;

import java.util.ArrayList;

/**
 * One section of the home page. The type's ordinal is the home adapter's view type.
 */
public class HomeSection {

    /**
     * Declaration order fixes the ordinals, so reordering or inserting a constant changes the view
     * type numbers: LatestCatchup is 0 and ScheduleHighlights is 4.
     */
    public enum HomeSectionType {
        @Value("latest_catchup")
        LatestCatchup,
        @Value("latest_extras")
        LatestExtras,
        @Value("programme")
        Programme,
        @Value("featured")
        Featured,
        @Value("schedule_highlights")
        ScheduleHighlights
    }

    @Key("name")
    private HomeSectionType type;
    @Key
    private String title;
    @Key
    private String subtitle;
    @Key
    private String image;
    @Key("image_hd")
    private String imageHD;
    @Key
    private String logo;
    /**
     * Null when the JSON has no items key; nothing here supplies an empty list.
     */
    @Key
    private ArrayList<ContentItem> items;

    public HomeSectionType getType() {
        return type;
    }

    public void setType(HomeSectionType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }

    public String getImageHD() {
        return imageHD;
    }

    public String getLogo() {
        return logo;
    }

    public ArrayList<ContentItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ContentItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "HomeSection{" +
                "name=" + type +
                ", title='" + title + '\'' +
                ", items=" + items +
                '}';
    }
}
