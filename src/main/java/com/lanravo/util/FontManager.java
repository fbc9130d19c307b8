package com.lanravo.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.v4.util.SimpleArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.lanravo.R;

/**
 * Singleton, so your typefaces are not loaded multiple times.
 *
 * USAGE:
 * <ol>
 *   <li>Set <code>Context</code> and <code>defaultFilename</code>.<br/>
 *   <code>FontManager.instance(context, "fonts/font.otf");</code></li>
 *   <li>Set <code>TextView</code>'s <code>Spannable</code>.<br/>
 *   <code>view.setText(FontManager.instance(context).span(value));</code>
 * </ol>
 *
 * Register fonts with a default filename.<br/>
 * Names not found as given are also looked up under the "fonts/" prefix.
 */
public class FontManager {
    /**
     * Keyed by the name the caller passed. Failed loads are stored as null, so a missing font is
     * looked up only once.
     */
    private SimpleArrayMap<String, Typeface> fonts = new SimpleArrayMap<>();

    private static FontManager sInstance;
    private AssetManager assets;
    private String defaultFilename;

    public static final String Z_SYMBOL_CODE = "\uD83C\uDD69";

    private FontManager() {
    }

    /**
     * Sets the singleton instance with specified <code>Context</code>
     *
     * @param context Supports any <code>Context</code>, however, Application works better as a
     *                rule of thumb; ie. <code>getApplicationContext()</code>.
     * @param defaultFilename Name of the asset be the default typeface.
     */
    public static FontManager instance(Context context, String defaultFilename) {
        // Only the first call sets the AssetManager. Contexts passed in later calls are ignored.
        if (sInstance == null) {
            sInstance = new FontManager();
            sInstance.assets = context.getAssets();
        }
        // A null name leaves the current default unchanged.
        if (defaultFilename != null) {
            sInstance.setDefault(defaultFilename);
        }
        return sInstance;
    }

    public static FontManager instance(Context context) {
        return instance(context, null);
    }

    /**
     * Set the default typeface for the singleton.
     *
     * @param filename Name of the asset be the default typeface.
     */
    public void setDefault(String filename) {
        // The default changes only if the font actually loads. Otherwise the previous default
        // stays.
        if (filename != null && getFont(filename) != null) {
            defaultFilename = filename;
        }
    }

    /**
     * Provides the <code>Typeface</code>'s name for the singleton's default typeface.
     *
     * @return The name of the asset for the default typeface.
     */
    public String getDefaultFontName() {
        return defaultFilename;
    }

    /**
     * Provides a <code>Typeface</code> for the singleton's default typeface.
     *
     * @return The default typeface.
     */
    public Typeface getDefaultFont() {
        return getFont(defaultFilename);
    }

    /**
     * Provides a <code>Typeface</code>.
     *
     * @param filename Name of the asset to build <code>Typeface</code> from.
     *
     * @return The typeface for the asset, or null if it could not be loaded.
     */
    public Typeface getFont(String filename) {
        // Uses containsKey rather than a null check, because failed loads are cached as null and
        // must still count as cached.
        if (fonts.containsKey(filename)) {
            return fonts.get(filename);
        }

        Typeface type = fetchFont(filename);

        if (type == null){
            // "x.otf" is retried as "fonts/x.otf". Either result is stored under the name as
            // given.
            type = fetchFont("fonts/" + filename);
        }

        fonts.put(filename, type);

        return type;
    }

    private Typeface fetchFont(String filename) {
        Typeface type = null;
        try {
            type = Typeface.createFromAsset(assets, filename);
        } catch (RuntimeException e) {
            // A load failure is logged and turned into null instead of propagating.
            ContraUtils.log(getClass().getSimpleName(), "e", String.format("Could not find font at '%s'", filename));
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Applies an updated <code>Spannable</code> with a different gradient.<br/>
     * <br/>
     * This is a convenience function to use the default gradients.
     *
     * @param ctx Context for referencing the resources.
     * @param string The core string to updates.
     *
     * @return The resulting Spannable.
     *
     * @see GradientSpan#GradientSpan(int[], float)
     * @see #gradientResourceSpan(Context, CharSequence, int, int)
     */
    public static Spannable cashSpan(Context ctx, CharSequence string) {
        return gradientResourceSpan(ctx, string,
                R.color.cash_top,
                R.color.cash_bottom);
    }

    /**
     * Applies an updated <code>Spannable</code> with a different gradient.<br/>
     * <br/>
     * This is a convenience function to use the default gradients.
     *
     * @param ctx Context for referencing the resources.
     * @param string The core string to updates.
     *
     * @return The resulting Spannable.
     *
     * @see GradientSpan#GradientSpan(int[], float)
     * @see #gradientResourceSpan(Context, CharSequence, int, int)
     */
    public static Spannable zSpan(Context ctx, CharSequence string) {
        return gradientResourceSpan(ctx, string,
                R.color.z_top,
                R.color.z_bottom);
    }

    /**
     * Applies an updated <code>Spannable</code> with a different gradient.<br/>
     * <br/>
     * This is a convenience function to use the default gradients.
     *
     * @param ctx Context for referencing the resources.
     * @param string The core string to updates.
     *
     * @return The resulting Spannable.
     *
     * @see GradientSpan#GradientSpan(int[], float)
     * @see #gradientResourceSpan(Context, CharSequence, int, int)
     */
    public static Spannable ticketzSpan(Context ctx, CharSequence string) {
        return gradientResourceSpan(ctx, string,
                R.color.ticketz_top,
                R.color.ticketz_bottom);
    }

    /**
     * Applies an updated <code>Spannable</code> with a different gradient.<br/>
     * <br/>
     * This is a convenience function to use the specified resources for colors.
     *
     * @param ctx Context for referencing the resources.
     * @param string The core string to updates.
     * @param start Starting gradient color resource.
     * @param end Ending gradient color resource.
     *
     * @return The resulting Spannable.
     *
     * @see #gradientResourceSpan(Context, CharSequence, int)
     */
    public static Spannable gradientResourceSpan(Context ctx, CharSequence string,
                                                 @ColorRes int start, @ColorRes int end) {
        int[] colors = {
                ctx.getResources().getColor(start),
                ctx.getResources().getColor(end),
        };
        // Angle 0 makes GradientSpan run the gradient straight down the font height, from start at
        // the top to end at the bottom.
        return gradientSpan(string, colors, 0);
    }

    /**
     * Applies an updated <code>Spannable</code> with a different gradient.<br/>
     * <br/>
     * This is a convenience function to use the specified resources for colors.
     *
     * @param ctx Context for referencing the resources.
     * @param string The core string to updates.
     * @param colors Color resources. At least two colors are required for a gradient. Gradient
     *               points are evenly distributed along the line.
     *
     * @return The resulting Spannable.
     *
     * @see #gradientSpan(CharSequence, int[], float)
     */
    public static Spannable gradientResourceSpan(Context ctx, CharSequence string,
                                                 @ArrayRes int colors) {
        int[] c = ctx.getResources().getIntArray(colors);
        return gradientSpan(string, c, 0);
    }

    /**
     * Applies an updated <code>Spannable</code> with a different gradient.
     *
     * @param string The core string to updates.
     * @param colors Actual color values. At least two colors are required for a gradient. Gradient
     *               points are evenly distributed along the line.
     * @param angle Initial angle for the gradient.
     *
     * @return The resulting Spannable.
     *
     * @see GradientSpan#GradientSpan(int[], float)
     */
    public static Spannable gradientSpan(CharSequence string, int[] colors, float angle) {
        SpannableStringBuilder buss = new SpannableStringBuilder(string);
        // The span covers the whole string. An empty string gets a zero-length span.
        buss.setSpan(new GradientSpan(colors, angle), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return buss;
    }

    /**
     * Applies an updated <code>Spannable</code> with a foreground color.
     *
     * @param string The core string to updates.
     * @param color The color to set foreground.
     *
     * @return The resulting Spannable.
     *
     * @see ForegroundColorSpan#ForegroundColorSpan(int)
     */
    public static Spannable colorSpan(CharSequence string, int color) {
        SpannableStringBuilder buss = new SpannableStringBuilder(string);
        buss.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return buss;
    }

    /**
     * Constructs a <code>Spannable.</code>
     *
     * @param string The string value to apply the <code>Spannable</code> to.
     *
     * @return The constructed Spannable.
     *
     * @see #span(CharSequence, String)
     */
    public Spannable span(CharSequence string) {
        return span(string, defaultFilename);
    }

    /**
     * Constructs a <code>Spannable.</code> with the typeface of the given asset.
     *
     * @param string The string value to apply the <code>Spannable</code> to.
     * @param filename Name of the asset to take the typeface from.
     *
     * @return The constructed Spannable.
     */
    public Spannable span(CharSequence string, String filename) {
        Typeface typeface = getFont(filename);
        SpannableStringBuilder str = new SpannableStringBuilder(string);
        if (typeface != null) {
            // If no typeface loaded, the text comes back unstyled instead of failing.
            str.setSpan(new AssetTypefaceSpan(typeface), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    /**
     * Helper for changing the first ASCII z to the emoji z
     *
     * @param baseString The string to replace the letter z with an emoji z.
     *
     * @return The constructed SpannableStringBuilder with emoji z, or null if no z is found
     *         after the first character.
     */
    public SpannableStringBuilder changeZStringToZSymbol(String baseString){
        SpannableStringBuilder changedString = null;
        // Matches 'z' or 'Z'. A z at index 0 is never replaced; the search starts after it.
        int spanStartIndex = baseString.toLowerCase().indexOf("z", 1);
        if (spanStartIndex > 0){
            changedString = new SpannableStringBuilder(baseString);
            SpannableStringBuilder spannableStringBuilder = changedString;
            // The symbol typeface is applied to the z's position before the character is swapped.
            spannableStringBuilder.setSpan(new AssetTypefaceSpan(this.getFont("fonts/symbola.otf")), spanStartIndex, spanStartIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Z_SYMBOL_CODE is a surrogate pair, two chars long, so the text grows by one char
            // from this index on.
            spannableStringBuilder.replace(spanStartIndex, spanStartIndex + 1, Z_SYMBOL_CODE);
        }
        return changedString;
    }

    /**
     * Extended version of <code>TypefaceSpan</code> that adds a parameter to pass in the Typeface.
     */
    public static class AssetTypefaceSpan extends TypefaceSpan {
        private final Typeface newType;

        public AssetTypefaceSpan(Typeface type) {
            // The family name given to the superclass plays no part in drawing, since both update
            // methods apply newType directly.
            super("");
            newType = type;
        }

        /** Returns the typeface to set. */
        @Override
        public Typeface getTypeface () {
            return newType;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // Applying the typeface when measuring as well as when drawing keeps measured widths
            // in step with the drawn glyphs.
            applyTypeFace(paint, newType);
        }

        static void applyTypeFace(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            // A paint without a typeface counts as style 0, which is normal.
            int style = old == null ? 0 : old.getStyle();

            // Styles the paint asks for but tf lacks are simulated: fake bold, and a -0.25 skew
            // for italic. These flags are only ever set here, never cleared.
            int fake = style & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }
}
