/*
 * An ImageView that sizes itself to a ratio when its layout sets non-zero aspectWidth and
 * aspectHeight. init reads those attributes once, at construction, and builds the measurer only
 * when both are non-zero. A non-zero mAspectRatio is therefore what guarantees that mVarm exists
 * when onMeasure uses it.
 */
package tv.accedo.nbcu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.utils.ViewAspectRatioMeasurer;

/**
 * An ImageView sized to a ratio built from two integer attributes (aspectWidth and
 * aspectHeight). An mAspectRatio of 0 means default ImageView measuring.
 */
public class AspectRatioImageView extends ImageView {
	float mAspectRatio;
	ViewAspectRatioMeasurer mVarm;

	public AspectRatioImageView(Context context) {
		super(context);
		init(context, null);
	}

	public AspectRatioImageView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context, attr);
	}

	public AspectRatioImageView(Context context, AttributeSet attr, int defStyle) {
		// This constructor does not call init, so mAspectRatio stays 0 and the view measures like
		// a plain ImageView.
		super(context, attr, defStyle);
	}

	private void init(Context context, AttributeSet attr) {
		mAspectRatio = 0;
		if (attr != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attr, R.styleable.AspectRatioImageView, 0, 0);

			try {
				int w = a.getInt(R.styleable.AspectRatioImageView_aspectWidth, 0);
				int h = a.getInt(R.styleable.AspectRatioImageView_aspectHeight, 0);

				if (w != 0 && h != 0) {
					// The float cast keeps the fraction: 16 and 9 give about 1.777, where integer
					// division would give 1.
					mAspectRatio = ((float) w) / h;
					mVarm = new ViewAspectRatioMeasurer(this.mAspectRatio);
				}
			} finally {
				// Recycling in finally releases the TypedArray even if reading an attribute
				// throws.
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

		// The measurer has already bounded the pair by both specs, so the pair is set directly and
		// ImageView's own measuring is skipped.
		setMeasuredDimension(mVarm.getMeasuredWidth(), mVarm.getMeasuredHeight());
		if (!isInEditMode()) {
			String tag = this.getClass().getSimpleName();
			int id = this.getId();
			// Ids made in code carry no package byte and name no resource.
			String idString = (id > 0 && (id >>> 24) != 0) ? getResources().getResourceEntryName(id) : "NO ID";
			String output = idString + ": " + mVarm.getMeasuredWidth() + " x " + mVarm.getMeasuredHeight();

		}
	}

}
