/*
 * A TextView whose text, typeface and text color come from app configuration instead of the
 * layout. Outside edit mode, an android:text string resource is looked up through
 * AppConfig.Localizer, and typeface and color come from StyleManager. An apiStyle attribute, or a
 * later overrideStyle(String) call, picks a named Style whose font fields replace the global ones
 * and may set separate fonts for the selected state. setSelected and setPressed then swap
 * typefaces. The font and fontFamily fields hold the current choice, and applyTypeface writes back
 * into them any global default it has to use.
 */
package tv.accedo.nbcu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.utils.Fonts.FontFamily;
import tv.accedo.nbcu.utils.Fonts.FontStyle;

/**
 * A TextView whose font, text and color follow the app's configured styles.
 */
public class FontTextView extends TextView {
	private FontStyle font;
	private FontFamily fontFamily;
	/**
	 * Resource id of android:text, or 0 when the text was a literal or absent.
	 */
	private int stringResId;

	private String APIStyle;

	private FontStyle fontSelected;
	private FontFamily fontFamilySelected;

	/**
	 * Becomes true only when the style defines a selected family or selected style. While it is
	 * false, setSelected and setPressed leave the typeface alone.
	 */
	private boolean handleFontWhenSelected;

	public FontTextView(Context context) {
		super(context);
		init(null);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		if (attrs != null) {
			// A literal string yields 0 here, so only @string references are run through the
			// localizer.
			stringResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
			if (stringResId != 0) {
				setText(AppConfig.Localizer.getInstance().getString(stringResId));
			}

			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
			APIStyle = a.getString(R.styleable.FontTextView_apiStyle);

			if (!TextUtils.isEmpty(APIStyle)) {
				// Passing true also hands this view to StyleManager.applyStyle for the style's
				// other properties.
				overrideStyle(true);
			} else {
				// No style override. Go for the normal style
				font = StyleManager.getInstance().styles.getFontStyle();
				fontFamily = StyleManager.getInstance().styles.getFontFamily();
				try {
					int color = Color.parseColor(StyleManager.getInstance().styles.getTextColor());
					setTextColor(color);
				} catch (Exception e) {
				}
			}
			a.recycle();
			// Runs after either branch. If no style matched, font and fontFamily are still null,
			// and applyTypeface falls back to the global font.
			applyTypeface(font, fontFamily);
		} else {
			font = StyleManager.getInstance().styles.getFontStyle();
			fontFamily = StyleManager.getInstance().styles.getFontFamily();
			applyTypeface(font, fontFamily);

			try {
				int color = Color.parseColor(StyleManager.getInstance().styles.getTextColor());
				setTextColor(color);
			} catch (Exception e) {

			}
		}

		// Enables subpixel text positioning on the paint.
		getPaint().setSubpixelText(true);

	}

	public void setFont(FontStyle fontStyle, FontFamily fontFamily) {
		this.font = fontStyle;
		this.fontFamily = fontFamily;
		applyTypeface(fontStyle, fontFamily);
	}

	protected void applyTypeface(FontStyle fontStyle, FontFamily fontFamily) {
		// A null or FontStyle.Null argument falls back to the global style, and that default is
		// stored in font, even when the caller passed fontSelected. If the global value is also
		// unset, the typeface is left unchanged.
		if (fontStyle == null || fontStyle == FontStyle.Null) {
			fontStyle = StyleManager.getInstance().styles.getFontStyle();
			if (fontStyle == null || fontStyle == FontStyle.Null) {
				return;
			}
			font = fontStyle;
		}
		if (fontFamily == null || fontFamily == FontFamily.Null) {
			fontFamily = StyleManager.getInstance().styles.getFontFamily();
			if (fontFamily == null || fontFamily == FontFamily.Null) {
				return;
			}
			this.fontFamily = fontFamily;
		}

		// The application context is cast to NBCUApp, whose fonts object returns the Typeface for
		// this style and family pair.
		Typeface textFont = ((NBCUApp) getContext().getApplicationContext()).fonts.getFont(fontStyle, fontFamily);

		setTypeface(textFont);
	}

	public void overrideStyle(String APIStyle) {
		// Only the first style takes effect: once APIStyle is non-empty, from the attribute or an
		// earlier call, later calls are ignored.
		if (TextUtils.isEmpty(this.APIStyle)) {
			this.APIStyle = APIStyle;

			// Passing false skips StyleManager.applyStyle, so only the font fields and then the
			// typeface change here.
			overrideStyle(false);
			applyTypeface(font, fontFamily);
		}
	}

	protected void overrideStyle(boolean applyStyle) {
		Style style = StyleManager.getInstance().getStyle(APIStyle);
		// For an unknown style name, only the global text color is applied and the font fields
		// stay as they were.
		if (style == null) {
			try {
				int color = Color.parseColor(StyleManager.getInstance().styles.getTextColor());
				setTextColor(color);
			} catch (Exception e) {
			}
			return;
		}
		if (applyStyle) {
			StyleManager.getInstance().applyStyle(this, APIStyle);
		}
		// Style overriding. Don't go for the normal style
		if (style.getFontFamily() != null) {
			fontFamily = style.getFontFamily();
		}
		if (style.getFontStyle() != null) {
			font = style.getFontStyle();
		}
		if (style.getFontFamilySelected() != null) {
			handleFontWhenSelected = true;
			fontFamilySelected = style.getFontFamilySelected();
		} else {
			// Without a selected-specific value, the selected font mirrors the normal one, so a
			// swap changes only the part that does differ.
			fontFamilySelected = fontFamily;
		}
		if (style.getFontStyleSelected() != null) {
			handleFontWhenSelected = true;
			fontSelected = style.getFontStyleSelected();
		} else {
			fontSelected = font;
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (handleFontWhenSelected) {
			// Pressing inverts the look: a pressed selected view shows the normal font, and a
			// pressed unselected view shows the selected font. Releasing restores the font that
			// matches the selection.
			if (pressed && isSelected()) {
				applyTypeface(font, fontFamily);
			} else if (!pressed && isSelected()) {
				applyTypeface(fontSelected, fontFamilySelected);
			} else if (pressed && !isSelected()) {
				applyTypeface(fontSelected, fontFamilySelected);
			} else {
				applyTypeface(font, fontFamily);
			}

		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (handleFontWhenSelected) {
			if (selected) {
				applyTypeface(fontSelected, fontFamilySelected);
			} else {
				applyTypeface(font, fontFamily);
			}

		}
	}

	/**
	 * Returns handleFontWhenSelected, not isSelected().
	 */
	public final boolean getSelected() {
		return (handleFontWhenSelected);
	}

}
