/*
 * Turns named entries of a shared Styles model into Android text colours and background drawables
 * for views and the action bar. getInstance creates one manager on first use, and callers fill its
 * public styles field, which getStyle, applyStyle and applyBackgroundStyle all read. applyStyle
 * first handles text, setting all caps and a plain or state-dependent text colour with the global
 * text colour as fallback. It then sets the background from a gradient, a selected/normal colour
 * pair or a single colour, in that order of preference. applyBackgroundStyle repeats the gradient
 * and single-colour cases for an ActionBar.
 */
package tv.accedo.nbcu.config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tv.accedo.nbcu.models.assets.Gradient;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.models.assets.Styles;
import tv.accedo.nbcu.views.FontTextView;

/**
 * StyleManager - This class makes use of concrete classes in models->assets-> and apply them to customise the
 * text colours and backgrounds of views
 */
public final class StyleManager {

    /**
     * Left null until the first getInstance call creates the manager.
     */
    private static StyleManager instance;
    /**
     * Starts as an empty Styles; callers replace or fill it before any style lookup can find
     * entries.
     */
    public Styles styles = new Styles();

    /**
     * To ensure we have one single instance of this class in the whole application.
     * 
     * @return StyleManager
     */
    public static StyleManager getInstance() {

        // Creates the manager on the first call and returns that same object on every later call.
        return instance == null ? instance = new StyleManager() : instance;
    }

    /**
     * To return the image placeholder colour as a drawable.
     * 
     * @return Drawable
     */
    public final Drawable getPlaceholderDrawable() {
        try {
            // Any exception, such as one from a colour string parseColor can't read, makes this
            // return null instead of a drawable.
            return new ColorDrawable(Color.parseColor(styles.getImagePlaceholderColor()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * To get Style class instance from Styles .
     * 
     * @param styleName
     *            String
     * @return Style
     */
    public final Style getStyle(final String styleName) {

        // Returns null for an empty name, a null styles model or a null item map; otherwise the
        // map lookup decides, which is also null for an unknown name.
        if (!TextUtils.isEmpty(styleName) && this.styles != null && this.styles.getItems()
                != null) {
            return this.styles.getItems().get(styleName);
        }
        return null;
    }

    /**
     * To apply a style's text colours and background to a view.
     * 
     * @param view
     *            View
     * @param styleName
     *            String
     */
    public final void applyStyle(final View view, final String styleName) {

        // The outer catch only prints the exception, so a failure part way through leaves the view
        // with whatever was already applied.
        try {
            if (view instanceof TextView) {
                try {
                    TextView txt = (TextView) view;
                    if (txt != null) {
                        // A name found in the items uses that style's colours; any other name
                        // falls to the else branch, which applies only the global text colour.
                        if (styles == null || styles.getItems().containsKey(styleName)) {
                            Style model = styles.getItems().get(styleName);

                            // Caps are only ever turned on here, never off, so a reused TextView
                            // keeps caps from an earlier style.
                            if (model.isUppercase()) {
                                txt.setAllCaps(true);
                            }
                            // A style without its own text colour uses the global text colour from
                            // styles.
                            String textColor;
                            if (TextUtils.isEmpty(model.getTextColor())) {
                                textColor = styles.getTextColor();
                            } else {
                                textColor = model.getTextColor();
                            }

                            // Without a selected colour a single text colour is set; with one, a
                            // ColorStateList is built so the colour follows the view's state.
                            if (TextUtils.isEmpty(model.getTextColorSelected())) {
                                txt.setTextColor(Color.parseColor(textColor));

                            } else {
                                int selectedColor = Color.parseColor(model.getTextColorSelected());
                                // ColorStateList uses the first row whose states match, so pressed
                                // or selected views get the selected colour and any other
                                // unselected view gets the normal colour; for example a pressed
                                // but unselected view matches the first row.
                                ColorStateList states = new ColorStateList(new int[][]{
                                    new int[]{
                                        android.R.attr.state_pressed
                                    }, new int[]{
                                        android.R.attr.state_selected
                                    }, new int[]{
                                        -android.R.attr.state_selected
                                    }
                                }, new int[]{
                                    selectedColor,
                                    selectedColor,
                                    Color.parseColor(textColor)
                                });
                                txt.setTextColor(states);
                            }
                        } else {
                            txt.setTextColor(Color.parseColor(styles.getTextColor()));
                        }
                    }

                } catch (Exception e) {
                }
                // Runs after the inner try, so the FontTextView override happens even when colour
                // parsing above failed.
                if (view instanceof FontTextView) {
                    ((FontTextView) view).overrideStyle(styleName);
                }
            }
            // The background step runs for every view type, TextViews included, and needs the
            // style name to be present in the items.
            if (view != null && (styles == null || styles.getItems().containsKey(styleName))) {
                Style model = styles.getItems().get(styleName);

                // A gradient wins over any background colours the style also defines.
                if (model.getBackgroundGradient() != null) {
                    GradientDrawable.Orientation selectedOrientation;
                    // Maps the gradient type to a linear orientation; RADIAL and any other type
                    // get TOP_BOTTOM, and RADIAL is switched to a radial gradient below.
                    switch (model.getBackgroundGradient().getType()) {
                        case HORIZONTAL:
                            selectedOrientation = Orientation.LEFT_RIGHT;
                            break;
                        case TOP_LEFT_BOTTOM_RIGHT:
                            selectedOrientation = Orientation.TL_BR;
                            break;
                        case TOP_RIGHT_BOTTOM_LEFT:
                            selectedOrientation = Orientation.TR_BL;
                            break;
                        case RADIAL:
                        default:
                            selectedOrientation = Orientation.TOP_BOTTOM;
                            break;
                    }
                    // A start or end colour that parseColor rejects throws here and is caught by
                    // the outer catch, so the background is left unchanged.
                    GradientDrawable gd = new GradientDrawable(selectedOrientation, new int[]{
                        Color.parseColor(model.getBackgroundGradient().getStartColor()),
                        Color.parseColor(model.getBackgroundGradient().getEndColor())
                    });

                    if (model.getBackgroundGradient().getType() == Gradient.GradientType.RADIAL) {
                        // mutate() gives this drawable its own state before the gradient type, a
                        // 500-pixel radius and a centre at half the width and height are set.
                        gd.mutate();
                        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        gd.setGradientRadius(500);
                        gd.setGradientCenter(.5f, .5f);
                    }

                    view.setBackground(gd);
                } else if (!TextUtils.isEmpty(model.getBackgroundColorSelected()) && !TextUtils
                        .isEmpty(model.getBackgroundColor())) {
                    // The state list is used only when both a selected and a normal background
                    // colour are present.
                    StateListDrawable states = new StateListDrawable();
                    ColorDrawable selectedDrawable = new ColorDrawable(Color.parseColor(model
                            .getBackgroundColorSelected()));
                    ColorDrawable pressedDrawable = new ColorDrawable(Color.parseColor(model
                            .getBackgroundColorSelected()));
                    // The pressed state shows the selected colour at half its alpha, for example
                    // 255 becomes 128. setAlpha scales the colour's own alpha, so 128 halves it. A
                    // fully transparent colour is left as it is.
                    if (pressedDrawable.getAlpha() > 0) {
                        pressedDrawable.setAlpha(128);
                    }
                    ColorDrawable defaultDrawable = new ColorDrawable(Color.parseColor(model
                            .getBackgroundColor()));
                    // StateListDrawable picks the first state set that matches, so pressed comes
                    // first; a view that is both pressed and selected shows the half-alpha pressed
                    // drawable, not the selected one.
                    states.addState(new int[]{
                        android.R.attr.state_pressed
                    }, pressedDrawable);
                    states.addState(new int[]{
                        android.R.attr.state_selected
                    }, selectedDrawable);
                    // Any view that is not selected and not pressed gets the normal background
                    // colour.
                    states.addState(new int[]{
                        -android.R.attr.state_selected
                    }, defaultDrawable);

                    view.setBackground(states);
                } else if (!TextUtils.isEmpty(model.getBackgroundColor())) {

                    // The single-colour case has its own try, so a bad colour here only prints the
                    // exception.
                    try {
                        view.setBackgroundColor(Color.parseColor(model.getBackgroundColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            // Catches failures from both the text and background steps.
            e.printStackTrace();
        }
    }

    /**
     * To apply a style's background to the action bar.
     * 
     * @param actionBar
     *            ActionBar
     * @param styleName
     *            String
     */
    public final void applyBackgroundStyle(final ActionBar actionBar, final String styleName) {

        // With no action bar the call returns and nothing is changed.
        if (actionBar == null) {
            return;
        }
        // Unlike applyStyle, a name missing from the items leaves the action bar background as it
        // is.
        if (styles == null || styles.getItems().containsKey(styleName)) {
            Style model = styles.getItems().get(styleName);

            // Only gradients and a single colour are handled for the action bar; selected colours
            // in the style are not used here.
            if (model.getBackgroundGradient() != null) {
                GradientDrawable.Orientation selectedOrientation;
                switch (model.getBackgroundGradient().getType()) {
                    case HORIZONTAL:
                        selectedOrientation = Orientation.LEFT_RIGHT;
                        break;
                    case TOP_LEFT_BOTTOM_RIGHT:
                        selectedOrientation = Orientation.TL_BR;
                        break;
                    case TOP_RIGHT_BOTTOM_LEFT:
                        selectedOrientation = Orientation.TR_BL;
                        break;
                    case RADIAL:
                    default:
                        selectedOrientation = Orientation.TOP_BOTTOM;
                        break;
                }
                GradientDrawable gd = new GradientDrawable(selectedOrientation, new int[]{
                    Color.parseColor(model.getBackgroundGradient().getStartColor()),
                    Color.parseColor(model.getBackgroundGradient().getEndColor())
                });

                if (model.getBackgroundGradient().getType() == Gradient.GradientType.RADIAL) {
                    gd.mutate();
                    gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gd.setGradientRadius(500);
                    gd.setGradientCenter(.5f, .5f);
                }

                actionBar.setBackgroundDrawable(gd);
            } else if (!TextUtils.isEmpty(model.getBackgroundColor())) {

                try {
                    // A colour parseColor rejects is printed and the action bar keeps its previous
                    // background.
                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(model.getBackgroundColor())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
