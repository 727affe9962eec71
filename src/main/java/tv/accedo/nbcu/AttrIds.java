package tv.accedo.nbcu;

import com.nbcuni.ucplay.R;

/**
 * The styleable attribute arrays the custom views read by index; declared in res/values/attrs.xml.
 */
public final class AttrIds {

    public static final class Styleable {
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
        public static final int[] AspectRatioRelativeLayout = R.styleable.AspectRatioRelativeLayout;
        public static final int[] FontTextView = R.styleable.FontTextView;
        public static final int[] StyledIconTextView = R.styleable.StyledIconTextView;
        public static final int[] StyledView = R.styleable.StyledView;
        public static final int[] ThemeableMediaRouteButton = R.styleable.ThemeableMediaRouteButton;
    }
}
