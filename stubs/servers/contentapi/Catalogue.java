// Stand-in for the content API's data (part of the content API stand-in; see the class comment).
package contentapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the content API's data: reads catalogue.json and builds the items, pages and schedules
 * the app parses (the wire names of models.assets.ContentItem and its parts). Dates in the data are
 * days relative to today ("aired", "expires"), so every answer is computed for the day it is asked.
 */
final class Catalogue {

    static final String BASE = "http://127.0.0.1:" + ContentApiServer.PORT;

    /** One catalogue entry: a show, a season, an episode, an extra or a movie. */
    static final class Entry {
        int id;
        String type;
        JSONObject src;
        Entry show, season;
        final List<Entry> children = new ArrayList<>(), extras = new ArrayList<>();
    }

    final JSONObject data;
    final Map<Integer, Entry> byId = new LinkedHashMap<>();
    final List<Entry> shows = new ArrayList<>(), movies = new ArrayList<>();

    Catalogue(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray s = data.getJSONArray("shows");
        for (int i = 0; i < s.length(); i++) {
            Entry show = add(s.getJSONObject(i), "show", null, null);
            shows.add(show);
            JSONArray seasons = show.src.getJSONArray("seasons");
            for (int j = 0; j < seasons.length(); j++) {
                Entry season = add(seasons.getJSONObject(j), "season", show, null);
                show.children.add(season);
                JSONArray eps = season.src.getJSONArray("episodes");
                for (int k = 0; k < eps.length(); k++) season.children.add(add(eps.getJSONObject(k), "episode", show, season));
            }
            JSONArray extras = show.src.getJSONArray("extras");
            for (int j = 0; j < extras.length(); j++) show.extras.add(add(extras.getJSONObject(j), "extra", show, null));
        }
        JSONArray m = data.getJSONArray("movies");
        for (int i = 0; i < m.length(); i++) movies.add(add(m.getJSONObject(i), "movie", null, null));
    }

    private Entry add(JSONObject src, String type, Entry show, Entry season) throws JSONException {
        Entry e = new Entry();
        e.id = src.getInt("id");
        e.type = type;
        e.src = src;
        e.show = show;
        e.season = season;
        byId.put(e.id, e);
        return e;
    }

    ZoneId defaultZone() {
        return ZoneId.of(data.optJSONObject("config").optString("default-timezone"));
    }

    /** A show stands for its latest season; every other id for itself. */
    Entry resolve(int id) {
        Entry e = byId.get(id);
        return e != null && e.type.equals("show") ? e.children.get(e.children.size() - 1) : e;
    }

    // --- time rules ---

    private String attr(Entry e, String key) {
        return e.src.has(key) || e.show == null ? e.src.optString(key) : e.show.src.optString(key);
    }

    int minutes(Entry e) {
        return e.src.optInt("minutes", e.show != null ? e.show.src.optInt("minutes", 30) : 30);
    }

    /** Broadcast time in seconds: the latest aired episode for a season. */
    long aired(Entry e, ZoneId zone) {
        if (e.type.equals("season")) {
            long last = 0;
            for (Entry ep : e.children) if (hasAired(ep, zone)) last = Math.max(last, aired(ep, zone));
            return last;
        }
        return LocalDate.now(zone).plusDays(e.src.optInt("aired")).atTime(LocalTime.parse(attr(e, "time").isEmpty() ? "12:00" : attr(e, "time")))
                .atZone(zone).toEpochSecond();
    }

    long expires(Entry e, ZoneId zone) {
        if (e.type.equals("season")) {
            long max = 0;
            for (Entry ep : e.children) max = Math.max(max, expires(ep, zone));
            return max;
        }
        return LocalDate.now(zone).plusDays(e.src.optInt("expires")).atTime(23, 59).atZone(zone).toEpochSecond();
    }

    boolean hasAired(Entry e, ZoneId zone) {
        return e.type.equals("season") || aired(e, zone) <= System.currentTimeMillis() / 1000;
    }

    boolean expired(Entry e, ZoneId zone) {
        return expires(e, zone) < System.currentTimeMillis() / 1000;
    }

    boolean inCountry(Entry e, String country) {
        JSONArray c = (e.show != null ? e.show : e).src.optJSONArray("countries");
        if (c == null || country == null) return true;
        for (int i = 0; i < c.length(); i++) if (c.optString(i).equals(country)) return true;
        return false;
    }

    /** Aired and not expired: what the catch-up and the episode lists offer. */
    boolean offered(Entry e, ZoneId zone, String country) {
        return hasAired(e, zone) && !expired(e, zone) && inCountry(e, country);
    }

    // --- items ---

    /** The item as lists show it (no episodes, extras or related programmes). */
    JSONObject item(Entry e, ZoneId zone, String country) throws JSONException {
        Entry show = e.show != null ? e.show : e.type.equals("show") ? e : null;
        Entry season = e.type.equals("season") ? e : e.season;
        JSONObject o = new JSONObject();
        o.put("id", e.id);
        o.put("content-type", e.type);
        o.put("category", e.type.equals("movie") ? "movies" : e.type.equals("extra") ? "extras" : "series");
        o.put("title", e.type.equals("extra") || show == null ? e.src.getString("title") : show.src.getString("title"));
        String subtitle = e.type.equals("movie") ? e.src.optInt("year") + " - " + minutes(e) + " min"
                : e.type.equals("extra") ? show.src.getString("title")
                : e.type.equals("episode") ? "Season " + season.src.getInt("number") + " - Episode " + episodeNumber(e)
                : "Season " + season.src.getInt("number");
        o.put("subtitle", subtitle);
        o.put("image", BASE + "/img/" + e.id + ".png");
        o.put("image_hd", BASE + "/img/" + e.id + "_hd.png");

        long now = System.currentTimeMillis() / 1000, aired = aired(e, zone), expires = expires(e, zone);
        String label = expires >= now && expires - now < 3 * 86400 ? "Last chance" : aired <= now && now - aired < 3 * 86400 ? "New" : null;
        if (label != null) o.put("label", label);

        JSONObject flags = new JSONObject();
        flags.put("is_available", e.src.optBoolean("available", true) && expires >= now && hasAired(e, zone) && inCountry(e, country));
        flags.put("express_from_us", show != null && show.src.optBoolean("express"));
        o.put("flags", flags);

        JSONObject d = new JSONObject();
        d.put("broadcast_ts", aired);
        d.put("broadcast_time", clock(aired, zone));
        d.put("end_ts", aired + minutes(e) * 60L);
        d.put("end_time", clock(aired + minutes(e) * 60L, zone));
        d.put("expires", expires);
        d.put("genre", (show != null ? show : e).src.getJSONArray("genre"));
        d.put("legal_rating", attr(e, "legal_rating"));
        d.put("local_rating", attr(e, "local_rating"));
        if (show != null) {
            d.put("show_id", show.id);
            d.put("show_title", show.src.getString("title"));
            d.put("extras_count", show.extras.size());
        }
        if (season != null) {
            d.put("season_id", season.id);
            d.put("season_number", season.src.getInt("number"));
            d.put("season_string", "Season " + season.src.getInt("number"));
            int count = 0;
            for (Entry ep : season.children) if (offered(ep, zone, country)) count++;
            if (e.type.equals("season")) d.put("episodes_count", count);
        }
        if (e.type.equals("episode")) {
            d.put("episode_number", episodeNumber(e));
            d.put("episode_title", e.src.getString("title"));
        }
        o.put("details", d);

        String text = e.src.optString("description", show != null ? show.src.optString("description") : "");
        o.put("description", new JSONObject().put("value", text));
        o.put("summary", new JSONObject().put("value", "<b>" + o.getString("title") + "</b> " + subtitle));
        if (show != null && show.src.has("sponsor")) o.put("sponsor", show.src.getJSONObject("sponsor"));

        JSONObject events = new JSONObject().put("cid", "c" + e.id).put("rid", "r" + e.id).put("pid", "p" + e.id);
        o.put("events", events);
        JSONObject video = new JSONObject();
        video.put("video_id", "v" + e.id);
        video.put("title", o.getString("title"));
        video.put("pid", "p" + e.id);
        video.put("release_id", "r" + e.id);
        video.put("account", data.getJSONObject("config").getJSONObject("thePlatform").getString("accountId"));
        video.put("thumbnail_url", o.getString("image"));
        video.put("public_url", BASE + "/media/" + e.id + ".m3u8");
        video.put("widevine_url", BASE + "/media/r" + e.id);
        o.put("video", video);
        return o;
    }

    private int episodeNumber(Entry e) {
        return e.season.children.indexOf(e) + 1;
    }

    static String clock(long seconds, ZoneId zone) {
        return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(seconds).atZone(zone));
    }

    /** get_item: the item with its episodes, extras and related programmes. */
    JSONObject fullItem(Entry e, ZoneId zone) throws JSONException {
        JSONObject o = item(e, zone, null);
        JSONArray episodes = new JSONArray(), extras = new JSONArray(), related = new JSONArray();
        Entry season = e.type.equals("season") ? e : e.season;
        if (season != null)
            for (Entry ep : season.children) if (offered(ep, zone, null)) episodes.put(item(ep, zone, null));
        if (e.show != null)
            for (Entry x : e.show.extras) if (offered(x, zone, null)) extras.put(item(x, zone, null));
        // related: the other seasons of the show, then titles sharing a genre
        List<Entry> candidates = new ArrayList<>();
        if (e.show != null) candidates.addAll(e.show.children);
        for (Entry s : shows) if (s != e.show) candidates.add(s.children.get(s.children.size() - 1));
        candidates.addAll(movies);
        JSONArray genre = o.getJSONObject("details").getJSONArray("genre");
        for (Entry c : candidates) {
            if (c == e || c == season || related.length() == 4) continue;
            JSONArray g = (c.show != null ? c.show : c).src.getJSONArray("genre");
            boolean shared = c.show != null && c.show == e.show;
            for (int i = 0; i < g.length(); i++) shared |= genre.toString().contains('"' + g.getString(i) + '"');
            if (shared) related.put(item(c, zone, null));
        }
        o.put("episodes", episodes);
        o.put("extras", extras);
        o.put("related-programmes", related);
        return o;
    }

    /** The catch-up page: every season and movie that is offered. */
    JSONArray catchup(ZoneId zone) throws JSONException {
        JSONArray items = new JSONArray();
        for (Entry s : shows) for (Entry season : s.children) items.put(item(season, zone, null));
        for (Entry m : movies) if (hasAired(m, zone) && !expired(m, zone)) items.put(item(m, zone, null));
        return items;
    }

    // --- schedule ---

    /** One day's programmes of the channel, in the given zone, for a country and a format (HD/SD). */
    List<JSONObject> schedule(LocalDate date, ZoneId zone, String country, String format, boolean highlightsOnly)
            throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray slots = data.getJSONArray("schedule");
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            if (slot.has("format") && !slot.getString("format").equals(format)) continue;
            if (highlightsOnly && !slot.optBoolean("highlight")) continue;
            long start = date.atTime(LocalTime.parse(slot.getString("at"))).atZone(zone).toEpochSecond();
            JSONObject o;
            int minutes;
            if (slot.has("title")) {
                minutes = slot.getInt("minutes");
                o = new JSONObject().put("id", 9000 + i).put("title", slot.getString("title"))
                        .put("content-type", "schedule").put("category", "schedule").put("details", new JSONObject());
            } else {
                Entry e = byId.get(slot.has("show") ? slot.getInt("show") : slot.getInt("movie"));
                if (!inCountry(e, country)) continue;
                if (e.type.equals("show")) {
                    // the show's episodes take turns, one a day
                    List<Entry> eps = new ArrayList<>();
                    for (Entry s : e.children) eps.addAll(s.children);
                    e = eps.get((int) Math.floorMod(date.toEpochDay() + i, (long) eps.size()));
                }
                minutes = minutes(e);
                o = item(e, zone, country);
            }
            JSONObject d = o.getJSONObject("details");
            d.put("broadcast_ts", start).put("broadcast_time", clock(start, zone));
            d.put("end_ts", start + minutes * 60L).put("end_time", clock(start + minutes * 60L, zone));
            items.add(o);
        }
        items.sort(Comparator.comparingLong(o -> o.optJSONObject("details").optLong("broadcast_ts")));
        return items;
    }
}
