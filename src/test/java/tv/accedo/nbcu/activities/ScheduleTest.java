/*
 * Tests the schedule screen against the app's content data. setUp runs the splash, advancing the
 * main looper one second at a time until it starts its next screen, then opens ScheduleActivity
 * and waits for the loading view to disappear. The helpers read the list as a user sees it: at and
 * dayOfMonth compute expected times from the app's localized calendar, and firstStart reads the
 * first adapter item's broadcast time. row scrolls a position into view and idles the looper so
 * its holder is bound; row 0 is the highlights block, so rows starts at 1.
 */
package tv.accedo.nbcu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tv.accedo.nbcu.adapters.ScheduleAdapter;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.Summary;
import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.utils.UIUtils;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private ActivityController<ScheduleActivity> schedule;
    private ScheduleActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        Harness.setUp();
        // The splash authorises and saves the config; then the schedule opens as the navigation starts it
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Harness.waitFor(() -> {
            // Each poll moves the clock one second so the splash's timed steps can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        schedule = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)).setup();
        activity = schedule.get();
        list = activity.findViewById(R.id.contentRecyclerView);
        // The data has loaded once the progress view is gone.
        Harness.waitFor(() -> activity.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        schedule.pause().stop().destroy();
    }

    // Start of the programme at an hour of a day from today, by the app's own calendar (its time zone)
    private static long at(int days, int hour) {
        // Truncating to the day and then setting the hour gives an exact hour: at(1, 19) is
        // tomorrow at 19:00:00.000 in the app's zone.
        Calendar calendar = org.apache.commons.lang3.time.DateUtils.truncate(AppConfig.Localizer.getInstance().getCalendar(), Calendar.DATE);
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTimeInMillis();
    }

    private static int dayOfMonth(int days) {
        // Only the day of month is read, so no truncation is needed.
        Calendar calendar = AppConfig.Localizer.getInstance().getCalendar();
        calendar.add(Calendar.DATE, days);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private long firstStart() {
        ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
        // 0 for an empty list, which never equals a real start, so waits on it keep polling.
        return adapter.items.isEmpty() ? 0 : adapter.items.get(0).getDetails().getBroadcastTimestamp();
    }

    private View row(int position) {
        list.scrollToPosition(position);
        // Idling lets the list lay out the scrolled position; without it the holder can be null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Each programme row as the user reads it: start time and title (the highlights come first)
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = row(i);
            // Teleshopping rows have no itemTitle view and show their label in teleshoppingText.
            rows.add(text(row, R.id.startTime) + " " + text(row, row.findViewById(R.id.itemTitle) != null ? R.id.itemTitle : R.id.teleshoppingText));
        }
        return rows;
    }

    @Test
    public void todayListsTheProgrammesOfTheTimeZoneInOrder() {
        List<String> day = Arrays.asList("06:00 Kitchen Rivals", "07:00 Teleshopping", "09:00 Deep Blue",
                "12:00 Harbour Lights", "14:00 The Long Road", "17:00 Teleshopping", "19:00 Kitchen Rivals",
                "21:00 Harbour Lights", "22:00 Night Patrol", "23:00 Midnight Heist");
        // The day's listing starts at 06:00.
        assertEquals(at(0, 6), firstStart());
        assertEquals(day, rows());
        View highlights = row(0);
        assertEquals("19:00", text(highlights.findViewById(R.id.topItem), R.id.timeTag));
        assertEquals("21:00", text(highlights.findViewById(R.id.bottomItem), R.id.timeTag));

        // Another time zone from the selector: the data-stale event reloads the day in it
        activity.onCountryTimezoneChanged("MX", "America/Argentina/Buenos_Aires");
        // at reads the app calendar again, so the expected start follows the newly chosen zone.
        Harness.waitFor(() -> firstStart() == at(0, 6));
        assertEquals(day, rows());
    }

    @Test
    public void theEveningSlotScrollsToTheFirstProgrammeFromSixPm() {
        ViewGroup slots = activity.findViewById(R.id.timeFilter);
        // The third slot is the evening; no programme starts at 18:00, so after 3 s the first
        // visible row is 19:00.
        slots.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("19:00", text(list.getChildAt(0), R.id.startTime));
        assertTrue(slots.getChildAt(2).isSelected());
    }

    @Test
    public void pickingTomorrowLoadsTomorrowAndLabelsIt() {
        activity.findViewById(R.id.calendarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar tomorrow = AppConfig.Localizer.getInstance().getCalendar();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets tomorrow from the app calendar's own fields.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tomorrow " + UIUtils.ordinal(dayOfMonth(1)), text(activity.findViewById(R.id.calendarButton), R.id.calendarButtonText));
        Harness.waitFor(() -> firstStart() == at(1, 6));
    }

    @Test
    public void switchingHdOffAsksForSd() {
        View hd = activity.findViewById(R.id.hdSelectorSwitch);
        assertTrue(hd.isShown());
        hd.performClick();
        Harness.waitFor(list::isShown);
        // With HD off the SD listing loads, and its second programme differs from the HD one.
        assertEquals("07:00 Deep Blue", rows().get(1));

        hd.performClick();
        Harness.waitFor(list::isShown);
        // Switching back restores the HD listing.
        assertEquals("07:00 Teleshopping", rows().get(1));
    }

    // Tablet: a programme without a summary, then (another load) one with it on the same row: its description shows
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aRowShowsTheDescriptionOfAProgrammeAfterOneWithout() {
        ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
        // Adapter item 0 is shown in row 1 because row 0 holds the highlights.
        ContentItem first = adapter.items.get(0);
        Summary summary = first.getSummary();
        first.setSummary(null);
        // The item is edited in place and rebound, so the same row is reused for both states.
        adapter.notifyDataSetChanged();
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.episodeDescription).getVisibility());

        first.setSummary(summary);
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.episodeDescription).getVisibility());
    }

    // Tablet: the date strip's arrow moves to tomorrow, whose programmes have not started yet
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void addToCalendarSendsAnInsertIntentInMilliseconds() {
        activity.findViewById(R.id.navigateRightButton).performClick();
        Harness.waitFor(() -> firstStart() == at(1, 6));
        RecyclerView strip = activity.findViewById(R.id.navigationRecyclerView);
        // Position 8 is tomorrow and 6 is yesterday, so today sits at 7 in the strip.
        strip.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        TextView day = (TextView) strip.findViewHolderForAdapterPosition(8).itemView;
        assertTrue(day.isSelected());
        assertEquals("Tomorrow\n " + UIUtils.ordinal(dayOfMonth(1)), day.getText().toString());
        assertEquals("Yesterday\n " + UIUtils.ordinal(dayOfMonth(-1)), ((TextView) strip.findViewHolderForAdapterPosition(6).itemView).getText().toString());

        // Row 7 is 19:00: row 0 is the highlights and 19:00 is the seventh programme of the day.
        View evening = row(7);
        assertEquals("19:00", text(evening, R.id.startTime));
        evening.findViewById(R.id.episodeAddToCalendar).performClick();

        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Kitchen Rivals", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(at(1, 19), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Times are in milliseconds; 30 * 60000 puts the end 30 minutes after the start.
        assertEquals(at(1, 19) + 30 * 60000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
