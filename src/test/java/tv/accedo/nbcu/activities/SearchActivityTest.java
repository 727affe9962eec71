/*
 * Drives the search screen under Robolectric with the intents the search view sends, then reads
 * what the screen shows: result rows, the no-result text with its coloured query, the recent-query
 * list and the path from a suggestion to a detail. Results and history arrive off the main thread,
 * so every check first polls with Harness.waitFor. recentQueries reads the history through the
 * app's content provider rather than the screen, so the delete case can show that the stored rows
 * are gone and not only hidden.
 */
package tv.accedo.nbcu.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.utils.SearchSuggestionProvider;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        Harness.setUp();
        Harness.authorise();
    }

    // Recent queries are saved on threads of their own: one still running when a case ends would
    // land in the next case's history
    @After
    public void tearDown() {
        // Matches threads only by that exact name and returns once none is alive, so it ends at
        // once when a case submitted no query.
        Harness.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("saveRecentQuery")));
    }

    // What the search view sends when a query is submitted
    private static Intent search(String query) {
        // The intent names SearchActivity explicitly, so Robolectric can build it as a launch
        // intent in open or hand it to a screen that is already running through newIntent.
        return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private static SearchActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void queryListsEveryTitleContainingItWhateverTheCase() {
        // The screen is built without a query and then given one through newIntent, as when a new
        // search reaches a screen already on top.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        screen.newIntent(search("HARBOUR"));
        SearchActivity activity = screen.get();
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Rows are added asynchronously, so the wait needs the list visible and holding at least
        // one child before anything is read.
        Harness.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);

        // The upper-case query still matches both Harbour Lights seasons, so matching ignores
        // case, and the count shows that nothing else matched.
        assertEquals(2, results.getChildCount());
        assertEquals("Harbour Lights", text(results.getChildAt(0), R.id.itemTitle));
        assertEquals("Season 1", text(results.getChildAt(0), R.id.itemSubtitle));
        assertEquals("Season 2", text(results.getChildAt(1), R.id.itemSubtitle));
        assertEquals(View.GONE, activity.findViewById(R.id.noResult).getVisibility());

        // The second row (Season 2) opens the series detail with itemId 120;
        // getNextStartedActivity also removes the start it returns.
        results.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(120, detail.getIntExtra("itemId", 0));
    }

    @Test
    public void noMatchShowsTheQueryInTheNoResultText() {
        SearchActivity activity = open(search("zebra crossing"));
        TextView noResult = (TextView) activity.findViewById(R.id.noResult);
        Harness.waitFor(() -> noResult.getVisibility() == View.VISIBLE);

        Spanned shown = (Spanned) noResult.getText();
        assertEquals("No results containing zebra\u00a0crossing", shown.toString());
        ForegroundColorSpan[] coloured = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, coloured.length);
        // There is exactly one colour span, from the query's first letter to the end of the text,
        // because the query is the last part of the string.
        assertEquals(shown.toString().indexOf("zebra"), shown.getSpanStart(coloured[0]));
        assertEquals(shown.length(), shown.getSpanEnd(coloured[0]));
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void searchIsListedAsRecentQueryUntilTheHistoryIsDeleted() {
        open(search("Midnight"));
        Harness.waitFor(() -> recentQueries() == 1); // saved on a thread of its own

        ActivityController<SearchActivity> again = Robolectric.buildActivity(SearchActivity.class).setup();
        ListView recent = (ListView) again.get().findViewById(R.id.lastQueriesList);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Midnight", recent.getAdapter().getItem(0));

        // The clear button acts at once, with no wait: the list hides, the placeholder text shows
        // and the provider returns no rows.
        again.get().findViewById(R.id.deleteQueriesButton).performClick();

        assertEquals(View.GONE, recent.getVisibility());
        assertEquals("No recent searches", text(again.get().getWindow().getDecorView(), R.id.previousSearchText));
        assertEquals(0, recentQueries());
    }

    private static int recentQueries() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.nbcuni.ucplay.SearchHistoryProvider/search_suggest_query"), null, null, new String[]{""}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void pickedSuggestionOpensThatItemsDetail() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = screen.get();
        Uri typed = SearchSuggestionProvider.CONTENT_URI.buildUpon()
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath("deep").build();
        Cursor[] suggestion = new Cursor[1];
        // The one-element array lets the polling lambda hand the cursor out; the query repeats
        // until a row for "deep" exists, leaving the cursor on that row.
        Harness.waitFor(() -> (suggestion[0] = activity.getContentResolver().query(typed, null, null, null, null)).moveToFirst());

        // the intent the search view builds from the picked row (searchable.xml's suggest action)
        Intent picked = new Intent("tv.accedo.nbcu.intent.action.SEARCH",
                Uri.parse(suggestion[0].getString(suggestion[0].getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                .putExtra(SearchManager.EXTRA_DATA_KEY, suggestion[0].getString(suggestion[0].getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        // Both columns have been copied into the intent before the cursor is closed.
        suggestion[0].close();
        // Handing the picked intent to the open screen has to start the detail directly, for item
        // 404 with its title passed along.
        screen.newIntent(picked);

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(404, detail.getIntExtra("itemId", 0));
        assertEquals("Deep Blue", detail.getStringExtra("title"));
    }
}
