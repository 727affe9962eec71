/*
 * Picasso transformation that darkens each loaded image with a vertical gradient. The gradient
 * colours come from the style configuration's image overlay gradient and are parsed once, in the
 * constructor. If either colour fails to parse, transform returns images unchanged.
 */
package tv.accedo.nbcu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.Gradient;

public class OverlayGradientTransformation implements Transformation {

    int startColor;
    int endColor;
    boolean colorsParsed;

    public OverlayGradientTransformation() {

        Gradient gradient = StyleManager.getInstance().styles.getImageOverlayGradient();

        try {
            startColor = Color.parseColor(gradient.getStartColor());
            endColor = Color.parseColor(gradient.getEndColor());
            colorsParsed = true;

        } catch (Exception e) {
            e.printStackTrace();
            // colorsParsed stays false when a colour couldn't be parsed; transform then returns
            // the image untouched.
        }
    }

    /**
     * Paints a new bitmap of the same size and config with a shader that combines the image and
     * the gradient. It then recycles the source, as Picasso expects when a transformation returns
     * a different bitmap.
     */
    @Override public Bitmap transform(Bitmap source) {

        if(!colorsParsed){
            return source;
        }

        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig());
        ComposeShader shader = _getOverlayShader(source);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        canvas.drawPaint(paint);
        source.recycle();
        return result;
    }

    private ComposeShader _getOverlayShader(Bitmap source) {
        BitmapShader bs = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        LinearGradient ls = _getLinearGradient(source);
        // For opaque pixels, DARKEN keeps the darker of image and gradient in each channel, so the
        // overlay only darkens.
        return new ComposeShader(bs, ls, PorterDuff.Mode.DARKEN);
    }

    private LinearGradient _getLinearGradient(Bitmap source) {
        int height = source.getHeight();
        // Runs from startColor at the top to endColor at the bottom over exactly the image height,
        // so the MIRROR repeat never shows inside the bitmap.
        return new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.MIRROR);
    }

    /**
     * Picasso includes this string in the cache key of the transformed image.
     */
    @Override public String key() {
        return "overlaygradient";
    }
}
