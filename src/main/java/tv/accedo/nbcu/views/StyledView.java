/*
 * A plain View that, outside edit mode, replaces two theme color resources in its
 * android:background with colors configured in StyleManager, then applies an optional apiStyle.
 * The one-argument constructor skips init, so a view created in code gets neither step.
 */
package tv.accedo.nbcu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.config.StyleManager;

public class StyledView extends View {

	public StyledView(Context content) {
		super(content);
	}

	public StyledView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public StyledView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		if (attrs != null) {
			// This is 0 when the background is absent or given as a literal color, so only
			// @color/primary or @color/accent references are replaced.
			int bgResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
			if (bgResId == R.color.primary) {
				try {
					setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getPrimaryColor()));
				} catch (Exception e) {
					// A parse failure gives a transparent background instead of the resource
					// color.
					setBackgroundColor(Color.TRANSPARENT);
				}
			} else if (bgResId == R.color.accent) {
				try {
					setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getSecondaryColor()));
				} catch (Exception e) {
					setBackgroundColor(Color.TRANSPARENT);
				}
			}

			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StyledView);
			String APIStyle = a.getString(R.styleable.StyledView_apiStyle);
			if (!TextUtils.isEmpty(APIStyle)) {
				// Runs after the background swap, so whatever applyStyle sets is applied last.
				StyleManager.getInstance().applyStyle(this, APIStyle);
			}
			a.recycle();
		}

	}
}
