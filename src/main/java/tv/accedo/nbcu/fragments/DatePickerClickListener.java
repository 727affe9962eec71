/*
 * Opens the date picker, limited to the listener's fixed range, through the activity of the
 * fragment that owns the schedule request listener.
 */
package tv.accedo.nbcu.fragments;

import android.view.View;

final class DatePickerClickListener implements View.OnClickListener {
	final ScheduleRequestListener requestListener;
	/**
	 * Epoch milliseconds; the schedule listener passes the day seven days before and after the
	 * loaded date.
	 */
	final long minDate;
	final long maxDate;

	DatePickerClickListener(ScheduleRequestListener requestListener, long minDate, long maxDate) {
		this.requestListener = requestListener;
		this.minDate = minDate;
		this.maxDate = maxDate;
	}

	@Override
	public final void onClick(View v) {
		DatePickerFragment.newInstance(minDate, maxDate).show(requestListener.fragment.getActivity().getSupportFragmentManager(), "datePicker");
	}
}
