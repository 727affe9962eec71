/*
 * Recent-search suggestions provider registered under a fixed authority in the constructor;
 * DATABASE_MODE_QUERIES stores only the query text.
 */
package tv.accedo.nbcu.utils;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHistoryProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.nbcuni.ucplay.SearchHistoryProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchHistoryProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
