/*
 * Once the first time slot view has been laid out, sizes the time filter's selector to that view's
 * width and marks the selector selected. It then unregisters itself, so it runs only once.
 */
package tv.accedo.nbcu.fragments;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ScheduleFragment fragment;

	LayoutWidthListener(ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onGlobalLayout() {
		ViewGroup.LayoutParams params = fragment.timeFilterSelector.getLayoutParams();
		params.width = fragment.timeFilter.getChildAt(0).getWidth();
		fragment.timeFilterSelector.setLayoutParams(params);
		fragment.timeFilterSelector.setSelected(true);

		fragment.timeFilter.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
