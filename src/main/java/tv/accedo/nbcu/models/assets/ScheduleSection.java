/*
 * Represents one schedule section parsed from JSON: a typed section name, a title and a list of
 * ContentItem entries. The name is read as an enum so callers can branch on a fixed set of section
 * kinds instead of raw strings.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;
import com.google.api.client.util.NullValue;
import com.google.api.client.util.Value;

import java.util.ArrayList;

public class ScheduleSection {

    public enum ScheduleSectionType {
        @Value("schedule")
        Schedule,
        @Value("schedule_highlights")
        ScheduleHighlights,
        @NullValue
        Unknown
    }

    @Key
    private ScheduleSectionType name;
    @Key
    private String title;
    @Key
    private ArrayList<ContentItem> items;

    public ScheduleSectionType getName() {
        return name;
    }

    public void setName(ScheduleSectionType name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
                "name=" + name +
                ", title='" + title + '\'' +
                ", items=" + items +
                '}';
    }
}
