/*
 * A MediaRouteButton whose remote indicator drawable is tinted with one color chosen at
 * construction. init resolves mColor from an attribute, a named StyleManager style or the global
 * values, then maps the theme's primary and accent resource colors onto the configured ones. It
 * then passes the attribute's drawable through setRemoteIndicatorDrawable, which tints it and
 * keeps the parent's private indicator field filled. Reflection on that field lets verifyDrawable
 * accept it. Setting GONE becomes INVISIBLE with the button disabled, so it keeps its layout
 * space.
 */
package tv.accedo.nbcu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

import com.nbcuni.ucplay.R;

import java.lang.reflect.Field;

import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.Style;

public class ThemeableMediaRouteButton extends MediaRouteButton {

	private static final String TAG = "ThemeableMediaRouteButton";
	/**
	 * ARGB tint. It is 0 (transparent) until init runs, and stays 0 in edit mode.
	 */
	private int mColor;

	public ThemeableMediaRouteButton(Context context) {
		this(context, null);
	}

	public ThemeableMediaRouteButton(Context context, AttributeSet attrs) {
		// Passing the mediaRouteButtonStyle attribute lets the theme's default style for this
		// button apply.
		this(context, attrs, R.attr.mediaRouteButtonStyle);
	}

	public ThemeableMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			init(context, attrs, defStyle);
		}
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeableMediaRouteButton, defStyle, 0);

		// An explicit remoteIndicatorTint wins. Otherwise the text color of the style named by
		// apiStyle is used, then the global text color. A parse failure gives 0.
		if (a.hasValue(R.styleable.ThemeableMediaRouteButton_remoteIndicatorTint)) {
			mColor = a.getColor(R.styleable.ThemeableMediaRouteButton_remoteIndicatorTint, 0);
		} else {
			String APIStyle = a.getString(R.styleable.ThemeableMediaRouteButton_apiStyle);
			Style style = StyleManager.getInstance().getStyle(APIStyle);
			try {
				if (style != null) {
					mColor = Color.parseColor(style.getTextColor());
				} else {
					mColor = Color.parseColor(StyleManager.getInstance().styles.getTextColor());
				}
			} catch (Exception e) {
				mColor = Color.TRANSPARENT;
			}
		}

		// A color equal to the theme's primary or accent resource is replaced by the configured
		// color. For example, a tint that resolves to the accent value ends up as the configured
		// secondary color, or as transparent if that does not parse.
		if (mColor == getResources().getColor(R.color.primary)) {
			try {
				mColor = Color.parseColor(StyleManager.getInstance().styles.getPrimaryColor());
			} catch (Exception e) {
				mColor = Color.TRANSPARENT;
			}
		} else if (mColor == getResources().getColor(R.color.accent)) {
			try {
				mColor = Color.parseColor(StyleManager.getInstance().styles.getSecondaryColor());
			} catch (Exception e) {
				mColor = Color.TRANSPARENT;
			}
		}

		// A null drawable attribute is turned into a transparent ColorDrawable by the override
		// below.
		setRemoteIndicatorDrawable(a.getDrawable(R.styleable.ThemeableMediaRouteButton_remoteIndicatorDrawable));
		a.recycle();
	}

	@Override
	public void setRemoteIndicatorDrawable(Drawable d) {
		if (d != null) {
			// SRC_ATOP paints the color only over the drawable's opaque pixels, so the icon keeps
			// its shape.
			d.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			d = new ColorDrawable(Color.TRANSPARENT);
		}
		super.setRemoteIndicatorDrawable(d);
		// Runs after the superclass has stored the drawable, so it fills the field only if that
		// field is still null.
		check(d);
		refreshDrawableState();
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == GONE) {
			// GONE is never passed on, so the button always keeps its layout space; an invisible
			// button is also disabled, so it cannot be clicked.
			visibility = INVISIBLE;
		}

		if (visibility == INVISIBLE) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
		super.setVisibility(visibility);
	}

	@Override
	protected boolean verifyDrawable(Drawable dr) {
		try {
			Field mRemoteIndicator = MediaRouteButton.class.getDeclaredField("mRemoteIndicator");
			mRemoteIndicator.setAccessible(true);
			// A drawable the view draws must pass verifyDrawable, or its invalidations and
			// animations are ignored. The private field is read by name, and any lookup failure
			// falls through to the superclass answer.
			return super.verifyDrawable(dr) || dr == mRemoteIndicator.get(this);
		} catch (Exception e) {

		}

		return super.verifyDrawable(dr);
	}

	// Makes sure the parent's private remote indicator is never null
	private void check(Drawable remoteIndicator) {

		try {
			Field mRemoteIndicator = MediaRouteButton.class.getDeclaredField("mRemoteIndicator");
			mRemoteIndicator.setAccessible(true);
			Drawable ri = (Drawable) mRemoteIndicator.get(this);
			// An indicator that is already set is left as it is; only an empty field is filled,
			// with the given drawable or a transparent one.
			if (ri == null) {
				if (remoteIndicator != null) {
					mRemoteIndicator.set(this, remoteIndicator);
				} else {
					mRemoteIndicator.set(this, new ColorDrawable(Color.TRANSPARENT));
				}
			}
		} catch (Exception e) {
			// A failed reflective access is printed, and the field stays as it was.
			e.printStackTrace();
		}

	}
}
