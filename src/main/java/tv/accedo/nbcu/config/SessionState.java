package tv.accedo.nbcu.config;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.accedo.nbcu.models.assets.Playback;

/**
 * Process-wide user session. The only instance comes from SessionHolder.
 */
public final class SessionState {

    public String userId;
    public String userToken;
    public String playbackToken;
    public List<Integer> watchLater = new ArrayList<Integer>();
    public List<Integer> favourites = new ArrayList<Integer>();
    /**
     * Playback records keyed by asset id.
     */
    public SparseArray<Playback> playbackById = new SparseArray<Playback>();
    /**
     * Set to true on every watch-later toggle.
     */
    public boolean watchLaterChanged = false;
    public boolean favouritesChanged = false;
    /**
     * The keys are fixed by the constructor. Callers of isSectionSet must pass one of these keys,
     * because a missing key unboxes null and throws NullPointerException.
     */
    HashMap<String, Boolean> sectionFlags = new HashMap<String, Boolean>();

    /**
     * Private, so SessionHolder's INSTANCE is the only way to get one.
     */
    private SessionState() {

        /*
         * One flag per section; all are set to true
         * whenever the user's playback data changes
         */
        this.sectionFlags.put("home", false);
        this.sectionFlags.put("browse", false);
        this.sectionFlags.put("fav", false);
        this.sectionFlags.put("watch", false);
        this.sectionFlags.put("detail", false);
        this.sectionFlags.put("search", false);
    }

    /**
     * To check whether a User is logged in or not.
     * 
     * @return boolean
     */
    public final boolean hasUserToken() {

        return !TextUtils.isEmpty(this.userToken);
    }

    /**
     * To set the Watchlater assets to its respective lists.
     * 
     * @param watchlater
     *            List<Integer>
     */
    public final void setWatchLater(final List<Integer> watchlater) {

        // A null list is ignored and the previous list is kept. A non-null list is stored by
        // reference, so the caller and the session share it.
        if (watchlater != null) {
            this.watchLater = watchlater;
        }
    }

    /**
     * To toggle the watchlater option depending on the user action Add or remove an item id.
     * 
     * @param id
     *            Integer
     */
    public final void toggleWatchLater(final Integer id) {

        if (this.watchLater.contains(id)) {
            // id is an Integer, so this is List.remove(Object), which removes by value. With an
            // int it would remove by position.
            this.watchLater.remove(id);
        } else {
            this.watchLater.add(id);
        }
        this.watchLaterChanged = true;
    }

    /**
     * To check whether an assets is in watchlater or not.
     * 
     * @param id
     *            Integer
     * @return boolean
     */
    public final boolean isWatchLater(final Integer id) {
        return this.watchLater.contains(id);
    }

    /**
     * To set the favourite assets to its respective lists.
     * 
     * @param favourites
     *            List<Integer>
     */
    public final void setFavourites(final List<Integer> favourites) {

        if (favourites != null) {
            this.favourites = favourites;
        }
    }

    /**
     * To check whether an assets is in fav or not.
     * 
     * @param id
     *            Integer
     * @return boolean
     */
    public final boolean isFavourite(final Integer id) {

        return this.favourites.contains(id);
    }

    /**
     * To check whether a playback data exist or not.
     * 
     * @param id
     *            int
     * @return boolean
     */
    public final boolean hasPlayback(final int id) {

        return this.playbackById.indexOfKey(id) >= 0;
    }

    /**
     * To update seconds watched to local playback data.
     * 
     * @param id
     *            int
     * @param seconds
     *            int
     */
    public final void updateSeconds(final int id, final int seconds) {

        if (hasPlayback(id)) {
            Playback playback = this.playbackById.get(id);
            playback.setSeconds(seconds);
            if (playback.getDuration() > 0) {
                // Integer arithmetic truncates, for example 45 seconds of 120 gives 37 percent. A
                // duration of zero or less leaves the percent unchanged.
                playback.setPercent(seconds * 100 / playback.getDuration());
            }
        }
        // All sections are flagged even when no playback exists for the id.
        setAllSections(true);
    }

    /**
     * To know the state of a particular section whether it has to be reloaded again or not.
     * 
     * @param section
     *            String
     * @return boolean
     */
    public final boolean isSectionSet(final String section) {

        if (this.sectionFlags != null) {
            // Unboxes the stored Boolean. See the key rule on sectionFlags.
            return this.sectionFlags.get(section);
        }
        return false;
    }

    /**
     * To set clear the state of the boolean when the section is updated.
     * 
     * @param section
     *            String
     */
    public final void clearSection(final String section) {

        if (this.sectionFlags != null) {
            this.sectionFlags.put(section, false);
        }
    }

    /**
     * To set all sections we have declared .
     * 
     * @param status
     *            boolean
     */
    public final void setAllSections(final boolean status) {

        if (this.sectionFlags != null) {
            // Updates the existing entries in place and never adds keys.
            for (Map.Entry<String, Boolean> entry : this.sectionFlags.entrySet()) {
                entry.setValue(status);
            }
        }
    }

    /**
     * To put a particular playback using it respective id.
     * 
     * @param id
     *            int
     * @param playback
     *            Playback
     */
    public final void putPlayback(final int id, final Playback playback) {

        // Replaces any existing record for the same id.
        this.playbackById.put(id, playback);
        setAllSections(true);
    }

    /**
     * To get the percent an assets holds like -> Assets has been watched 50%.
     * 
     * @param id
     *            int
     * @return int
     */
    public final int getWatchedPercent(final int id) {

        if (hasPlayback(id)) {
            // Returns 0 when no playback record exists.
            return getPlayback(id).getPercent();
        }
        return 0;

    }

    /**
     * To get Playback object of a particular assets having unique ID. .
     * 
     * @param id
     *            int
     * @return Playback
     */
    public final Playback getPlayback(final int id) {

        return this.playbackById.get(id);
    }

    public static final class SessionHolder {

        /**
         * The instance is created when SessionHolder is first initialised. The JVM makes that
         * initialisation thread-safe.
         */
        private static final SessionState INSTANCE = new SessionState();

        public static SessionState getInstance() {

            return INSTANCE;
        }
    }
}
