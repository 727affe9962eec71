/*
 * Computes a width and height that keep a fixed width-to-height ratio inside the limits of an
 * Android measure spec pair. A caller builds it with a ratio, calls measure from its own
 * onMeasure, then reads getMeasuredWidth and getMeasuredHeight. The getters throw
 * IllegalStateException until measure has run once, and each measure call overwrites the stored
 * pair.
 */
package tv.accedo.nbcu.utils;

import android.view.View;

public class ViewAspectRatioMeasurer {
	/**
	 * Width divided by height, used whenever the two-argument measure is called.
	 */
	private double aspectRatio;
	private Integer measuredWidth = null;
	private Integer measuredHeight = null;

	public ViewAspectRatioMeasurer(double aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public void measure(int widthMeasureSpec, int heightMeasureSpec) {
		measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
	}

	public void measure(int widthMeasureSpec, int heightMeasureSpec, double currentAspectRatio) {
		// An UNSPECIFIED dimension becomes Integer.MAX_VALUE, so it acts as unbounded and the min
		// and comparisons below never pick it as the limit.
		int w = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec
				.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec
				.getSize(heightMeasureSpec);
		if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY
				&& View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
			measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		} else {
			if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
				// Height is fixed and width follows it, capped by the width bound. Example: height
				// EXACTLY 300, width AT_MOST 1000, ratio 16/9 gives width min(1000, 533.3) = 533,
				// then height 533 / 1.777 = 299.8, truncated to 299.
				measuredWidth = (int) Math.min(w, h * currentAspectRatio);
				measuredHeight = (int) (measuredWidth / currentAspectRatio);
			} else if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
				measuredHeight = (int) Math.min(h, w / currentAspectRatio);
				measuredWidth = (int) (measuredHeight * currentAspectRatio);
			} else {
				// Neither dimension is EXACTLY: each is AT_MOST or UNSPECIFIED
				if (w > h * currentAspectRatio) {
					// Here the height bound is the tighter one. Example: w = 1000, h = 300, ratio
					// 2 gives 300 * 2 = 600 < 1000, so the result is 600 x 300.
					measuredHeight = h;
					measuredWidth = (int) (measuredHeight * currentAspectRatio);
				} else {
					measuredWidth = w;
					measuredHeight = (int) (measuredWidth / currentAspectRatio);
				}
			}
		}
		
	}

	public int getMeasuredWidth() {
		if (measuredWidth != null) {
			return measuredWidth;
		} else {
			// Both fields start as null and stay null until measure has run.
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
	}

	public int getMeasuredHeight() {
		if (measuredHeight != null) {
			return measuredHeight;
		} else {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
	}
}
