/*
 * Pins a descendant tagged "sticky" to the top edge once it has scrolled past, and passes scroll
 * deltas to registered callbacks. Each layout rescans the first child's tree for tagged views, and
 * each layout and scroll reruns the selection. The selection picks the view to pin, computes a
 * push-up offset from the next sticky view below it, and fires start and stop callbacks only when
 * the pinned view changes. dispatchDraw then draws the pinned view again over the normal content
 * at the scroll position, shifted by that offset. All positions are measured in the first child's
 * coordinates, so the scan must run before the selection.
 */
package tv.accedo.nbcu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A ScrollView that reports its scroll changes to callbacks and pins a descendant tagged "sticky"
 * to its top once that view has scrolled past it, reporting when the view starts and stops
 * sticking.
 */
public class ObservableStickyScrollView extends ScrollView {

	/**
	 * Called synchronously in the order the receivers were added; onScrollChanged gets deltas, so
	 * scrolling from y 100 to y 140 gives dy 40.
	 */
	public interface Callbacks {
		void onScrollChanged(int dx, int dy);

		void onStartStickingView(View view);

		void onStopStickingCurrentlyStickingView(View view);
	}

	/**
	 * Matched with equals against getTag, so only a String tag of exactly this value marks a view.
	 */
	private static final String STICKY_TAG = "sticky";

	/**
	 * Never removed from, and duplicates are kept, so adding the same receiver twice makes it fire
	 * twice.
	 */
	private final ArrayList<Callbacks> callbacks = new ArrayList<>();
	/**
	 * Rebuilt on every layout in depth-first tree order.
	 */
	private final ArrayList<View> stickyViews = new ArrayList<>();
	/**
	 * Null while nothing is pinned.
	 */
	private View currentlyStickingView;
	/**
	 * Zero or negative: how far above the padded top the pinned view is drawn while the next
	 * sticky view pushes it out.
	 */
	private int stickyViewTopOffset;

	public ObservableStickyScrollView(Context context) {
		super(context);
	}

	public ObservableStickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableStickyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addCallbacks(Callbacks callback) {
		callbacks.add(callback);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Cleared first because the tree and positions may have changed; only the first child is
		// searched, as a ScrollView holds one child.
		stickyViews.clear();
		if (getChildCount() > 0) {
			findStickyViews(getChildAt(0));
		}
		// Reselects after layout so the pinned view follows new positions without waiting for a
		// scroll.
		doTheStickyThing();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Selection runs before the callbacks, so start and stop notices for this scroll arrive
		// before its onScrollChanged.
		doTheStickyThing();
		for (Callbacks callback : callbacks) {
			callback.onScrollChanged(l - oldl, t - oldt);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The pinned view is drawn after the children so it covers them; the view itself stays in
		// its own place in the layout.
		super.dispatchDraw(canvas);
		if (currentlyStickingView != null) {
			canvas.save();
			// getScrollY is added because the canvas is in content coordinates: scrollY 300,
			// offset -20 and padding 8 draw the view at content y 288, 20 px above the padded top
			// at 308.
			canvas.translate(getPaddingLeft() + leftInChild(currentlyStickingView), getScrollY() + stickyViewTopOffset + getPaddingTop());
			currentlyStickingView.draw(canvas);
			canvas.restore();
		}
	}

	private void findStickyViews(View view) {
		// A tagged group is collected whole, and tagged views nested inside it are not collected.
		if (STICKY_TAG.equals(view.getTag())) {
			stickyViews.add(view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findStickyViews(group.getChildAt(i));
			}
		}
	}

	private void doTheStickyThing() {
		View viewThatShouldStick = null;
		View approachingView = null;
		for (View view : stickyViews) {
			// Distance below the padded top edge, zero or negative once reached: top 500 in the
			// child, scrollY 480 and padding 10 give 10, so that view is still approaching.
			int viewTop = topInChild(view) - getScrollY() - getPaddingTop();
			if (viewTop <= 0) {
				// Among views that have passed, the one closest to zero wins, which is the lowest
				// of them.
				if (viewThatShouldStick == null || viewTop > topInChild(viewThatShouldStick) - getScrollY() - getPaddingTop()) {
					viewThatShouldStick = view;
				}
			} else if (approachingView == null || viewTop < topInChild(approachingView) - getScrollY() - getPaddingTop()) {
				// Among views still below the edge, the nearest one is kept to push the pinned
				// one.
				approachingView = view;
			}
		}
		// With a pinned view 60 px high and the next sticky view 40 px below the edge, the offset
		// is min(0, 40 - 60) = -20, so it is drawn 20 px up; at 60 px or more the offset is 0.
		if (viewThatShouldStick != null) {
			// A following sticky view pushes the pinned one up as it arrives.
			stickyViewTopOffset = approachingView == null ? 0 : Math.min(0, topInChild(approachingView) - getScrollY() - getPaddingTop() - viewThatShouldStick.getHeight());
			// The old view is stopped before the new one starts, and nothing fires while the same
			// view stays pinned.
			if (viewThatShouldStick != currentlyStickingView) {
				if (currentlyStickingView != null) {
					stopStickingCurrentlyStickingView();
				}
				startStickingView(viewThatShouldStick);
			}
		} else if (currentlyStickingView != null) {
			// No sticky view has reached the edge, as when scrolled back to the top, so the pinned
			// one is released.
			stopStickingCurrentlyStickingView();
		}
	}

	private void startStickingView(View view) {
		currentlyStickingView = view;
		for (Callbacks callback : callbacks) {
			callback.onStartStickingView(view);
		}
		// Makes dispatchDraw run again so the overlay appears.
		invalidate();
	}

	private void stopStickingCurrentlyStickingView() {
		// Kept first because the field is cleared before the callbacks receive the view.
		View view = currentlyStickingView;
		currentlyStickingView = null;
		for (Callbacks callback : callbacks) {
			callback.onStopStickingCurrentlyStickingView(view);
		}
		invalidate();
	}

	/**
	 * Adds getTop up the parent chain until it reaches the first child or this view, giving the
	 * top in the first child's coordinates: a view at 20 inside a row at 300 gives 320. It stops
	 * at a parent that is not a View.
	 */
	private int topInChild(View view) {
		int top = view.getTop();
		while (view.getParent() != getChildAt(0) && view.getParent() != this && view.getParent() instanceof View) {
			view = (View) view.getParent();
			top += view.getTop();
		}
		return top;
	}

	/**
	 * The same walk as topInChild for the horizontal position dispatchDraw uses.
	 */
	private int leftInChild(View view) {
		int left = view.getLeft();
		while (view.getParent() != getChildAt(0) && view.getParent() != this && view.getParent() instanceof View) {
			view = (View) view.getParent();
			left += view.getLeft();
		}
		return left;
	}
}
