/*
 * Wraps a DatePickerDialog in a DialogFragment that opens on today's date, optionally limits the
 * selectable range, and passes the chosen date on to the host activity. newInstance stores the
 * bounds in the arguments bundle, onCreate reads them back, onCreateDialog applies them, and
 * onDateSet forwards the result to the listener captured in onAttach.
 */
package tv.accedo.nbcu.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Fragment that provides a date picker UI.
 * Use DatePickerFragment.newInstance(min, max) and then fragment.show()
 * min,max are milliseconds since unix epoch
 */
public final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	DatePickerDialog.OnDateSetListener listener;

	/**
	 * Bounds in epoch milliseconds; 0 means no bound on that side.
	 */
	long minDate;
	long maxDate;

	public static DatePickerFragment newInstance(long min, long max) {
    	DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the bounds survive when the system recreates the fragment.
        args.putLong("min", min);
        args.putLong("max", max);
        fragment.setArguments(args);
        return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            minDate = getArguments().getLong("min");
            maxDate = getArguments().getLong("max");
        }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which DatePickerDialog also expects.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

		// Because 0 means unset, a bound of exactly the epoch cannot be applied.
		if (minDate != 0) {
			dialog.getDatePicker().setMinDate(minDate);
		}
		if (maxDate != 0) {
			dialog.getDatePicker().setMaxDate(maxDate);
		}

		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Rethrown with a message naming the required interface.
			listener = (DatePickerDialog.OnDateSetListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DatePickerDialog.OnDateSetListener");
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Forwarded unchanged; monthOfYear is zero-based.
		listener.onDateSet(view, year, monthOfYear, dayOfMonth);
	}

}
