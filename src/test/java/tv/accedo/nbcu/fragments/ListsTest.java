/*
 * Tests the signed-in lists, Watch later and Favourites, each of which shows a log-in panel until
 * a user signs in. signIn() opens the provider login through the shared AppState, completes it
 * with Harness.logIn, then pauses and resumes the screen and waits until SessionState holds a user
 * token. rows() and confirm() read list rows and accept confirmation dialogs, and each deletion is
 * checked both in the list and in ContentApiServer's stored list for USER. The screen field must
 * be set before signIn() or tearDown() uses it, and tearDown() logs out whenever a token remains,
 * so the next test starts signed out.
 */
package tv.accedo.nbcu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nbcuni.ucplay.R;
import com.octo.android.robospice.SpiceManager;

import org.junit.After;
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
import java.util.HashMap;
import java.util.List;

import contentapi.ContentApiServer;
import tv.accedo.nbcu.activities.FavouritesActivity;
import tv.accedo.nbcu.activities.WatchLaterActivity;
import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.responses.UpdateListResponse;
import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.tracking.AppState;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * The user the content server stores lists under, as queried through ContentApiServer.list.
     */
    private static final String USER = "provider-user-1";
    /**
     * The session comes from a shared holder, and tearDown() relies on its loginToken to decide
     * whether a logout is needed.
     */
    private final AppState appState = AnalyticsTracker.TrackerHolder.getUserSession();
    private ActivityController<? extends BaseCastActivity> screen;

    @Before
    public void setUp() {
        Harness.setUp();
        Harness.authorise();
    }

    @After
    public void tearDown() {
        // Logs out only when a token is set, since tests that never signed in also run this.
        if (appState.loginToken != null) appState.logout(screen.get());
    }

    // The provider's login page as the profile button opens it, then back on the screen
    private void signIn() throws Exception {
        appState.openAccount(screen.get());
        // The login intent's isTablet extra must match the resource qualifier; because the default
        // is false, a missing extra fails this check on tablets.
        assertEquals(screen.get().getResources().getBoolean(R.bool.isTablet), shadowOf(screen.get()).peekNextStartedActivity().getBooleanExtra("isTablet", false));
        Harness.logIn(screen.get());
        // Pausing and resuming runs the screen's resume-time handling, which the test relies on to
        // pick up the new login.
        screen.pause().resume();
        Harness.waitFor(() -> SessionState.SessionHolder.getInstance().hasUserToken());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // What the watch-later list shows, row by row: "title subtitle", or the section title
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            // Rows that are laid out but not visible are left out of the result.
            if (row.getVisibility() != View.VISIBLE) continue;
            // A row with a sectionTitle view is a header and appears in brackets, for example
            // "[Expired]"; other rows read "title subtitle".
            rows.add(row.findViewById(R.id.sectionTitle) != null ? "[" + text(row, R.id.sectionTitle) + "]"
                    : text(row, R.id.itemTitle) + " " + text(row, R.id.itemSubtitle));
        }
        return rows;
    }

    private WatchLaterActivity openWatchLater() throws Exception {
        screen = Robolectric.buildActivity(WatchLaterActivity.class).setup();
        // Before sign-in the screen shows its log-in prompt, which is searched from the decor
        // view.
        assertEquals("Log in to see your Watch later list", text(screen.get().getWindow().getDecorView(), R.id.onboardingTitle));
        signIn();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.contentRecyclerView);
        // The wait needs both visibility and more than one adapter item, so a list that holds only
        // a header does not count as loaded.
        Harness.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 1);
        return (WatchLaterActivity) screen.get();
    }

    /**
     * Idles first so the dialog is shown, checks its message, accepts it, then idles again so the
     * work the positive button posts gets run.
     */
    private static AlertDialog confirm(String message) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void signingInLoadsTheCurrentThenTheExpiredWatchLaterItemsAndSigningOutShowsTheLogInPanel() throws Exception {
        WatchLaterActivity activity = openWatchLater();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contentRecyclerView);

        // Current items come first, then an "[Expired]" header followed by the expired ones.
        assertEquals(Arrays.asList("Harbour Lights Season 1 - Episode 2", "The Long Road 2014 - 112 min",
                "[Expired]", "Harbour Lights Season 1 - Episode 1"), rows(list));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyListContainer).getVisibility());

        appState.logout(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListContainer).getVisibility());
        assertEquals("Log in to see your Watch later list", text(activity.findViewById(R.id.emptyListContainer), R.id.onboardingTitle));
    }

    @Test
    public void deletingTwoSelectedItemsRemovesThemOnTheServerAndFromTheList() throws Exception {
        WatchLaterActivity activity = openWatchLater();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contentRecyclerView);

        // A long click starts selection on row 0 and a plain click adds row 1, so two items are
        // selected for the delete action.
        list.getLayoutManager().findViewByPosition(0).performLongClick();
        list.getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete action is looked up from the decor view rather than from the content view.
        activity.getWindow().getDecorView().findViewById(R.id.menu_item_delete_item).performClick();
        confirm("Remove the selected items from Watch later?");

        // With current items 112 and 401 and expired item 111, deleting the first two rows leaves
        // only 111 on the server; the wait ends once the session no longer lists 401.
        Harness.waitFor(() -> !SessionState.SessionHolder.getInstance().isWatchLater(401));
        assertEquals(Arrays.asList(111), ContentApiServer.list(USER, "watch_later"));
        assertEquals(Arrays.asList("[Expired]", "Harbour Lights Season 1 - Episode 1"), rows(list));
        // The context bar is hidden after the deletion, which ends selection mode.
        assertEquals(View.GONE, activity.findViewById(R.id.action_context_bar).getVisibility());
    }

    @Test
    public void clearExpiredRemovesOnlyTheExpiredItems() throws Exception {
        WatchLaterActivity activity = openWatchLater();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contentRecyclerView);

        // Row 2 is the "[Expired]" header, and its section button clears that group.
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.sectionButton).performClick();
        confirm("Remove all expired items from Watch later?");

        Harness.waitFor(() -> !SessionState.SessionHolder.getInstance().isWatchLater(111));
        // Only the expired item 111 is removed; the current items 112 and 401 remain in server
        // order.
        assertEquals(Arrays.asList(112, 401), ContentApiServer.list(USER, "watch_later"));
        assertEquals(Arrays.asList("Harbour Lights Season 1 - Episode 2", "The Long Road 2014 - 112 min"), rows(list));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void favouritesListAndItsGenreFilter() throws Exception {
        screen = Robolectric.buildActivity(FavouritesActivity.class).setup();
        View panel = screen.get().findViewById(R.id.emptyListContainer);
        assertEquals("Log in to see your favourites", text(panel, R.id.onboardingTitle));
        signIn();
        RecyclerView grid = (RecyclerView) screen.get().findViewById(R.id.contentRecyclerView);
        // Two favourites are expected: one series season and one movie.
        Harness.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Arrays.asList("Harbour Lights Season 2", "Midnight Heist 2016 - 98 min"), CatchupFragmentTest.shown(grid));

        RecyclerView bar = (RecyclerView) screen.get().findViewById(R.id.navigationRecyclerView);
        List<String> labels = new ArrayList<String>();
        // This bar lists five filters, fewer than the eight in the Browse category dialog.
        for (int i = 0; i < bar.getChildCount(); i++) labels.add(text(bar.getChildAt(i), R.id.itemTitle));
        assertEquals(Arrays.asList("All", "Series", "Movies", "Drama", "Action"), labels);
        View action = bar.getChildAt(4);
        // Targets the centre of the fifth child, the Action tab; a down and an up at the same
        // point 50 ms apart make a tap for the bar's item handling.
        float x = action.getLeft() + action.getWidth() / 2f, y = action.getTop() + action.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Midnight Heist 2016 - 98 min"), CatchupFragmentTest.shown(grid));
        // The selected state is checked on the label view inside the tab rather than on the tab
        // itself.
        assertTrue(bar.getChildAt(4).findViewById(R.id.itemTitle).isSelected());
    }

    @Test
    public void anEmptyFavouritesListShowsItsEmptyPanel() throws Exception {
        // Watch later is used only to sign in; the favourites list is emptied directly on the
        // server before Favourites is opened.
        screen = Robolectric.buildActivity(WatchLaterActivity.class).setup();
        signIn();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("list-name", "favourite");
        params.put("user-token", SessionState.SessionHolder.getInstance().userToken);
        // Removes both favourites, 100 and 402, in one update_list call, which is why the wait
        // below can expect an empty list.
        params.put("item-id", new Object[]{100, 402});
        params.put("update-action", "remove");
        SpiceManager spice = Harness.spiceManager();
        // The request runs through the Harness spice manager with no listener, so completion is
        // detected by polling the server instead.
        spice.execute(new APIRequest<UpdateListResponse>(UpdateListResponse.class, "update_list", params), null);
        Harness.waitFor(() -> ContentApiServer.list(USER, "favourite").isEmpty());
        // shouldStop stops the manager that was used for this one request.
        spice.shouldStop();

        FavouritesActivity activity = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        View panel = activity.findViewById(R.id.emptyListContainer);
        // With an empty list, the panel stays visible after loading and shows an empty-state title
        // instead of the log-in prompt.
        Harness.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("No favourites yet", text(panel, R.id.onboardingTitle));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.contentRecyclerView)).getAdapter().getItemCount());
    }
}
