/*
 * Tints a ProgressBar's drawables once, at construction, with colors held by StyleManager. An
 * indeterminate bar has its indeterminate drawable multiplied by the secondary color, or by the
 * accent resource color when none is set. A determinate bar goes down a chain: the progress-bar
 * colors, then the secondary color, then accent. Each helper calls the next one when it throws,
 * and anything that escapes the chain is swallowed by init, which leaves the bar untinted.
 */
package tv.accedo.nbcu.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.config.StyleManager;

public class ColorProgressBar extends ProgressBar {

    public ColorProgressBar(Context context) {
        super(context);
        init(null);
    }

    public ColorProgressBar(Context context, AttributeSet attr) {
        super(context, attr);
        init(attr);
    }

    public ColorProgressBar(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(attr);
    }

    private void init(AttributeSet attr) {
        try {
            // A missing android:indeterminate, or no attribute set at all, counts as true, so such
            // bars get the indeterminate tint.
            boolean isIndeterminate = attr == null || attr.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "indeterminate",
                    true);
            if (isIndeterminate) {
                // Color.parseColor throws on a malformed string; that exception lands in init's
                // empty catch, so this path gets no accent fallback.
                if (StyleManager.getInstance().styles.getSecondaryColor() != null) {
                    getIndeterminateDrawable().setColorFilter(Color.parseColor(
                            StyleManager.getInstance().styles.getSecondaryColor()),
                            android.graphics.PorterDuff.Mode.MULTIPLY);
                } else {
                    getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color
                                    .accent),
                            android.graphics.PorterDuff.Mode.MULTIPLY);
                }
            } else {
                // Expects the progress drawable to be a LayerDrawable; any other type throws
                // ClassCastException into the catch at the end of init.
                LayerDrawable drawable = (LayerDrawable) getProgressDrawable();

                if (StyleManager.getInstance().styles.getProgressBarColor() != null) {
                    applyProgressBarColor(drawable);
                } else if (StyleManager.getInstance().styles.getSecondaryColor() != null) {
                    applySecondaryColor(drawable);
                } else {
                    applyAccentColor(drawable);
                }
            }
        } catch (Exception e) {
        }
    }

    private void applyProgressBarColor(LayerDrawable drawable) {
        try {
            // MULTIPLY scales each channel of the layer by the color, so a white layer shows the
            // color exactly and darker pixels stay darker.
            drawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(Color.parseColor
                            (StyleManager.getInstance().styles.getProgressBarColor
                                    ()
                                    .getProgressColor()),
                    android.graphics.PorterDuff.Mode.MULTIPLY);

            // If this background parse or layer lookup fails after the progress layer was tinted,
            // the catch retints the progress layer with the secondary color.
            drawable.findDrawableByLayerId(android.R.id.background).setColorFilter(Color.parseColor
                            (StyleManager
                                    .getInstance().styles.getProgressBarColor()
                                    .getBackgroundColor()),
                    android.graphics.PorterDuff.Mode.MULTIPLY);

        } catch (Exception ex) {
            // Falls back to the secondary color when either progress-bar color is missing or
            // unparseable.
            applySecondaryColor(drawable);
        }
    }

    private void applySecondaryColor(LayerDrawable drawable) {
        try {
            drawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(Color.parseColor
                            (StyleManager.getInstance().styles.getSecondaryColor()),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            // Falls back to the accent resource color when the secondary color is null or
            // unparseable.
            applyAccentColor(drawable);
        }
    }

    private void applyAccentColor(LayerDrawable drawable) {
        // This is the last step and has no catch, so a failure here propagates through the
        // callers' catch blocks up to init.
        drawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(getResources().getColor
                (R.color.accent), android.graphics.PorterDuff.Mode.MULTIPLY);
    }
}
