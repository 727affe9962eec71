// Stand-in for the Cast Companion Library's VideoCastConsumer: what VideoCastManager tells its consumers.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Far fewer callbacks than the real interface; for example, there is no onConnectionSuspended.
 */
public interface VideoCastConsumer {

    void onCastAvailabilityChanged(boolean castPresent);

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationConnectionFailed(int errorCode);

    void onApplicationDisconnected(int errorCode);

    void onDisconnected();

    void onRemoteMediaPlayerStatusUpdated();

    void onRemoteMediaPlayerMetadataUpdated();
}
