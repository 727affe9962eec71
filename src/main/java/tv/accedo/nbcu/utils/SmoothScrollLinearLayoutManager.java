/*
 * Replaces LinearLayoutManager's smooth scroll with a LinearSmoothScroller that aligns the target
 * with the start edge, not the nearest edge. A row scrolled to from above then ends at the top (or
 * left), not at the bottom (or right).
 */
package tv.accedo.nbcu.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll ends with the target row at the start of the list (top
 * when vertical, left when horizontal).
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // A new scroller is made for each call. startSmoothScroll stops any smooth scroll still
        // running before this one starts.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
