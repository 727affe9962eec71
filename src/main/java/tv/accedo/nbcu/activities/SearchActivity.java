/*
 * Builds the search screen: a search box, a list of up to six recent queries and a list of
 * matching catchup items. onCreate reads saved queries from the search-history provider, fills
 * SearchSuggestionProvider with one suggestion row per catchup item and passes the launching
 * intent to handleIntent. handleIntent saves each query and either runs performSearch or, for a
 * suggestion carrying a non-zero id, calls openDetail. performSearch fetches the same catchup page
 * again, filters titles on the device and shows results, a no-result message or an error state.
 * The adapter field is shared by the search callbacks and onResume.
 */
package tv.accedo.nbcu.activities;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.nbcuni.ucplay.R;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.adapters.SearchResultsAdapter;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.fragments.NoConnectionFragment;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.models.responses.ItemListResponse;
import tv.accedo.nbcu.utils.SearchSuggestionProvider;

/**
 * Activity for app search
 *
 */
public class SearchActivity extends BaseCastActivity {
    /**
     * Maximum count of recent search queries.
     */
    private final static int MAX_RECENT_SEARCHES = 6;
    private SearchView searchView;
    private View lastQueries;
    private TextView previousSearchText;
    private TextView noResult;
    private View deleteQueriesButton;
    private ListView lastQueriesList;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SearchResultsAdapter adapter;
    private ProgressBar loadingProgress;
    /**
     * Writes and clears the query history in the provider whose authority also appears in
     * searchUri.
     */
    SearchRecentSuggestions suggestions;
    Uri searchUri;
    /**
     * Only the first text column is requested, and readRecentQueries looks that column up by name.
     */
    String[] projection = new String[]{
            SearchManager.SUGGEST_COLUMN_TEXT_1
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Any failure reading or parsing the configured color leaves the window's default
        // background.
        try {
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
        } catch (Exception e) { }


        /*
         * Getting references
         */
        searchView = (SearchView) findViewById(R.id.searchView);
        lastQueries = findViewById(R.id.lastQueries);
        previousSearchText = (TextView) findViewById(R.id.previousSearchText);
        noResult = (TextView) findViewById(R.id.noResult);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
        searchView.setQueryHint(AppConfig.Localizer.getInstance().getString(R.string.search_hint));
        // DATABASE_MODE_QUERIES stores the query text only, which matches the null second line
        // passed to saveRecentQuery.
        suggestions = new SearchRecentSuggestions(this,
                "com.nbcuni.ucplay.SearchHistoryProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
        deleteQueriesButton = findViewById(R.id.deleteQueriesButton);
        // Runs after suggestions and the views used by performSearch are assigned, because a
        // search intent can start a search right away.
        handleIntent(this.getIntent());

        //recent queries
        searchUri = Uri.parse("content://com.nbcuni.ucplay.SearchHistoryProvider/search_suggest_query");
        // Reads the saved queries from the history provider with an empty text argument. A null
        // cursor is handled the same as an empty history.
        final Cursor cursor = getContentResolver().query(searchUri, projection, null, new String[]{""}, null);

        if (cursor != null) {
            final int[] to = new int[]{R.id.itemName};
            lastQueriesList = (ListView) findViewById(R.id.lastQueriesList);

            final ArrayList<String> items = readRecentQueries(cursor);
            cursor.close();

            if (items.size() > 0) {
                ArrayAdapter<String> lastQueriesAdapter = new ArrayAdapter<String>(this, R.layout.search_previous_item, R.id.itemName, items);
                lastQueriesList.setAdapter(lastQueriesAdapter);

                // Tapping a saved query puts it back in the search view and submits it, so it runs
                // like a typed search.
                lastQueriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        String text = (String) ((TextView) view).getText();
                        searchView.setQuery(text, true);
                    }

                });
            } else {
                showEmptyHistory();
            }
        } else {
            showEmptyHistory();
        }

        // Get the search info from the SearchManager
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo =
                searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);

        // The button can only be visible when lastQueriesList was assigned, because both the
        // null-cursor path and the empty-list path call showEmptyHistory, which hides it. Clearing
        // removes the stored history and hides the list and the button.
        deleteQueriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestions.clearHistory();
                previousSearchText.setText(AppConfig.Localizer.getInstance().getString(R.string.search_history_empty));
                lastQueriesList.setVisibility(View.GONE);
                deleteQueriesButton.setVisibility(View.GONE);
            }
        });

        recyclerView.setHasFixedSize(true);

        // Tablets lay results out horizontally, phones vertically.
        layoutManager = new LinearLayoutManager(this, getResources().getBoolean(R.bool.isTablet)?LinearLayoutManager.HORIZONTAL:LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SearchResultsAdapter();
        recyclerView.setAdapter(adapter);

        //search data preparation for catchup
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "catchup");

        APIRequest<ItemListResponse> request = new APIRequest<ItemListResponse>(ItemListResponse.class, "get_page", params);
        // ALWAYS_EXPIRED treats any cached copy under the catchup key as stale, so the page is
        // fetched fresh. performSearch uses the same request and key.
        spiceManager.execute(request, APIConstants.CACHE_DIR + "catchup", DurationInMillis.ALWAYS_EXPIRED, new APIRequestListener<ItemListResponse>(){

            @Override
            public void onAPISuccess(ItemListResponse item) {
                try {
                    // All existing suggestion rows are deleted before inserting, so the table
                    // holds only this page's items. An exception from the provider or an item
                    // stops the loop and keeps the rows inserted so far.
                    getContentResolver().delete(SearchSuggestionProvider.CONTENT_URI, null, null);

                    for(ContentItem contentItem : item.getItems()) {
                        ContentValues values = new ContentValues();
                        values.put(BaseColumns._ID, contentItem.getId());
                        values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, contentItem.getTitle());
                        // The second line falls back to the translated category when the subtitle
                        // is null or empty. For example, an item with a title and no subtitle
                        // shows its category name under the title.
                        if(TextUtils.isEmpty(contentItem.getSubtitle())) {
                            values.put(SearchManager.SUGGEST_COLUMN_TEXT_2, AppConfig.Localizer.getInstance().translateCategory(contentItem.getCategory()));
                        } else {
                            values.put(SearchManager.SUGGEST_COLUMN_TEXT_2, contentItem.getSubtitle());
                        }

                        getContentResolver().insert(SearchSuggestionProvider.CONTENT_URI, values);
                    }
                } catch (Exception e){
                }
            }

            // Failures and API errors leave the suggestion table as it was.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            protected void onAPIError(String message) {

            }
        });

        AdobeAnalytics.getInstance().trackEvent(this, "Search", null);
        GaTracker.getInstance(this.getApplicationContext()).sendScreenView("Search");
    }

    //previous item is deleted from another activity
    @Override
    public void onResume() {
        super.onResume();

        // Runs only when the "search" section flag is set in the session. Clearing it right after
        // the refresh makes the refresh happen once per time the flag is set.
        if(adapter != null && SessionState.SessionHolder.getInstance().isSectionSet("search")) {
            adapter.notifyDataSetChanged();
            SessionState.SessionHolder.getInstance().clearSection("search");
        }
    }

    /**
     * Reads rows in cursor order and stops after MAX_RECENT_SEARCHES, so ten stored queries yield
     * the first six. An empty cursor gives an empty list.
     */
    private static ArrayList<String> readRecentQueries(Cursor cursor) {
        ArrayList<String> results = new ArrayList<String>();
        final int SUGGEST_COLUMN_TEXT_1_INDEX = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        int counter = 0;
        while (cursor.moveToNext() && (counter < MAX_RECENT_SEARCHES)) {
            results.add(cursor.getString(SUGGEST_COLUMN_TEXT_1_INDEX));
            counter++;
        }

        return results;
    }

    /**
     * Also hides the delete button, so its click handler never runs while lastQueriesList is
     * unassigned.
     */
    private void showEmptyHistory() {
        previousSearchText.setText(AppConfig.Localizer.getInstance().getString(R.string.search_history_empty));
        deleteQueriesButton.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // A search intent delivered to the running activity goes through the same handling as the
        // launch intent.
        handleIntent(newIntent);
    }

    /**
     * Handle search input or search from search view item click
     *
     * @param startIntent
     */
    private void handleIntent(Intent startIntent) {
        // Intents with any other action are ignored.
        if (Intent.ACTION_SEARCH.equals(startIntent.getAction())) {

            String query = startIntent.getStringExtra(SearchManager.QUERY);

            // Save recent query and get them using cursor
            suggestions.saveRecentQuery(query, null);


            performSearch(query);
        } else if ("tv.accedo.nbcu.intent.action.SEARCH".equals(startIntent.getAction())) {
            // The custom action carries the query as its data string and a numeric id as a string
            // in EXTRA_DATA_KEY. The query is saved to history before branching.
            String query = startIntent.getDataString();
            int uid = Integer.parseInt(startIntent.getExtras().getString(SearchManager.EXTRA_DATA_KEY));
            suggestions.saveRecentQuery(query, null);
            // A non-zero id goes to openDetail. Zero is treated as a plain text query and submitted
            // through the search view.
            if (uid != 0) {
                openDetail(uid, query);
            } else {
                searchView.setQuery(query, true);
            }

        }
    }


    /**
     * Perform search based on the query in {@link SearchView}
     * Shows results in RecyclerView activity_search with the list of items
     *
     * @param query
     */
    private void performSearch(final String query) {
        // Hides the history and both outcome views and shows the spinner. Each callback below
        // hides the spinner and reveals one view.
        lastQueries.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noResult.setVisibility(View.GONE);

        // event16 records every search, with the query in both eVar23 and s.prop39.
        HashMap<String, Object> contextData = AdobeAnalytics.getInstance().buildGlobalParams(this);
        contextData.put("s.prop3", "Search");
        contextData.put("eVar1", "Search");
        contextData.put("eVar23", query);
        contextData.put("s.prop39", query);
        Analytics.trackAction("event16", contextData);

        GaTracker.getInstance(this).sendEvent("UserAction", "Search", query);

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "catchup");

        APIRequest<ItemListResponse> request = new APIRequest<ItemListResponse>(ItemListResponse.class, "get_page", params);
        // Filtering happens on the device against the whole catchup page, fetched fresh each time.
        // The request carries no query text.
        spiceManager.execute(request, APIConstants.CACHE_DIR + "catchup", DurationInMillis.ALWAYS_EXPIRED, new APIRequestListener<ItemListResponse>(){
            @Override
            public void onAPISuccess(ItemListResponse item) {
                // ok decides which of recyclerView and noResult the finally block makes visible.
                boolean ok = true;
                try {
                    ArrayList<ContentItem> searchList = new ArrayList<ContentItem>();

                    if(item.getItems() != null) {

                        if (item.getItems().size() > 0) {

                            for (ContentItem contentItem : item.getItems()) {
                                // Case-insensitive substring match on the title; an item without
                                // one never matches.
                                if (contentItem.getTitle() != null && contentItem.getTitle().toLowerCase().indexOf(query.toLowerCase()) >= 0) {
                                    searchList.add(contentItem);
                                }
                            }
                        }
                    }

                    // A null or empty item list leaves searchList empty, which leads to the
                    // no-result branch.
                    ok = (searchList.size() > 0);


                    if (ok) {
                        //We found something, lets construct the recycle view
                        adapter.items = new ArrayList<ContentItem>(searchList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Spaces become no-break spaces, so the query stays on one line in the
                        // message while keeping its length, which the span bounds below rely on.
                        String html = query.replace(" ", "\u00a0");
                        // Formats the message with the query wrapped in #### markers and finds
                        // where the marker starts. The text before the argument is the same in
                        // both formats, so that index is where the query begins in the real
                        // message. Example: with the text No results for "%s" and the query tv,
                        // the marker starts at index 16, and tv starts at 16 in the real message.
                        // A message text without the argument gives -1.
                        int indexOfQuery = AppConfig.Localizer.getInstance().getFormattedString(R.string.search_no_result_containing, "####" + html + "####").indexOf("####" + html + "####"); //interesting but works lol
                        // -1 falls back to the plain no-result message.
                        if (indexOfQuery == -1) {
                            noResult.setText(AppConfig.Localizer.getInstance().getString(R.string.search_no_result));
                        } else {
                            String message = AppConfig.Localizer.getInstance().getFormattedString(R.string.search_no_result_containing, html);
                            Spannable spanText = new SpannableString(message);
                            try{
                                // The query is colored with the search-previous-item text color,
                                // or else the global secondary color. If either color can't be
                                // read or parsed, the message is shown uncolored.
                                Style style = StyleManager.getInstance().getStyle("search-previous-item");
                                if(style != null && !TextUtils.isEmpty(style.getTextColor())) {
                                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor(style.getTextColor())), indexOfQuery, indexOfQuery + html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor(StyleManager.getInstance().styles.getSecondaryColor())), indexOfQuery, indexOfQuery + html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }  catch (Exception e) {
                            }
                            noResult.setText(spanText);

                        }

                        // event24 records the empty result with the same fields as event16.
                        HashMap<String, Object> noResultData = AdobeAnalytics.getInstance().buildGlobalParams(SearchActivity.this);
                        noResultData.put("s.prop3", "Search");
                        noResultData.put("eVar1", "Search");
                        noResultData.put("eVar23", query);
                        noResultData.put("s.prop39", query);
                        Analytics.trackAction("event24", noResultData);
                    }
                } catch (Exception e){
                    // A search without query text, for one, shows the plain no-result message.
                    ok = false;
                    noResult.setText(AppConfig.Localizer.getInstance().getString(R.string.search_no_result));
                } finally {
                    // Runs after a match, no match or an exception alike. It clears focus, hides
                    // the spinner and shows one outcome view.
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    loadingProgress.setVisibility(View.GONE);
                    if (ok) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onAPIError(String message) {
                // The onboarding error is only shown while the activity isn't finishing. The list
                // is shown again afterwards, so any earlier results stay in view and noResult
                // stays hidden.
                if (!isFinishing()) {
                    showApiErrorOnboarding();
                }

                View view = getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }
                loadingProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                //if there was a network error, show retry button in the bottom
                if(spiceException instanceof NoNetworkException){
                    // Only a no-network failure offers a retry, and retry repeats the same query. Other
                    // failures just restore the list.
                    showNoConnection(new NoConnectionFragment.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            performSearch(query);
                        }
                    });
                }

                // Focus, spinner and list are reset for every failure type, whether or not a retry
                // was offered.
                View view = getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }
                loadingProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });


        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden as soon as the request is dispatched, without waiting for its
        // result.
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }
}
