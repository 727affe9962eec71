package tv.accedo.nbcu.fragments;

import android.widget.TextView;

import com.nbcuni.ucplay.R;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.apache.commons.lang3.time.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.adapters.ScheduleAdapter;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.ScheduleSection;
import tv.accedo.nbcu.models.responses.ScheduleResponse;
import tv.accedo.nbcu.utils.UIUtils;

/**
 * Applies one get_schedule response for the date it was created with.
 */
final class ScheduleRequestListener extends APIRequestListener {
	final ScheduleFragment fragment;
	final Date date;

	ScheduleRequestListener(ScheduleFragment fragment, Date date) {
		super();
		this.fragment = fragment;
		this.date = date;
	}

	@Override
	public final void onAPISuccess(Object response) {
		ScheduleResponse scheduleResponse = (ScheduleResponse) response;

		// Make sure we're processing the latest response
		if (fragment.date == date) {
			try {
				Calendar scopeCalendar = AppConfig.Localizer.getInstance().getCalendar();
				scopeCalendar.setTime(date);

				scopeCalendar = DateUtils.truncate(scopeCalendar, Calendar.DATE);

				Date correctDate = scopeCalendar.getTime();

				// Bind a new listener
				if (fragment.initialLoad) {

					// Bind date picker for non-tablet devices, show today's date first
					if (!fragment.getResources().getBoolean(R.bool.isTablet)) {
						// Update the day selector in the action bar
						Calendar bindCalendar = AppConfig.Localizer.getInstance().getCalendar();
						bindCalendar.setTime(correctDate);
						TextView calendarButtonTextView = (TextView) fragment.calendarButton.findViewById(R.id.calendarButtonText);
						calendarButtonTextView.setText((AppConfig.Localizer.getInstance().getFormattedString(R.string.schedule_navigation_item_text, AppConfig.Localizer.getInstance().getString(R.string.time_today), UIUtils.ordinal(bindCalendar.get(Calendar.DAY_OF_MONTH)))));

						// Show days -7, +7 from today
						bindCalendar.add(Calendar.DATE, -7);
						long startDate = bindCalendar.getTimeInMillis();
						bindCalendar.setTime(correctDate);
						bindCalendar.add(Calendar.DATE, 7);
						long endDate = bindCalendar.getTimeInMillis();
						fragment.calendarButton.setOnClickListener(new DatePickerClickListener(this, startDate, endDate));
					}
				}

				// Pick the highlight and schedule sections
				ScheduleSection scheduleHighlightSection = null;
				ScheduleSection scheduleSection = null;

				for (ScheduleSection s : scheduleResponse.getItems()) {
					switch (s.getName()) {
						case ScheduleHighlights:
							scheduleHighlightSection = s;
							break;
						case Schedule:
							scheduleSection = s;
							break;
					}
				}

				// Adapter (re-)binding
				ScheduleAdapter adapter = fragment.scheduleAdapter;
				// No Schedule section gives an empty day, not the previous day's items.
				ArrayList items = scheduleSection != null ? scheduleSection.getItems() : new ArrayList();
				boolean isTablet = fragment.getResources().getBoolean(R.bool.isTablet);
				adapter.section = scheduleHighlightSection;
				adapter.hasHighlights = scheduleHighlightSection != null && scheduleHighlightSection.getItems().size() > 0;
				adapter.isTablet = isTablet;
				adapter.items = new ArrayList<>(items);
				// Emptied here and refilled by setupTimeSlots below.
				adapter.positions = new ArrayList<>();
				adapter.notifyDataSetChanged();


				// Time of day labels setup
				fragment.setupTimeSlots(correctDate);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				// Update UI state
				fragment.showContent();
				// finally runs on success and on NullPointerException alike. The progress view is
				// always hidden, and the initial phase ends with the first handled response.
				fragment.initialLoad = false;

				AppConfig.Localizer.getInstance().clearFeature("schedule");
			}

		}
	}

	@Override
	public final void onRequestFailure(SpiceException ex) {
		// Only this exception type shows the no-connection screen, whose retry reloads the same
		// date. It is shown only while attached, since getActivity() is null otherwise.
		if (ex instanceof NoNetworkException && fragment.isAdded()) {
			BaseCastActivity activity = (BaseCastActivity) fragment.getActivity();
			activity.showNoConnection(new ReloadCallback(this));
		}
		fragment.showContent();
	}

	@Override
	protected final void onAPIError(String errorCode) {
		// The error screen is shown only while attached, since getActivity() is null otherwise.
		if (fragment.isAdded()) {
			BaseCastActivity activity = (BaseCastActivity) fragment.getActivity();
			activity.showApiErrorOnboarding();
		}
		fragment.showContent();
	}
}
