package tv.accedo.nbcu.player.layeredvideo;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Builds layout params for a view that should fill its current parent.
 */
public final class LayoutParamsFactory {

    /**
     * Creates {@link ViewGroup.LayoutParams} of the type used by the parent of the
     * provided view, filling that parent in both dimensions.
     *
     * @param view the view whose parent decides the type of the layout params.
     *
     * @return a {@link ViewGroup.LayoutParams} instance matching the parent's type.
     * @throws IllegalArgumentException if the parent is not a FrameLayout, RelativeLayout
     *                                  or LinearLayout.
     */
    public static ViewGroup.LayoutParams createParentLayoutParams(View view) {
        // A view inside a ViewGroup must carry that group's own LayoutParams subclass, so the
        // parent's type picks the class. A detached view has a null parent and reaches the
        // exception below.
        ViewParent parent = view.getParent();
        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Any other parent type, or no parent at all, is rejected instead of being given
            // generic params.
            throw new IllegalArgumentException(
                    "The PARENT of a FrameLayout container used by the GoogleMediaFramework must "
                    + "be a LinearLayout, FrameLayout, or RelativeLayout. Please ensure that the "
                    + "container is inside one of these three supported view groups.");
        }
    }
}
