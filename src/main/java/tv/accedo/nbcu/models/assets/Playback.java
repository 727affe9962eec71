/*
 * Holds four ints that are read from JSON by @Key and can also be set directly. A no-argument
 * constructor serves the parser, and a full one takes seconds, duration, percent and fid in that
 * order. Nothing links the fields: percent is never computed from seconds and duration. For
 * example, 30 seconds of 120 reads as 25 percent only if percent was set to 25 as well.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

/**
 * Where the user is in one asset: position and duration in seconds, watched percent, and the fid
 * the server gave the playback session.
 */
public class Playback {

    @Key
    private int seconds;
    @Key
    private int duration;
    @Key
    private int percent;
    @Key
    private int fid;

    public Playback() {
    }

    public Playback(int seconds, int duration, int percent, int fid) {
        this.seconds = seconds;
        this.duration = duration;
        this.percent = percent;
        this.fid = fid;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    @Override
    public String toString() {
        return "Playback{" +
                "seconds=" + seconds +
                ", duration=" + duration +
                ", percent=" + percent +
                ", fid=" + fid +
                '}';
    }
}
