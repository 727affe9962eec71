/*
 * Hosts the schedule screen in a single frame, adds ScheduleFragment on first creation and reacts
 * to days picked in a DatePickerDialog. onDateSet finds the fragment by its class-name tag and
 * turns the picked day into a midnight Date. It then either moves the tablet date strip to that
 * day or relabels the phone calendar button, and in both cases asks the fragment to load that
 * date. A DataStaleEvent makes the same fragment refresh its schedule.
 */
package tv.accedo.nbcu.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import org.apache.commons.lang3.time.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tv.accedo.nbcu.activities.base.NavigationActivity;
import tv.accedo.nbcu.adapters.DateNavigationAdapter;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.fragments.ScheduleFragment;
import tv.accedo.nbcu.types.DataStaleEvent;
import tv.accedo.nbcu.utils.UIUtils;

/**
 * Activity for schedule section
 *
 */
public class ScheduleActivity extends NavigationActivity implements DatePickerDialog.OnDateSetListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);
        setupNavigation(AppConfig.Localizer.getInstance().getString(R.string.section_schedule));

        // When savedInstanceState is set, the fragment manager restores the earlier fragment
        // itself, so adding here only on a fresh start avoids a second ScheduleFragment. The tag
        // is the key that onDateSet and onEvent use to find it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, ScheduleFragment.newInstance(), ScheduleFragment.class.getSimpleName())
                    .commit();
        }

        AdobeAnalytics.getInstance().trackEvent(this, "Schedule", null);
        GaTracker.getInstance(getApplicationContext()).sendScreenView("Schedule");

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Null when no fragment is attached under that tag; the picked date is then ignored.
        ScheduleFragment scheduleFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentByTag(ScheduleFragment.class.getSimpleName());
        if (scheduleFragment != null) {
            // dates array starts from 0. ie. MARCH is 2 in the array

            Calendar calendar = AppConfig.Localizer.getInstance().getCalendar();
            calendar.set(year, month, day);
            // Both the picked date and today pass through DateUtils.truncate, so the Date.equals
            // checks below compare values produced the same way.
            calendar = DateUtils.truncate(calendar, Calendar.DATE);

            Date calendarDate = calendar.getTime();

//        tablet version
            boolean isTablet = scheduleFragment.getResources().getBoolean(R.bool.isTablet);
            // Tablet: each adapter date equal to the picked midnight Date gets selected. A date
            // outside the list selects nothing, but the schedule still loads below.
            if (isTablet) {
                DateNavigationAdapter adapter = scheduleFragment.navigationAdapter;
                for (int i = 0; i < adapter.dates.size(); i++) {
                    if (adapter.dates.get(i).equals(calendarDate)) {
                        adapter.setSelectedPosition(i);
                    }
                }
            } else {
//        phone version

                calendar = AppConfig.Localizer.getInstance().getCalendar();
                // From here the calendar holds today, then yesterday or tomorrow, all at midnight,
                // so each equals check compares whole days with the truncated picked date.
                calendar = DateUtils.truncate(calendar, Calendar.DATE);
                Date today = calendar.getTime();

                // Weekday name of the picked date in the localizer's locale. It is kept unless the
                // date is today, yesterday or tomorrow. Example: if today is Tuesday the 14th,
                // picking the 15th gives the tomorrow string and picking the 17th keeps Friday.
                String optionName = new SimpleDateFormat("EEEE", AppConfig.Localizer.getInstance().locale).format(calendarDate);

                if (calendarDate.equals(today)) {
                    optionName = AppConfig.Localizer.getInstance().getString(R.string.time_today);
                } else {
                    calendar = AppConfig.Localizer.getInstance().getCalendar();
                    calendar.setTime(today);
                    calendar.add(Calendar.DATE, -1);
                    Date yesterday = calendar.getTime();

                    if (calendarDate.equals(yesterday)) {
                        optionName = AppConfig.Localizer.getInstance().getString(R.string.time_yesterday);
                    } else {
                        calendar.setTime(today);
                        calendar.add(Calendar.DATE, 1);
                        Date tomorrow = calendar.getTime();

                        if (calendarDate.equals(tomorrow)) {
                            optionName = AppConfig.Localizer.getInstance().getString(R.string.time_tomorrow);
                        }
                    }

                }


                // Puts the picked day back into whichever calendar was used last, so the shared
                // loadSchedule call below receives the picked date on the phone path too.
                calendar.set(year, month, day);
                ((TextView) scheduleFragment.calendarButton.findViewById(R.id.calendarButtonText))
                        .setText(AppConfig.Localizer.getInstance()
                        .getFormattedString(R.string.schedule_navigation_item_text, optionName, UIUtils.ordinal(day)));
            }
            // The tablet path passes the truncated picked date. The phone path passes the calendar
            // after set(year, month, day), whose time of day is still midnight from the truncated
            // today.
            scheduleFragment.loadSchedule(calendar.getTime());
        }
    }

    /**
     * Refreshes the attached schedule fragment when a DataStaleEvent arrives, and does nothing if
     * the fragment is missing.
     */
    public void onEvent(DataStaleEvent action) {
        ScheduleFragment scheduleFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentByTag(ScheduleFragment.class.getSimpleName());
        if (scheduleFragment != null) {
            scheduleFragment.refreshSchedule();
        }
    }
}
