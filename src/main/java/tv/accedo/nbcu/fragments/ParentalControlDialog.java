/*
 * Asks for a PIN before launching an activity. The Intent to launch is stored in the fragment
 * arguments, read back in onCreate, and started only after the server accepts the PIN.
 * onCreateDialog styles the view from StyleManager and ignores any styling failure. It also wires
 * the accept button to send a ValidatePinRequest through the user session's API. The input stays
 * disabled until the callback arrives, and a wrong PIN shakes the input's parent and re-enables
 * the input.
 */
package tv.accedo.nbcu.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.talrano.hbosdk.HBOApiCallback;
import com.talrano.hbosdk.apiRequest.ValidatePinRequest;
import com.talrano.hbosdk.apiResponse.BaseApiResponse;
import com.talrano.hbosdk.apiResponse.ValidatePinResult;
import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.tracking.AppState;

/**
 * Fragment for asking the user for the parental control PIN if they try to watch a parental control protected show
 */
public final class ParentalControlDialog extends DialogFragment {

	Intent intent;

	EditText pinInput;

	/**
	 * The Intent is kept as a Parcelable argument, so it comes back with the arguments when the
	 * system recreates the dialog.
	 */
	public static ParentalControlDialog newInstance(Intent intent) {

		ParentalControlDialog fragment = new ParentalControlDialog();
		Bundle args = new Bundle();
		args.putParcelable("intent", intent);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		intent = getArguments().getParcelable("intent");

	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_parental_control, null);

		pinInput = (EditText) dialogView.findViewById(R.id.pin);
		try {
			// Styling is optional: a missing or unparsable color leaves the layout's default.
			pinInput.setTextColor(Color.parseColor(StyleManager.getInstance().styles.getTextColor()));
		} catch (Exception e) {
		}
		try {
			dialogView.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
			pinInput.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
			Style pinBorder = StyleManager.getInstance().getStyle("parental-input-border");
			if (pinBorder != null) {
				// Assumes the input's parent draws a GradientDrawable; any other background
				// throws, and only the border color is skipped.
				GradientDrawable bg = (GradientDrawable) ((View) pinInput.getParent()).getBackground();
				bg.setColor(Color.parseColor(pinBorder.getBackgroundColor()));
			}
		} catch (Exception e) {
		}
		dialogView.findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String enteredPin = pinInput.getText().toString();

				// Disable input until we get the response from the server
				pinInput.setEnabled(false);

				AppState userSession = AnalyticsTracker.TrackerHolder.getUserSession();
				HBOApiCallback callback = new HBOApiCallback() {
					@Override
					public void Callback(BaseApiResponse apiResponse) {
						// The cast relies on the API answering this request with a
						// ValidatePinResult.
						ValidatePinResult r = (ValidatePinResult) apiResponse;
						// dismissAllowingStateLoss is used because the response may arrive after
						// the activity has saved its state, where a plain dismiss would throw.
						if (r.isValidPin()) {
							// If the PIN is valid, we launch the activity
							dismissAllowingStateLoss();
							startActivity(intent);
						} else {
							Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
							((View) pinInput.getParent()).startAnimation(shake);
							// Enable input again
							pinInput.setEnabled(true);
						}
					}
				};
				ValidatePinRequest request = new ValidatePinRequest(enteredPin, callback);
				// Runs asynchronously; the callback handles both outcomes.
				userSession.api.validateUserPin(request);
			}
		});

		builder.setView(dialogView);

		// Create the dialog and return it
		return builder.create();
	}

}
