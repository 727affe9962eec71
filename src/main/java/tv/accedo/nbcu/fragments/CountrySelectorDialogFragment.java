/*
 * Shows a dialog with a country spinner and a time zone spinner, filled from the localizer's
 * countries and timezones maps, and reports the pair chosen on OK to the host activity. onAttach
 * casts the activity to the listener interface. onCreate copies each map into parallel lists of
 * codes and labels. onCreateDialog binds the label lists to the spinners and preselects the
 * current country and zone. The OK handler turns each spinner position back into a code by index,
 * so every label list must stay in the same order as its code list.
 */
package tv.accedo.nbcu.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.nbcuni.ucplay.R;

import java.util.ArrayList;
import java.util.Map;

import tv.accedo.nbcu.config.AppConfig;

public final class CountrySelectorDialogFragment extends DialogFragment {

    /**
     * Callback the host activity must implement; it gets the chosen country code and time zone ID
     * when OK is pressed.
     */
    public interface OnCountryTimezoneChangeListener {
        public void onCountryTimezoneChanged(String countryCode, String timezoneCode);
    }

    Spinner countrySpinner;
    Spinner timezoneSpinner;

    OnCountryTimezoneChangeListener listener;

    /**
     * countryNames and countryCodes are parallel: spinner position i shows countryNames[i] and
     * stands for countryCodes[i].
     */
    ArrayList<String> countryNames;
    ArrayList<String> countryCodes;
    /**
     * timezoneIds holds the map keys and timezoneLabels the shown text, indexed alike.
     */
    ArrayList<String> timezoneIds;
    ArrayList<String> timezoneLabels;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast runs on attach, so a host that lacks the interface fails here with a clear
			// message rather than later on the OK click.
			listener = (OnCountryTimezoneChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CountrySelectorDialogFragment.OnCountryTimezoneChangeListener");
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values and keys come from the same map, walked in its own order, which keeps names and
        // codes aligned by index.
        countryNames = new ArrayList<String>(AppConfig.Localizer.getInstance().countries.values());
        countryCodes = new ArrayList<String>(AppConfig.Localizer.getInstance().countries.keySet());
        timezoneIds = new ArrayList<String>(AppConfig.Localizer.getInstance().timezones.keySet());
        // Sized to the number of ids; entries are walked in key order, so label i belongs to id i.
        timezoneLabels = new ArrayList<String>(timezoneIds.size());
        for (Map.Entry<String,String> timezone : AppConfig.Localizer.getInstance().timezones.entrySet()) {
            // Each label is the zone key, a space, then its value, e.g. key "Europe/Paris" with
            // value "+01:00" shows "Europe/Paris +01:00".
            timezoneLabels.add(timezone.getKey() + " " + timezone.getValue());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View rootView = inflater.inflate(R.layout.dialog_country_timezone_selector, null);

        countrySpinner = (Spinner) rootView.findViewById(R.id.countrySpinner);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        // Preselects by looking up the current country code's index in countryCodes, which equals
        // its adapter position.
        countrySpinner.setSelection(countryCodes.indexOf(AppConfig.Localizer.getInstance().countryCode));

        timezoneSpinner = (Spinner) rootView.findViewById(R.id.timezoneSpinner);
        ArrayAdapter<String> timezoneAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, timezoneLabels);
        timezoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timezoneSpinner.setAdapter(timezoneAdapter);
        // Same lookup for the current time zone, by its ID.
        timezoneSpinner.setSelection(timezoneIds.indexOf(AppConfig.Localizer.getInstance().timeZone.getID()));

        builder.setTitle(AppConfig.Localizer.getInstance().getString(R.string.schedule_selector_dialog_title))
                .setView(rootView)
                // Add action buttons
                .setPositiveButton(AppConfig.Localizer.getInstance().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Positions map back to codes through the parallel lists built in
                        // onCreate.
                        String countryCode = countryCodes.get(countrySpinner.getSelectedItemPosition());
                        String timeZone = timezoneIds.get(timezoneSpinner.getSelectedItemPosition());
                        listener.onCountryTimezoneChanged(countryCode, timeZone);
                    }
                })
                .setNegativeButton(AppConfig.Localizer.getInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without calling the listener, so the current
                        // settings stay unchanged.
                        CountrySelectorDialogFragment.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }
}
