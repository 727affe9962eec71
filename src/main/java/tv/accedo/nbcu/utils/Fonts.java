/*
 * Loads the styled typefaces of twelve font families from the app's assets at construction, and
 * hands them out by family and style. The constructor builds one inner Font per family with a
 * file-name prefix and a default style, and initTypefaces stores a Typeface, or null, for each
 * style file found in the assets fonts folder. getFont maps a FontFamily to its Font, asks for the
 * style, and falls back to the default style when that file was absent. CustomTypefaceSpan applies
 * such a Typeface to a text range, faking any bold or italic the typeface lacks.
 */
package tv.accedo.nbcu.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.google.api.client.util.NullValue;
import com.google.api.client.util.Value;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class Fonts {

    public enum FontStyle {
        @Value("thin") THIN,
        @Value("thin-italic") THIN_ITALIC,
        @Value("light") LIGHT,
        @Value("light-italic") LIGHT_ITALIC,
        @Value("book") BOOK,
        @Value("book-italic") BOOK_ITALIC,
        @Value("regular") REGULAR,
        @Value("regular-italic") REGULAR_ITALIC,
        @Value("italic") ITALIC,
        @Value("medium") MEDIUM,
        @Value("medium-italic") MEDIUM_ITALIC,
        @Value("semibold") SEMIBOLD,
        @Value("semibold-italic") SEMIBOLD_ITALIC,
        @Value("bold") BOLD,
        @Value("bold-italic") BOLD_ITALIC,
        @Value("black") BLACK,
        @Value("black-italic") BLACK_ITALIC,
        @NullValue Null
    }

    /**
     * Each non-Null constant has a matching Font field and a case in getFont. Null matches no case
     * and so gets the SyFy font.
     */
    public enum FontFamily {
        @Value("boxed") BOXED,
        @Value("syfy") SYFY,
        @Value("tungsten") TUNGSTEN,
        @Value("uni-breuer-condensed") UNI_BREUER_CONDENSED,
        @Value("uni-effra") UNI_EFFRA,
        @Value("montserrat") MONTSERRAT,
        @Value("montserrat-alternates") MONTSERRAT_ALTERNATES,
        @Value("uni-objektiv") UNI_OBJEKTIV,
        @Value("museo") MUSEO,
        @Value("cinetype") GT_CINETYPE_SYFY,
        @Value("syfyhero") SYFY_HERO,
        @Value("syfysidekick") SYFY_SIDEKICK,
        @NullValue Null
    }

    /**
     * Folder under assets that initTypefaces lists and prepends to each file name.
     */
    private static final String ASSET_FONT_FOLDER = "fonts";


    private Font Boxed;
    private Font SyFy;
    private Font Tungsten;
    private Font UniBreuerCondensed;
    private Font UniEffra;
    private Font Montserrat;
    private Font MontserratAlternates;
    private Font UniObjektiv;
    private Font Museo;
    private Font GTCinetypeSyfy;
    private Font SyFyHero;
    private Font SyFySidekick;

    /**
     * Each prefix is joined to style suffixes to form file names, so "Museo-" gives
     * fonts/Museo-Light.otf. The default style is returned when a requested style is missing, so
     * if its own file is absent, getFont yields null.
     */
    public Fonts(Context context) {

        Boxed = new Font("Boxed-", FontStyle.BOOK);
        initTypefaces(context, Boxed);

        SyFy = new Font("Syfy-", FontStyle.REGULAR);
        initTypefaces(context, SyFy);

        Tungsten = new Font("Tungsten-", FontStyle.SEMIBOLD);
        initTypefaces(context, Tungsten);

        UniBreuerCondensed= new Font("UNIBreuerCondensed-", FontStyle.REGULAR);
        initTypefaces(context, UniBreuerCondensed);

        UniEffra= new Font("UniEffra_Std_", FontStyle.REGULAR);
        initTypefaces(context, UniEffra);

        Montserrat= new Font("Montserrat-", FontStyle.REGULAR);
        initTypefaces(context, Montserrat);

        MontserratAlternates= new Font("MontserratAlternates-", FontStyle.REGULAR);
        initTypefaces(context, MontserratAlternates);

        UniObjektiv= new Font("UniObjektiv-", FontStyle.REGULAR_ITALIC);
        initTypefaces(context, UniObjektiv);

        Museo= new Font("Museo-", FontStyle.LIGHT);
        initTypefaces(context, Museo);

        GTCinetypeSyfy= new Font("GT-Cinetype-Syfy-", FontStyle.REGULAR);
        initTypefaces(context, GTCinetypeSyfy);

        SyFyHero = new Font("SYFY_Hero-", FontStyle.REGULAR);
        initTypefaces(context, SyFyHero);

        SyFySidekick= new Font("SYFY_Sidekick-", FontStyle.REGULAR);
        initTypefaces(context, SyFySidekick);

    }

    public Typeface getFont(FontStyle style, FontFamily family) {

        // SyFy is the result for FontFamily.Null and any family without a case. A null family
        // throws NullPointerException at the switch, as Java enum switches do.
        Font selectedFont = SyFy;

        switch (family) {
            case BOXED:
                selectedFont = Boxed;
                break;

            case SYFY:
                selectedFont = SyFy;
                break;

            case TUNGSTEN:
                selectedFont = Tungsten;
                break;

            case UNI_BREUER_CONDENSED:
                selectedFont = UniBreuerCondensed;
                break;

            case UNI_EFFRA:
                selectedFont = UniEffra;
                break;

            case MONTSERRAT:
                selectedFont = Montserrat;
                break;

            case MONTSERRAT_ALTERNATES:
                selectedFont = MontserratAlternates;
                break;

            case UNI_OBJEKTIV:
                selectedFont = UniObjektiv;
                break;

            case MUSEO:
                selectedFont = Museo;
                break;

            case GT_CINETYPE_SYFY:
                selectedFont = GTCinetypeSyfy;
                break;

            case SYFY_HERO:
                selectedFont = SyFyHero;
                break;

            case SYFY_SIDEKICK:
                selectedFont = SyFySidekick;
                break;
        }
        Typeface tf = selectedFont.getStyled(style);
        // Falls back in two steps, first the requested style, then the family default. For
        // example, BOXED with BOLD_ITALIC and no Boxed-BoldItalic file returns the Boxed-Book
        // typeface. If the default file is also missing, null is returned.
        return tf == null ? selectedFont.getStyled(selectedFont.defaultStyle) : tf;
    }

    /**
     * Holds one family's typefaces, one field per style. A field is null when its file was not in
     * assets, except Bold, which takes Regular instead. initTypefaces fills these fields in place.
     */
    private class Font {
        FontStyle defaultStyle;
        String namePrefix;
        Typeface Thin;
        Typeface ThinItalic;
        Typeface Light;
        Typeface LightItalic;
        Typeface Book;
        Typeface BookItalic;
        Typeface Regular;
        Typeface RegularItalic;
        Typeface Medium;
        Typeface MediumItalic;
        Typeface Semibold;
        Typeface SemiboldItalic;
        Typeface Bold;
        Typeface BoldItalic;
        Typeface Black;
        Typeface BlackItalic;

        public Font(String namePrefix, FontStyle defaultStyle) {
            this.namePrefix = namePrefix;
            this.defaultStyle = defaultStyle;
        }

        /**
         * Null reaches the default branch and returns null, which getFont then replaces with the
         * default style.
         */
        public Typeface getStyled(FontStyle style) {
            switch (style) {
                case THIN:
                    return this.Thin;
                case THIN_ITALIC:
                    return this.ThinItalic;
                case LIGHT:
                    return this.Light;
                case LIGHT_ITALIC:
                    return this.LightItalic;
                case BOOK:
                    return this.Book;
                case BOOK_ITALIC:
                    return this.BookItalic;
                case REGULAR:
                    return this.Regular;
                case REGULAR_ITALIC:
                    return this.RegularItalic;
                case ITALIC:
                    return this.RegularItalic;
                case MEDIUM:
                    return this.Medium;
                case MEDIUM_ITALIC:
                    return this.MediumItalic;
                case SEMIBOLD:
                    return this.Semibold;
                case SEMIBOLD_ITALIC:
                    return this.SemiboldItalic;
                case BOLD:
                    return this.Bold;
                case BOLD_ITALIC:
                    return this.BoldItalic;
                case BLACK:
                    return this.Black;
                case BLACK_ITALIC:
                    return this.BlackItalic;
                default:
                    return null;
            }
        }
    }

    /**
     * Applies the typeface for both drawing and measuring, so measured widths match what is drawn.
     * The family string goes to TypefaceSpan, but these overrides set the given Typeface instead.
     */
    public static class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface newType;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        /**
         * Any style bit the paint's current typeface has but tf lacks is faked. For example, old
         * BOLD_ITALIC (3) with tf BOLD (1) gives fake = 3 & ~1 = 2, so only italic is faked. tf
         * must be non-null, because its style is read.
         */
        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = Typeface.NORMAL;
            } else {
                oldStyle = old.getStyle();
            }

            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A negative x skew slants the glyphs forward, standing in for a real italic face.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }

    /**
     * Fills every style field of font and throws for a null context. The folder is listed once and
     * each name is checked against that list, so a missing file gives null rather than a failed
     * createFromAsset.
     */
    private void initTypefaces(Context context, Font font) {
        if(context == null)
            throw new NullPointerException("Context can not be null on Fonts initTypefaces");

        try {
            String fid;
            AssetManager am = context.getAssets();
            List<String> af = Arrays.asList(am.list(ASSET_FONT_FOLDER));
            // fid is the full asset path, such as fonts/Boxed-Thin.otf. The contains check uses
            // the bare name because am.list returns names relative to the folder.
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "Thin.otf";
            font.Thin = af.contains(font.namePrefix + "Thin.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "ThinItalic.otf";
            font.ThinItalic = af.contains(font.namePrefix + "ThinItalic.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "Light.otf";
            font.Light = af.contains(font.namePrefix + "Light.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "LightItalic.otf";
            font.LightItalic = af.contains(font.namePrefix + "LightItalic.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "Book.otf";
            font.Book = af.contains(font.namePrefix + "Book.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "BookItalic.otf";
            font.BookItalic = af.contains(font.namePrefix + "BookItalic.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "Regular.otf";
            font.Regular = af.contains(font.namePrefix + "Regular.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "RegularItalic.otf";
            // RegularItalic and BoldItalic try .otf first, then .ttf; every other style is .otf
            // only.
            font.RegularItalic = af.contains(font.namePrefix + "RegularItalic.otf") ? Typeface.createFromAsset(am, fid) : af.contains(font.namePrefix + "RegularItalic.ttf") ? Typeface.createFromAsset(am, ASSET_FONT_FOLDER + File.separator + font.namePrefix + "RegularItalic.ttf") : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "Medium.otf";
            font.Medium = af.contains(font.namePrefix + "Medium.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "MediumItalic.otf";
            font.MediumItalic = af.contains(font.namePrefix + "MediumItalic.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "Semibold.otf";
            font.Semibold = af.contains(font.namePrefix + "Semibold.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "SemiboldItalic.otf";
            font.SemiboldItalic = af.contains(font.namePrefix + "SemiboldItalic.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "Bold.otf";
            // A missing bold file falls back to Regular, which works only because Regular is
            // assigned earlier in this method. If Regular is null, Bold stays null.
            font.Bold = af.contains(font.namePrefix + "Bold.otf") ? Typeface.createFromAsset(am, fid) : font.Regular;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "BoldItalic.otf";
            font.BoldItalic = af.contains(font.namePrefix + "BoldItalic.otf") ? Typeface.createFromAsset(am, fid) : af.contains(font.namePrefix + "BoldItalic.ttf") ? Typeface.createFromAsset(am, ASSET_FONT_FOLDER + File.separator + font.namePrefix + "BoldItalic.ttf") : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "Black.otf";
            font.Black = af.contains(font.namePrefix + "Black.otf") ? Typeface.createFromAsset(am, fid) : null;
            fid = ASSET_FONT_FOLDER +File.separator + font.namePrefix + "BlackItalic.otf";
            font.BlackItalic = af.contains(font.namePrefix + "BlackItalic.otf") ? Typeface.createFromAsset(am, fid) : null;

        } catch (IOException e1) {
            // Only am.list declares IOException here, so on that failure no style is loaded and
            // getFont returns null for this family.
            e1.printStackTrace();
        }
    }
}
