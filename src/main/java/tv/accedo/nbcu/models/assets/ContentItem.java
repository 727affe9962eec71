/*
 * Models one catalogue entry parsed from JSON by @Key. The type nests inside itself through
 * episodes, extras and related programmes, so a show can carry its episodes as full items. Scalar
 * fields hold display text and image links, and nested types carry flags, details, event ids,
 * descriptive text and video data. contentType tells which kind of entry this is, matched through
 * the ContentType @Value strings.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;
import com.google.api.client.util.NullValue;
import com.google.api.client.util.Value;

import java.util.ArrayList;

public class ContentItem {

    /**
     * A primitive, so an entry with no "id" key reads as 0.
     */
    @Key
    private int id;

    @Key
    private String title;

    @Key
    private String subtitle;

    @Key("content-type")
    private ContentType contentType;

    @Key
    private String category;

    @Key
    private String image;

    /**
     * Held apart from image and read from "image_hd"; nothing here falls back from one to the
     * other.
     */
    @Key("image_hd")
    private String imageHD;

    @Key
    private String label;

    @Key
    private Flags flags;

    @Key
    private Details details;

    @Key
    private Events events;

    @Key
    private Summary summary;

    @Key
    private Description description;

    @Key
    private Video video;

    /**
     * Each element is a full ContentItem, so nesting goes as deep as the JSON does. A missing list
     * stays null rather than empty.
     */
    @Key
    private ArrayList<ContentItem> episodes;

    @Key
    private ArrayList<ContentItem> extras;


    /**
     * The hyphenated "related-programmes" key fills this camelCase field.
     */
    @Key("related-programmes")
    private ArrayList<ContentItem> relatedProgrammes;

    /**
     * Nested objects such as rating and sponsor stay null when their keys are absent.
     */
    @Key
    private Rating rating;

    @Key
    private Sponsor sponsor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageHD() {
        return imageHD;
    }

    public void setImageHD(String imageHD) {
        this.imageHD = imageHD;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Flags getFlags() {
        return flags;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public ArrayList<ContentItem> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(ArrayList<ContentItem> episodes) {
        this.episodes = episodes;
    }

    public ArrayList<ContentItem> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<ContentItem> extras) {
        this.extras = extras;
    }

    public ArrayList<ContentItem> getRelatedProgrammes() {
        return relatedProgrammes;
    }

    public void setRelatedProgrammes(ArrayList<ContentItem> relatedProgrammes) {
        this.relatedProgrammes = relatedProgrammes;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public void setSponsor(Sponsor sponsor) {
        this.sponsor = sponsor;
    }

    public static enum ContentType {

        @Value("movie")
        Movie,
        @Value("show")
        Show,
        @Value("series")
        Series,
        @Value("season")
        Season,
        @Value("episode")
        Episode,
        @Value("video_page")
        Video_page,
        @Value("extra")
        Extra,
        @Value("schedule")
        Schedule,
        @NullValue
        Null
    }

    /**
     * Recurses into episodes, extras and related programmes through their own toString, so an item
     * with many nested entries gives a long string.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ContentItem{");
        sb.append("id=").append(id);
        sb.append(", title='").append(title).append('\'');
        sb.append(", subtitle='").append(subtitle).append('\'');
        sb.append(", contentType=").append(contentType);
        sb.append(", category='").append(category).append('\'');
        sb.append(", image='").append(image).append('\'');
        sb.append(", imageHD='").append(imageHD).append('\'');
        sb.append(", label='").append(label).append('\'');
        sb.append(", flags=").append(flags);
        sb.append(", details=").append(details);
        sb.append(", events=").append(events);
        sb.append(", summary=").append(summary);
        sb.append(", description=").append(description);
        sb.append(", video=").append(video);
        sb.append(", episodes=").append(episodes);
        sb.append(", extras=").append(extras);
        sb.append(", relatedProgrammes=").append(relatedProgrammes);
        sb.append(", rating=").append(rating);
        sb.append(", sponsor=").append(sponsor);
        sb.append('}');
        return sb.toString();
    }
}
