/*
 * Fits a video surface to the video's shape. The surface is first measured with the full space its
 * parent offers, then onMeasure trims one side so the box keeps the last ratio given to
 * setVideoWidthHeightRatio.
 */
package tv.accedo.nbcu.player.layeredvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the video is drawn on, measured to the video's width/height ratio once that is known.
 */
public class VideoSurfaceView extends SurfaceView {

    /**
     * Width divided by height. It stays 0 until set, and while it is 0, onMeasure keeps the
     * parent's measurement unchanged.
     */
    private float videoWidthHeightRatio;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoWidthHeightRatio(float widthHeightRatio) {
        // Only a changed ratio asks for a new layout pass, so repeated calls with the same value
        // cost nothing.
        if (videoWidthHeightRatio != widthHeightRatio) {
            videoWidthHeightRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A zero height would make the width trim 0, so that case also keeps the parent's
        // measurement.
        if (videoWidthHeightRatio != 0 && height != 0) {
            // Shrinks the side that is too long, e.g. 1000x1000 for a 2.0 ratio gives 1000x500.
            if (width > height * videoWidthHeightRatio) {
                width = (int) (height * videoWidthHeightRatio);
            } else {
                height = (int) (width / videoWidthHeightRatio);
            }
            setMeasuredDimension(width, height);
        }
    }
}
