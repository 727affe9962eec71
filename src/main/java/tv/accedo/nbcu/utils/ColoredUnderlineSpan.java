/*
 * Underlines a span of text in a chosen colour and thickness by calling
 * TextPaint.setUnderlineText(int, float) through reflection. If the lookup or the call throws, it
 * falls back to a plain underline.
 */
package tv.accedo.nbcu.utils;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class ColoredUnderlineSpan extends CharacterStyle implements UpdateAppearance {

    private final int mColor;
    private final float mThickness;

    public ColoredUnderlineSpan(int color, float thickness) {
        mColor = color;
        mThickness = thickness;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        try {
            TextPaint.class.getMethod("setUnderlineText", Integer.TYPE, Float.TYPE)
                    .invoke(textPaint, mColor, mThickness);
        } catch (Exception e) {
            textPaint.setUnderlineText(true);
        }
    }
}
