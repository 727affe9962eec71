/*
 * Full-screen, non-cancelable dialog that shows the no-network onboarding view and calls the retry
 * listener passed to newInstance when it is dismissed. The onboarding button only dismisses the
 * dialog; the retry itself happens in onDismiss.
 */
package tv.accedo.nbcu.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.utils.UIUtils;

/**
 * Fragment that shows when there is no network connectivity.
 * To check the result, pass an OnRetryListener to newInstance.
 */
public final class NoConnectionFragment extends DialogFragment {

	public static NoConnectionFragment newInstance(OnRetryListener retryListener) {
		NoConnectionFragment fragment = new NoConnectionFragment();
		// Kept only in a field, not in the arguments, so a fragment recreated by the system has a
		// null listener and onDismiss takes its catch path.
		fragment.retryListener = retryListener;
		return fragment;
	}

    public interface OnRetryListener {
        public void onRetry();
    }

    public OnRetryListener retryListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title theme fills the screen, and setCancelable(false) stops back and outside
		// taps from closing it, leaving the button as the way out.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_no_connection, null);

		try {
			rootView.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
		} catch (Exception e) {
			// keep the default background
		}

        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows state loss so the dismissal still goes through if the activity has
                // already saved its state.
                dismissAllowingStateLoss();
            }
        };

        UIUtils.showOnboardingView(rootView.findViewById(R.id.viewContainer), UIUtils.OnboardingOptions.NO_NETWORK, retryListener);

		return rootView;
	}

	@Override
    public void onDismiss(DialogInterface dialog) {
		try {
			// Runs on every dismissal, so closing the dialog is what starts the retry.
			retryListener.onRetry();

		} catch (Exception e) {
			e.printStackTrace();
			super.onDismiss(dialog);
		}
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
