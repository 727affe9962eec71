/*
 * Holds per-item broadcast, episode, season and rating data, parsed by @Key from snake_case JSON
 * names. The broadcast timestamp and expiry are stored as read and multiplied by 1000 only inside
 * their getters. Their setters and toString use the raw stored values. The other getters return
 * fields unchanged.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

import java.util.ArrayList;

public class Details {

    /**
     * The counts and the numeric ids below are primitives, so a missing key reads as 0 rather than
     * null.
     */
    @Key("extras_count")
    private int extrasCount;

    @Key("episodes_count")
    private int episodesCount;

    /**
     * Stored exactly as read from "broadcast_ts"; only the getter scales it.
     */
    @Key("broadcast_ts")
    private long broadcastTimestamp;

    @Key("broadcast_time")
    private String broadcastTime;

    @Key("end_ts")
    private long endTimestamp;

    @Key("end_time")
    private String endTime;

    /**
     * 0 is also what an entry without "episode_number" or "season_number" yields, so 0 cannot tell
     * a missing value from a zero value.
     */
    @Key("episode_number")
    private int episodeNumber;

    @Key("episode_title")
    private String episodeTitle;

    @Key("season_number")
    private int seasonNumber;

    @Key("season_string")
    private String seasonString;

    @Key("season_id")
    private int seasonId;

    @Key("show_title")
    private String showTitle;

    @Key("show_id")
    private int showId;

    /**
     * A plain list of strings, unlike the genre block in Config, which uses the Strings type.
     */
    @Key
    private ArrayList<String> genre;

    /**
     * A missing "expires" key leaves 0, and getExpires still returns 0 because 0 * 1000 is 0.
     */
    @Key
    private long expires;

    @Key("local_rating")
    private String localRating;

    @Key("legal_rating")
    private String legalRating;

    public int getExtrasCount() {
        return extrasCount;
    }

    public void setExtrasCount(int extrasCount) {
        this.extrasCount = extrasCount;
    }

    public int getEpisodesCount() {
        return episodesCount;
    }

    public void setEpisodesCount(int episodesCount) {
        this.episodesCount = episodesCount;
    }

    // Converting to ms, so is compatible with Java timestamp.
    public long getBroadcastTimestamp() {
        // The multiply runs in long arithmetic: a stored 1400000000 returns 1400000000000, which
        // would overflow an int.
        return broadcastTimestamp*1000;
    }

    public void setBroadcastTimestamp(long broadcastTimestamp) {
        // Expects the raw stored unit; passing in a value from getBroadcastTimestamp would scale
        // it by 1000 a second time.
        this.broadcastTimestamp = broadcastTimestamp;
    }

    public String getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(String broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getSeasonString() {
        return seasonString;
    }

    public void setSeasonString(String seasonString) {
        this.seasonString = seasonString;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public int getShowId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public ArrayList<String> getGenre() {
        return genre;
    }

    public void setGenre(ArrayList<String> genre) {
        this.genre = genre;
    }

    public long getExpires() {
        // Same scaling as getBroadcastTimestamp: a stored 1500 returns 1500000.
        return expires*1000;
    }

    public void setExpires(long expires) {
        // Like setBroadcastTimestamp, this stores the raw value, so a result of getExpires must be
        // divided by 1000 before it is passed back in.
        this.expires = expires;
    }

    public String getLocalRating() {
        return localRating;
    }

    public void setLocalRating(String localRating) {
        this.localRating = localRating;
    }

    public String getLegalRating() {
        return legalRating;
    }

    public void setLegalRating(String legalRating) {
        this.legalRating = legalRating;
    }

    @Override
    public String toString() {
        // Prints the raw stored timestamps, so they differ by a factor of 1000 from what
        // getBroadcastTimestamp and getExpires return.
        final StringBuilder sb = new StringBuilder();
        sb.append("Details{");
        sb.append("extrasCount=").append(extrasCount);
        sb.append(", episodesCount=").append(episodesCount);
        sb.append(", broadcastTimestamp=").append(broadcastTimestamp);
        sb.append(", broadcastTime='").append(broadcastTime).append('\'');
        sb.append(", endTimestamp=").append(endTimestamp);
        sb.append(", endTime='").append(endTime).append('\'');
        sb.append(", episodeNumber=").append(episodeNumber);
        sb.append(", episodeTitle='").append(episodeTitle).append('\'');
        sb.append(", seasonNumber=").append(seasonNumber);
        sb.append(", seasonString='").append(seasonString).append('\'');
        sb.append(", seasonId='").append(seasonId).append('\'');
        sb.append(", showTitle='").append(showTitle).append('\'');
        sb.append(", showId='").append(showId).append('\'');
        sb.append(", genre=").append(genre);
        sb.append(", expires=").append(expires);
        sb.append(", localRating='").append(localRating).append('\'');
        sb.append(", legalRating='").append(legalRating).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
