/*
 * Each listener is bound to one slot position at creation. On click it selects that slot, records
 * it as the pending scroll target, then smooth-scrolls the content list to the adapter position
 * that getPosition maps the slot to.
 */
package tv.accedo.nbcu.fragments;

import android.view.View;

/**
 * Slot tap: highlights at once, then scrolls. pendingScrollIndex keeps the highlight fixed until
 * the list reaches the slot.
 */
final class SlotClickListener implements View.OnClickListener {
	final ScheduleFragment fragment;
	final int position;

	SlotClickListener(ScheduleFragment fragment, int position) {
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
