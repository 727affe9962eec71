/*
 * An IconTextView that, outside edit mode, hands itself to StyleManager.applyStyle when an
 * apiStyle attribute names a style, and otherwise colors its text with the global secondary color.
 * A missing or unparseable secondary color is ignored, so the text keeps the color set by its
 * layout or theme.
 */
package tv.accedo.nbcu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.malinskiy.materialicons.widget.IconTextView;
import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.config.StyleManager;

public class StyledIconTextView extends IconTextView {

	public StyledIconTextView(Context context) {
		super(context);
		init(null);
	}

	public StyledIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public StyledIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StyledIconTextView);
			String APIStyle = a.getString(R.styleable.StyledIconTextView_apiStyle);
			if (!TextUtils.isEmpty(APIStyle)) {
				StyleManager.getInstance().applyStyle(this, APIStyle);
			} else {
				try {
					// parseColor throws on a null or malformed string, and the swallowed exception
					// leaves the current color in place.
					int color = Color.parseColor(StyleManager.getInstance().styles.getSecondaryColor());
					this.setTextColor(color);
				} catch (Exception e) {
				}
			}
			// The TypedArray is recycled only after the style name has been read from it.
			a.recycle();
		} else {
			try {
				int color = Color.parseColor(StyleManager.getInstance().styles.getSecondaryColor());
				this.setTextColor(color);
			} catch (Exception e) {
			}
		}

	}
}
