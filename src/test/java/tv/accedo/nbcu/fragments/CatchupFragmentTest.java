/*
 * Exercises the catalogue screen, BrowseActivity, against the content the Harness serves after
 * setUp() and authorise(). open() builds the activity and waits until its content view shows.
 * shown() scrolls a RecyclerView row by row, idling the main looper each time so the row is bound,
 * and collects each row's title and subtitle. The tests cover the full grid and opening a tile's
 * detail, filtering through the category dialog, tablet Home buttons that open Browse on a tab and
 * then retarget it with a new intent, and recovering from an offline load through the retry
 * button. withText() finds views by their visible label, so the tests don't depend on positions in
 * the bar.
 */
package tv.accedo.nbcu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.accedo.nbcu.activities.BrowseActivity;
import tv.accedo.nbcu.activities.HomeActivity;
import tv.accedo.nbcu.activities.SeriesDetailActivity;
import tv.accedo.nbcu.testing.Harness;

@RunWith(RobolectricTestRunner.class)
public class CatchupFragmentTest {

    @Before
    public void setUp() {
        Harness.setUp();
        Harness.authorise();
    }

    // The rows' titles as the list shows them, scrolling through it
    static List<String> shown(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and bound before it is read, because findViewByPosition
            // returns null for positions that are not laid out.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            // Title and subtitle are joined with one space, so a movie reads like "Paper Planes
            // 2015 - 95 min".
            titles.add(((TextView) row.findViewById(R.id.itemTitle)).getText() + " " + ((TextView) row.findViewById(R.id.itemSubtitle)).getText());
        }
        return titles;
    }

    private static BrowseActivity open(Intent intent) {
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        // The tests take a visible content view to mean the catalogue has loaded.
        Harness.waitFor(() -> activity.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static TextView withText(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // string, or null if nothing in the subtree matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        // The instanceof check in the loop condition makes a leaf that is not a ViewGroup end the
        // loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The movies as the grid shows them after the four season tiles; the tablet test reuses them
     * for the Movies tab.
     */
    private static final List<String> MOVIES = Arrays.asList("The Long Road 2014 - 112 min", "Midnight Heist 2016 - 98 min",
            "Paper Planes 2015 - 95 min", "Deep Blue 2012 - 85 min");

    @Test
    public void browseListsTheCataloguesShowsAndMoviesAndATileOpensItsDetail() {
        BrowseActivity activity = open(null);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.contentRecyclerView);

        List<String> all = new ArrayList<String>(Arrays.asList("Harbour Lights Season 1", "Harbour Lights Season 2",
                "Kitchen Rivals Season 1", "Night Patrol Season 1"));
        all.addAll(MOVIES);
        assertEquals(all, shown(grid));
        assertEquals("All", ((TextView) activity.findViewById(R.id.categoryButtonText)).getText().toString());

        // Position 7 is the last tile, the final movie in the list above; its detail intent must
        // carry itemId 404, and a missing extra would read as the default 0.
        grid.getLayoutManager().findViewByPosition(7).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(404, detail.getIntExtra("itemId", 0));
    }

    @Test
    public void aGenreChosenInTheCategoryDialogFiltersTheGrid() {
        BrowseActivity activity = open(null);

        activity.findViewById(R.id.categoryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The category picker is an AlertDialog, so the latest dialog shown is the one just
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) labels.add(choices.getAdapter().getItem(i).toString());
        assertEquals(Arrays.asList("All", "Series", "Movies", "Drama", "Reality", "Comedy", "Action", "Documentary"), labels);
        // Index 5 of the labels above is Comedy; the clicked view is passed as null.
        choices.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Comedy", ((TextView) activity.findViewById(R.id.categoryButtonText)).getText().toString());
        // Comedy keeps one series and one movie, in the same relative order as the full grid.
        assertEquals(Arrays.asList("Kitchen Rivals Season 1", "Paper Planes 2015 - 95 min"),
                shown((RecyclerView) activity.findViewById(R.id.contentRecyclerView)));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void theHomeButtonsOpenBrowseOnTheirCategory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView sections = (RecyclerView) home.findViewById(R.id.recyclerView);
        // The buttons are searched only after the sections have loaded, the last one has been
        // scrolled to and the looper has been idled, since unbound rows have no views to search.
        Harness.waitFor(() -> sections.getAdapter().getItemCount() > 1);
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        ((View) withText(sections, "All movies").getParent()).performClick();
        ActivityController<BrowseActivity> browse = Robolectric.buildActivity(BrowseActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Harness.waitFor(() -> browse.get().findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        RecyclerView bar = (RecyclerView) browse.get().findViewById(R.id.navigationRecyclerView);
        assertTrue(withText(bar, "Movies").isSelected());
        assertEquals(MOVIES, shown((RecyclerView) browse.get().findViewById(R.id.contentRecyclerView)));

        // Browse is brought to the front again with the "all shows" tab
        ((View) withText(sections, "All shows").getParent()).performClick();
        // newIntent delivers the second intent to the existing Browse, as happens when it is
        // reordered to the front, so the bar and grid read above must update in place.
        browse.newIntent(shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withText(bar, "Series").isSelected());
        assertFalse(withText(bar, "Movies").isSelected());
        // Four items is the series count, matching the four season tiles in the full grid.
        assertEquals(4, ((RecyclerView) browse.get().findViewById(R.id.contentRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void withTheContentApiDownTheRetryLoadsTheCatalogue() {
        // Going offline before open() makes the first load fail, leaving an empty grid and the
        // "no_connection" dialog.
        Harness.offline(true);
        BrowseActivity activity = open(null);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.contentRecyclerView);
        assertEquals(0, grid.getAdapter().getItemCount());
        DialogFragment noConnection = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("no_connection");

        Harness.offline(false);
        noConnection.getDialog().findViewById(R.id.onboardingButton).performClick();
        // Eight is the full catalogue, four series plus four movies, so the retry loaded
        // everything; the category button is shown afterwards.
        Harness.waitFor(() -> grid.getAdapter().getItemCount() == 8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categoryButton).getVisibility());
    }
}
