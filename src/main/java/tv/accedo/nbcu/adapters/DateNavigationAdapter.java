/*
 * Builds a fixed strip of 15 consecutive midnight dates, from seven days before today to seven
 * days after, and shows each as a selectable text label. The constructor fills two parallel lists,
 * dates and labels, so the same index gives a day's Date and its text. selectedPosition starts at
 * today's entry. setSelectedPosition rebinds both the old and the new row, so only one label is
 * drawn in the selected state.
 */
package tv.accedo.nbcu.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.utils.UIUtils;

public final class DateNavigationAdapter extends RecyclerView.Adapter {

    /**
     * Index of today's entry within dates, always 7 after construction.
     */
    private int todayIndex;
    /**
     * Row drawn as selected. Writing it directly skips the rebinds that setSelectedPosition
     * triggers, so the old row would stay highlighted.
     */
    public int selectedPosition;

    /**
     * Entry i is the midnight of (today - 7 + i); labels holds the text for the same index.
     */
    public ArrayList<Date> dates = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_navigation_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DateViewHolder dateHolder = (DateViewHolder) holder;
        // Toggling the TextView's selected state is what switches its selector drawable or
        // colours, and recycled views are reset here as well.
        dateHolder.label.setSelected(selectedPosition == position);
        dateHolder.label.setText(labels.get(position));
    }

    @Override
    public final int getItemCount() {
        return dates.size();
    }

    public DateNavigationAdapter() {
        String day;
        // Midnight of each day, the way ScheduleActivity truncates a picked date before it looks
        // the date up in dates.
        Calendar calendar = DateUtils.truncate(AppConfig.Localizer.getInstance().getCalendar(), Calendar.DATE);
        // Steps back seven days so the loop ends seven days ahead. For example, if today is the
        // 10th, the entries run from the 3rd to the 17th.
        calendar.add(Calendar.DATE, -7);
        for (int i = 0; i < 15; i ++) {
            // Index 7 is today and is selected by default. Index 6 is yesterday and index 8 is
            // tomorrow. Other days use the weekday name in the Localizer's locale.
            if (i == 7) {
                day = AppConfig.Localizer.getInstance().getString(R.string.time_today);
                todayIndex = i;
                selectedPosition = todayIndex;
            } else if (i == 8) {
                 day = AppConfig.Localizer.getInstance().getString(R.string.time_tomorrow);
            } else if (i == 6) {
                day = AppConfig.Localizer.getInstance().getString(R.string.time_yesterday);
            } else
                day = new SimpleDateFormat("EEEE", AppConfig.Localizer.getInstance().locale).format(calendar.getTime());

            // The weekday word and the day of month, passed through UIUtils.ordinal, are filled
            // into the schedule_navigation_item_text resource, with a newline after the weekday so
            // it sits on its own line.
            labels.add(AppConfig.Localizer.getInstance().getFormattedString(R.string.schedule_navigation_item_text, day + "\n", UIUtils.ordinal(calendar.get(Calendar.DAY_OF_MONTH))));
            // Calendar.getTime returns a new Date, so advancing the calendar afterwards does not
            // change dates already stored.
            dates.add(calendar.getTime());

            calendar.add(Calendar.DATE, 1);
        }

        notifyDataSetChanged();
    }

    public final Date getDate(int position) {
        return dates.get(position);
    }

    public final void setSelectedPosition(int position) {
        // The old row is notified before the field is overwritten so it rebinds without the
        // selected state. No range check is made on position.
        notifyItemChanged(selectedPosition);

        selectedPosition = position;

        notifyItemChanged(selectedPosition);
    }

    final class DateViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        public DateViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root view must itself be a TextView, or this cast fails.
            label = (TextView) itemView;
        }

    }
}
