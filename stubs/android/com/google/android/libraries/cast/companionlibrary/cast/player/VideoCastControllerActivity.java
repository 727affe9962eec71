// Stand-in for the Cast Companion Library's VideoCastControllerActivity (the screen of media on the Cast device).
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

/** Shows the title and, with the "shouldStart" extra, loads the "media" bundle on the device from "startPoint" ms. */
public class VideoCastControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaInfo media = Utils.bundleToMediaInfo(getIntent().getBundleExtra("media"));
        // The real screen shows artwork, subtitle and playback controls; this one shows only a
        // text view with the title.
        TextView title = new TextView(this);
        if (media != null && media.getMetadata() != null) {
            title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        setContentView(title);
        if (savedInstanceState == null && media != null && getIntent().getBooleanExtra("shouldStart", false)) {
            try {
                VideoCastManager.getInstance().loadMedia(media, true, getIntent().getIntExtra("startPoint", 0));
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                finish();
            }
        }
    }
}
