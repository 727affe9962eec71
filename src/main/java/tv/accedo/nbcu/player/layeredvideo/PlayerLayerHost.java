/*
 * Bundles the activity and playback engine a layered player hands to each layer's createLayer.
 * Both fields are package-private and set once, at construction.
 */
package tv.accedo.nbcu.player.layeredvideo;

import android.app.Activity;

import tv.accedo.nbcu.player.core.PlaybackEngine;

/**
 * What a LayeredPlayer gives its layers: the activity and the player.
 */
public final class PlayerLayerHost {

    final Activity activity;
    final PlaybackEngine player;

    PlayerLayerHost(Activity activity, PlaybackEngine player) {
        this.activity = activity;
        this.player = player;
    }
}
