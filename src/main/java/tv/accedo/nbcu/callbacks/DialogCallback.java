package tv.accedo.nbcu.callbacks;

import android.support.v7.app.q;

/**
 * Receives the dialog instance the caller passes back.
 */
public interface DialogCallback {

    public void onDialog(q dialog);
}
