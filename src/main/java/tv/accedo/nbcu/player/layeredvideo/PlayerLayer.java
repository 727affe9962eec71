package tv.accedo.nbcu.player.layeredvideo;

import android.widget.FrameLayout;

/**
 * One layer of a LayeredPlayer, stacked in the player's container.
 */
public interface PlayerLayer {

    /** Builds the layer's view for the host's activity and player. */
    FrameLayout createLayer(PlayerLayerHost host);
}
