// Stand-in for mediarouter-v7's MediaRouteButton (the Cast button).
package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws its remote indicator. It opens no route dialog: the user's pick there is VideoCastManager.onDeviceSelected(name).
 */
public class MediaRouteButton extends View {

    private Drawable mRemoteIndicator;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        // Default style 0, where mediarouter passes mediaRouteButtonStyle and reads the remote
        // indicator from it; here nothing draws until setRemoteIndicatorDrawable is called.
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRemoteIndicatorDrawable(Drawable d) {
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setCallback(null);
        }
        mRemoteIndicator = d;
        if (d != null) {
            d.setCallback(this);
        }
        requestLayout();
        invalidate();
    }

    // As big as the remote indicator, padding included
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (mRemoteIndicator != null) {
            width += Math.max(0, mRemoteIndicator.getIntrinsicWidth());
            height += Math.max(0, mRemoteIndicator.getIntrinsicHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            mRemoteIndicator.draw(canvas);
        }
    }
}
