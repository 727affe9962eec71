/*
 * A RelativeLayout that sizes itself to a ratio when its layout sets non-zero aspectWidth and
 * aspectHeight. The ratio box is computed first and then handed back to RelativeLayout as fixed
 * specs, so the children are laid out inside it. The measurer exists only when both attributes are
 * non-zero, which is what the zero check in onMeasure relies on.
 */
package tv.accedo.nbcu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.utils.ViewAspectRatioMeasurer;

/**
 * A RelativeLayout sized to a ratio built from two integer attributes (aspectWidth and
 * aspectHeight). An mAspectRatio of 0 means default measuring.
 */
public class AspectRatioRelativeLayout extends RelativeLayout {
	float mAspectRatio;
	ViewAspectRatioMeasurer mVarm;

	public AspectRatioRelativeLayout(Context context) {
		super(context);
		init(context, null);
	}

	public AspectRatioRelativeLayout(Context context, AttributeSet attr) {
		super(context, attr);
		init(context, attr);
	}

	public AspectRatioRelativeLayout(Context context, AttributeSet attr, int defStyle) {
		// This constructor does not call init, so mAspectRatio stays 0 and measuring falls back to
		// plain RelativeLayout.
		super(context, attr, defStyle);
	}

	private void init(Context context, AttributeSet attr) {
		mAspectRatio = 0;
		if (attr != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attr, R.styleable.AspectRatioRelativeLayout, 0, 0);

			try {
				int w = a.getInt(R.styleable.AspectRatioRelativeLayout_aspectWidth, 0);
				int h = a.getInt(R.styleable.AspectRatioRelativeLayout_aspectHeight, 0);

				if (w != 0 && h != 0) {
					// Example: aspectWidth 4 and aspectHeight 3 give about 1.333.
					mAspectRatio = ((float) w) / h;
					mVarm = new ViewAspectRatioMeasurer(this.mAspectRatio);
				}
			} finally {
				// Recycling in finally releases the TypedArray even if a read throws.
				a.recycle();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mAspectRatio==0f){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mVarm.measure(widthMeasureSpec, heightMeasureSpec);

		// Passing the computed size back as EXACTLY specs makes RelativeLayout measure its
		// children within the ratio box and record exactly that size. Calling setMeasuredDimension
		// alone would leave the children unmeasured.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(mVarm.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mVarm.getMeasuredHeight(),MeasureSpec.EXACTLY));
		
		String tag = this.getClass().getSimpleName();
		int id = this.getId();
		// Ids made in code carry no package byte and name no resource.
		String idString = (id > 0 && (id >>> 24) != 0) ? getResources().getResourceEntryName(id) : "NO ID";
		String output = idString + ": " + mVarm.getMeasuredWidth() + " x " + mVarm.getMeasuredHeight();

	}

}
