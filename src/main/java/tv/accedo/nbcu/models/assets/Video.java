/*
 * Models one video record parsed from JSON: identifiers, title and description, account, thumbnail
 * and playback URLs, creation and update values, and a status. Each field binds to a JSON key
 * through @Key, the snake_case keys by explicit names and the rest by field name. Every field has
 * a getter and a setter, so the object can also be built or changed by hand. toString prints all
 * fields, quoting the string ones.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

public class Video {

    /**
     * video_id, id, guid, fid, pid and release_id are separate string fields that the code never
     * relates, so each must be read by the getter that matches the key a lookup expects.
     */
    @Key("video_id")
    private String videoId;
    @Key
    private String title;
    @Key
    private String description;
    @Key
    private String id;
    @Key
    private String guid;
    @Key
    private String fid;
    /**
     * Declared as Object so the parser keeps whatever JSON type player_id arrives as, such as a
     * string or a number; callers must check its type before use, and toString prints it unquoted.
     */
    @Key("player_id")
    private Object playerId;
    @Key("release_id")
    private String releaseId;
    @Key
    private String account;
    @Key("thumbnail_url")
    private String thumbnailUrl;
    /**
     * These are primitive longs, so a missing created or updated key leaves 0 rather than null,
     * and 0 cannot be told apart from an absent value.
     */
    @Key
    private long created;
    @Key
    private long updated;
    @Key
    private String status;
    @Key
    private String pid;
    /**
     * These three URL fields are package-private, not private, so classes in this package can read
     * them directly as well as through the getters.
     */
    @Key("public_url")
    String publicUrl;
    @Key("widevine_url")
    String widevineUrl;
    @Key("playready_url")
    String playreadyUrl;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public Object getPlayerId() {
        return playerId;
    }

    public void setPlayerId(Object playerId) {
        this.playerId = playerId;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getWidevineUrl() {
        return widevineUrl;
    }

    public void setWidevineUrl(String widevineUrl) {
        this.widevineUrl = widevineUrl;
    }

    public String getPlayreadyUrl() {
        return playreadyUrl;
    }

    public void setPlayreadyUrl(String playreadyUrl) {
        this.playreadyUrl = playreadyUrl;
    }

    /**
     * String fields are wrapped in single quotes but playerId, created and updated are not, so a
     * null string field shows as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "Video{" +
                "videoId='" + videoId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", id='" + id + '\'' +
                ", guid='" + guid + '\'' +
                ", fid='" + fid + '\'' +
                ", playerId=" + playerId +
                ", releaseId='" + releaseId + '\'' +
                ", account='" + account + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", created=" + created +
                ", updated=" + updated +
                ", status='" + status + '\'' +
                ", pid='" + pid + '\'' +
                ", publicUrl='" + publicUrl + '\'' +
                ", widevineUrl='" + widevineUrl + '\'' +
                ", playreadyUrl='" + playreadyUrl + '\'' +
                '}';
    }
}
