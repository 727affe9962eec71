package tv.accedo.nbcu.fragments;

import android.view.View;

/**
 * Same as SlotClickListener; attached to the existing slot views on later loads.
 */
final class TimeClickListener implements View.OnClickListener {
	final ScheduleFragment fragment;
	final int position;

	TimeClickListener(ScheduleFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		fragment.selectTimeSlot(position);
		fragment.pendingScrollIndex = position;
		fragment.contentRecyclerView.smoothScrollToPosition(fragment.scheduleAdapter.getPosition(position));
	}
}
