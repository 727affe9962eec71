/*
 * Cast controller screen that locks its orientation by device type. On pause it stores the remote
 * playback position, in seconds, in the session under the item id from the media's custom data.
 */
package tv.accedo.nbcu.activities;

import android.os.Bundle;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.nbcuni.ucplay.R;

import org.json.JSONObject;

import tv.accedo.nbcu.config.SessionState.SessionHolder;
import tv.accedo.nbcu.models.assets.Playback;

public class VideoCastControllerActivity extends com.google.android.libraries.cast.companionlibrary.cast.player
        .VideoCastControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the lock is in place when the base activity builds its UI.
        // Tablets get sensor landscape and phones get sensor portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }


        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();


        // Nothing is saved without a cast connection.
        if (!VideoCastManager.getInstance().isConnected()) {
            return;
        }

        try {
            int duration = (int) VideoCastManager.getInstance().getMediaDuration();
            // A duration of 0 or less is not saved.
            if (duration <= 0) {
                return;
            }

            try {
                int position = (int) VideoCastManager.getInstance().getCurrentMediaPosition();
                JSONObject json = VideoCastManager.getInstance().getRemoteMediaInformation().getCustomData();
                // optInt returns 0 when "itemId" is absent, so such media is stored under id 0.
                int id = json.optInt("itemId");

                // The first save creates an entry with the duration in seconds. For example,
                // 1,800,000 ms becomes 1800. After that, only the position is updated, and integer
                // division turns 95,500 ms into 95.
                if (!SessionHolder.getInstance().hasPlayback(id)) {
                    //put with default second + duration
                    SessionHolder.getInstance().putPlayback(id, new Playback(0, duration / 1000, 0, 0));
                }

                //update
                SessionHolder.getInstance().updateSeconds(id, position / 1000);

            } catch (Exception ignored) {
                //eat
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException ignored) {
            // may happen
        }
    }
}
