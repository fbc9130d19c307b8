/*
 * Serves the app's theme values through static getters that take their data from
 * ReactStyleManagerModule. Colors are fetched by a fixed string key through getColorForConstant.
 * Corner radii, border widths, enums and currency strings are read from named sections of the
 * nested map that getStyleValues returns. Opacity comes from getOpacityByKey, and fonts, font
 * sizes, gradients and images are forwarded to ThemeFontManager, ThemeGradientManager and
 * ThemeImageManager. The class keeps no state beyond its constants, so each call reads the module
 * again and reflects whatever it holds at that moment.
 */
package com.lanravo.util.themeStyleManager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.lanravo.react.modules.ReactStyleManagerModule;

import java.util.Map;

/**
 * Wrapper around ReactStyleManagerModule
 */
public class ThemeStyleManager {
    /**
     * Keys of the top-level map returned by getStyleValues: the corner radius and border width
     * getters use this one, the enum getters use ENUMS and the currency getters use
     * CURRENCY_VALUES.
     */
    private final static String SHEET_STYLES = "sheetStyles";
    private final static String ENUMS = "enums";
    private final static String CURRENCY_VALUES = "currencyValues";

    /**
     * A fixed radius of 10, of the same float type the corner radius getters return, but not read
     * from the style values.
     */
    public final static float DEFAULT_CORNER_RADIUS = 10;

    /* Colors */
    public static int getViewPrimaryColor() { return ReactStyleManagerModule.getColorForConstant("viewPrimaryColor"); }
    /**
     * Each color getter passes one constant key to getColorForConstant and returns the int
     * unchanged; the key is usually the method name without "get" and with a lower-case first
     * letter.
     */
    public static int getViewSecondaryColor() { return ReactStyleManagerModule.getColorForConstant("viewSecondaryColor"); }
    public static int getViewTertiaryColor() { return ReactStyleManagerModule.getColorForConstant("viewTertiaryColor"); }
    public static int getViewHighlightColor() { return ReactStyleManagerModule.getColorForConstant("viewHighlightColor"); }
    public static int getStatusBarViewBackgroundColor() { return ReactStyleManagerModule.getColorForConstant("statusBarViewBackgroundColor"); }
    public static int getViewDividerPrimaryColor() { return ReactStyleManagerModule.getColorForConstant("viewDividerPrimaryColor"); }
    public static int getViewDividerColorTwo() { return ReactStyleManagerModule.getColorForConstant("viewDividerColorTwo"); }
    public static int getCellBackgroundColor() { return ReactStyleManagerModule.getColorForConstant("cellBackgroundColor"); }
    public static int getCellAlternateBackgroundColor() { return ReactStyleManagerModule.getColorForConstant("cellAlternateBackgroundColor"); }
    public static int getPlayerActivityIndicatorColor() { return ReactStyleManagerModule.getColorForConstant("playerActivityIndicatorColor"); }
    public static int getProgressBarColor() { return ReactStyleManagerModule.getColorForConstant("progressBarColor"); }

    /* Corner Radius */
    public static float getViewCornerRadiusPrimary() {
        // The casts are unchecked, so the map's shape is not verified here; if the SHEET_STYLES
        // section is absent, sheetStyles is null and the next line throws a NullPointerException.
        Map<String, Map<String,Double>> sheetStyles = (Map<String, Map<String,Double>>) ReactStyleManagerModule.getStyleValues().get(SHEET_STYLES);
        // An absent "viewCornerRadiusPrimary" entry leaves corners null, which throws a
        // NullPointerException at the containsKey check. When present, the value goes through its
        // string form before parsing, so a stored 12.0 becomes "12.0" and then 12.0f.
        Map<String,Double> corners = sheetStyles.get("viewCornerRadiusPrimary");
        
        // Manually get the value out because the sheetstyles are 'Object' types
        if (corners.containsKey("borderRadius"))
            return Float.parseFloat(String.valueOf(corners.get("borderRadius")));

        // -1 is returned only when the entry exists but has no borderRadius key, so callers can
        // tell that case apart from a radius that was read.
        return -1.f;
    }

    /**
     * Works like the primary getter but reads the "viewCornerRadiusSecondary" entry, with the same
     * -1 fallback and the same NullPointerException when the section or entry is absent.
     */
    public static float getViewCornerRadiusSecondary() {
        Map<String, Map<String,Double>> sheetStyles = (Map<String, Map<String,Double>>) ReactStyleManagerModule.getStyleValues().get(SHEET_STYLES);
        Map<String,Double> corners = sheetStyles.get("viewCornerRadiusSecondary");
        
        if (corners.containsKey("borderRadius"))
            return Float.parseFloat(String.valueOf(corners.get("borderRadius")));

        return -1.f;
    }

    /**
     * Same lookup and fallbacks as the other corner radius getters, using the
     * "viewCornerRadiusTertiary" entry.
     */
    public static float getViewCornerRadiusTertiary() {
        Map<String, Map<String,Double>> sheetStyles = (Map<String, Map<String,Double>>) ReactStyleManagerModule.getStyleValues().get(SHEET_STYLES);
        Map<String,Double> corners = sheetStyles.get("viewCornerRadiusTertiary");

        if (corners.containsKey("borderRadius"))
            return Float.parseFloat(String.valueOf(corners.get("borderRadius")));

        return -1.f;
    }

    /* Border Width */
    public static float getViewBorderWidthPrimary() {
        // Unlike the corner radius getters, the value is cast to Float and returned by direct
        // unboxing with no string conversion, so the stored object must really be a Float or the
        // unboxing fails with a ClassCastException.
        Map<String, Map<String,Float>> sheetStyles = (Map<String, Map<String, Float>>) ReactStyleManagerModule.getStyleValues().get(SHEET_STYLES);
        Map<String,Float> borderWidthStyles = sheetStyles.get("viewBorderWidthPrimary");
        
        // A borderWidth key that is present but maps to null passes this check and then throws a
        // NullPointerException on unboxing; an absent key falls through to -1.
        if (borderWidthStyles.containsKey("borderWidth"))
            return borderWidthStyles.get("borderWidth");

        return -1.f;
    }

    /**
     * Same rules as the primary border width getter, reading the "viewBorderWidthSecondary" entry.
     */
    public static float getViewBorderWidthSecondary() {
        Map<String, Map<String,Float>> sheetStyles = (Map<String, Map<String, Float>>) ReactStyleManagerModule.getStyleValues().get(SHEET_STYLES);
        Map<String,Float> borderWidthStyles = sheetStyles.get("viewBorderWidthSecondary");
        
        if (borderWidthStyles.containsKey("borderWidth"))
            return borderWidthStyles.get("borderWidth");

        return -1.f;
    }

    /**
     * Same rules again for the "viewBorderWidthTertiary" entry, returning -1 when the entry lacks
     * a borderWidth key.
     */
    public static float getViewBorderWidthTertiary() {
        Map<String, Map<String,Float>> sheetStyles = (Map<String, Map<String, Float>>) ReactStyleManagerModule.getStyleValues().get(SHEET_STYLES);
        Map<String,Float> borderWidthStyles = sheetStyles.get("viewBorderWidthTertiary");
        
        if (borderWidthStyles.containsKey("borderWidth"))
            return borderWidthStyles.get("borderWidth");

        return -1.f;
    }

    /* Box Shadow */
    public static int getViewBoxShadowPrimary(final Context c) { return 0; }

    /* Fonts */
    public static Typeface getFontPrimary(final Context c) { return ThemeFontManager.getFontPrimary(c); }
    /**
     * Each font getter hands the caller's Context to the ThemeFontManager method of the same name
     * and returns its Typeface as is.
     */
    public static Typeface getFontPrimaryItalic(final Context c) { return ThemeFontManager.getFontPrimaryItalic(c); }
    public static Typeface getFontSecondary(final Context c) { return ThemeFontManager.getFontSecondary(c); }
    public static Typeface getFontRegular(final Context c) { return ThemeFontManager.getFontRegular(c); }
    public static Typeface getFontMedium(final Context c) { return ThemeFontManager.getFontMedium(c); }
    public static Typeface getFontBold(final Context c) { return ThemeFontManager.getFontBold(c); }
    public static Typeface getFontBoldItalic(final Context c) { return ThemeFontManager.getFontBoldItalic(c); }
    public static Typeface getFontDigital(final Context c) { return ThemeFontManager.getFontDigital(c); }

    /* Font Colors */
    public static int getTextColorPrimary() { return ReactStyleManagerModule.getColorForConstant("textColorPrimary"); }
    /**
     * Text color keys mostly mirror the method names, as with the other color getters.
     */
    public static int getTextColorSecondary() { return ReactStyleManagerModule.getColorForConstant("textColorSecondary"); }
    public static int getTextColorTertiary() { return ReactStyleManagerModule.getColorForConstant("textColorTertiary"); }
    public static int getTextColorFour() { return ReactStyleManagerModule.getColorForConstant("textColorFour"); }
    public static int getTextColorError() { return ReactStyleManagerModule.getColorForConstant("textColorError"); }
    public static int getTextColorCash() { return ReactStyleManagerModule.getColorForConstant("textColorCash"); }
    public static int getTextColorZ() { return ReactStyleManagerModule.getColorForConstant("textColorZ"); }
    public static int getTextColorTicketz() { return ReactStyleManagerModule.getColorForConstant("textColorTicketz"); }
    public static int getTextColorLink() { return ReactStyleManagerModule.getColorForConstant("textColorLink"); }
    public static int getTextColorMedals() { return ReactStyleManagerModule.getColorForConstant("textColorMedals"); }
    /**
     * The key here is "textColorDepositTitle", which does not match the method name, so a search
     * by method name will not find the style entry.
     */
    public static int getTextColorDepositTile() { return ReactStyleManagerModule.getColorForConstant("textColorDepositTitle"); }
    /**
     * The key is "textColorSelectPrize", without the "Match" in the method name.
     */
    public static int getTextColorMatchSelectPrize() { return ReactStyleManagerModule.getColorForConstant("textColorSelectPrize"); }
    public static int getTextColorSideMenu() { return ReactStyleManagerModule.getColorForConstant("textColorSideMenu"); }

    /* Shadows */
    public static int getShadowOne() { return 0; }
    /**
     * The shadow getters return 0 on every call and read nothing from the style values.
     */
    public static int getShadowTwo() { return 0; }
    public static int getShadowThree() { return 0; }

    /* Font Sizes */
    public static int getFontSizeExtraLarge() { return ThemeFontManager.getFontSizeExtraLarge(); }
    /**
     * The font size getters take no Context and return whatever int ThemeFontManager supplies.
     */
    public static int getFontSizeVeryLarge() { return ThemeFontManager.getFontSizeVeryLarge(); }
    public static int getFontSizeLarge() { return ThemeFontManager.getFontSizeLarge(); }
    public static int getFontSizeMedium() { return ThemeFontManager.getFontSizeMedium(); }
    public static int getFontSizeH1() { return ThemeFontManager.getFontSizeH1(); }
    public static int getFontSizeH2() { return ThemeFontManager.getFontSizeH2(); }
    public static int getFontSizeH3() { return ThemeFontManager.getFontSizeH3(); }
    public static int getFontSizeH4() { return ThemeFontManager.getFontSizeH4(); }
    public static int getFontSizeH5() { return ThemeFontManager.getFontSizeH5(); }
    public static int getFontSizeH6() { return ThemeFontManager.getFontSizeH6(); }

    /* Btn Text Colors */
    public static int getBtnTextColorOne() { return ReactStyleManagerModule.getColorForConstant("btnTextColorOne"); }
    /**
     * Button text colors follow the same key-from-name pattern, for example "btnTextColorTwo".
     */
    public static int getBtnTextColorTwo() { return ReactStyleManagerModule.getColorForConstant("btnTextColorTwo"); }
    public static int getBtnTextColorThree() { return ReactStyleManagerModule.getColorForConstant("btnTextColorThree"); }

    /* Bar Colors */
    public static int getFeaturedMatchBarColor() { return ReactStyleManagerModule.getColorForConstant("featuredMatchBarColor"); }
    public static int getTabHighlightColor() { return ReactStyleManagerModule.getColorForConstant("tabHighlightColor"); }

    /* Other Colors */
    public static int getCheckMarkColor() { return ReactStyleManagerModule.getColorForConstant("checkMarkColor"); }
    public static int getHighlightTurnBasedWinColor() { return ReactStyleManagerModule.getColorForConstant("highlightTurnBasedWinColor"); }
    public static int getGiftBoxHighlightColor() { return ReactStyleManagerModule.getColorForConstant("giftBoxHighlightColor"); }

    /* Gradients */
    public static GradientDrawable getBtnGradientOne() { return ThemeGradientManager.getBtnGradientOne(); }
    /**
     * Every gradient getter forwards to the ThemeGradientManager method of the same name and
     * returns its GradientDrawable.
     */
    public static GradientDrawable getBtnGradientTwo() { return ThemeGradientManager.getBtnGradientTwo(); }
    public static GradientDrawable getDarkenedBtnGradientTwo() { return ThemeGradientManager.getDarkenedBtnGradientTwo(); }
    public static GradientDrawable getBtnGradientThree() { return ThemeGradientManager.getBtnGradientThree(); }
    public static GradientDrawable getBtnGradientStore() { return ThemeGradientManager.getBtnGradientStore(); }
    public static GradientDrawable getPlayButtonGradient() { return ThemeGradientManager.getPlayButtonGradient(); }

    /* Text Gradients */
    public static GradientDrawable getTextTicketzGradient() { return ThemeGradientManager.getTextTicketzGradient(); }
    public static GradientDrawable getTextCashGradient() { return ThemeGradientManager.getTextCashGradient(); }
    public static GradientDrawable getTextZGradient() { return ThemeGradientManager.getTextZGradient(); }
    public static GradientDrawable getTextNeutralGradient() { return ThemeGradientManager.getTextNeutralGradient(); }

    /* Other Gradients */
    public static GradientDrawable getOverlayEntryContainerGradient() { return ThemeGradientManager.getOverlayEntryContainerGradient(); }
    public static GradientDrawable getBackgroundViewGradient() { return ThemeGradientManager.getBackgroundViewGradient(); }
    public static GradientDrawable getSideMenuHighlightedGradient() { return ThemeGradientManager.getSideMenuHighlightedGradient(); }
    public static GradientDrawable getCashIconGradient() { return ThemeGradientManager.getCashIconGradient(); }
    public static GradientDrawable getPracticeCurrencyIconGradient() { return ThemeGradientManager.getPracticeCurrencyIconGradient(); }
    public static GradientDrawable getProfileIconGradient() { return ThemeGradientManager.getProfileIconGradient(); }
    public static GradientDrawable getProgressViewDarkGradient() { return ThemeGradientManager.getProgressViewDarkGradient(); }
    public static GradientDrawable getNavigationBarGradient() { return ThemeGradientManager.getNavigationBarGradient(); }
    public static GradientDrawable getSelectedCellBackgroundGradient() { return ThemeGradientManager.getSelectedCellBackgroundGradient(); }
    public static GradientDrawable getPointsPrizeGradient() { return ThemeGradientManager.getPointsPrizeGradient(); }
    public static GradientDrawable getTauntImageGradient() { return ThemeGradientManager.getTauntImageGradient(); }

    /* Enums */
    public static int getSidePanelBlurStyle() { return (int) ((Map<String, Integer>) ReactStyleManagerModule.getStyleValues().get(ENUMS)).get("sidePanelBlurStyle"); }
    /**
     * The ENUMS section is cast to Map<String, Integer> and the int cast unboxes the result, so a
     * missing section, a missing key or a null value throws a NullPointerException instead of
     * returning a default.
     */
    public static int getStatusBarContentStyle() { return (int) ((Map<String, Integer>) ReactStyleManagerModule.getStyleValues().get(ENUMS)).get("statusBarContentStyle"); }

    /* Opacity */
    public static double getOpacityPrimary() {
        // getOpacityByKey may return null, and null is replaced by 1.0, so a missing
        // "opacityPrimary" yields 1.0; unlike the corner and border getters there is no -1
        // sentinel.
        Double opacityValue = ReactStyleManagerModule.getOpacityByKey("opacityPrimary");
        return opacityValue != null ? opacityValue : 1.0;
    }

    public static double getOpacitySecondary() {
        // Same null-to-1.0 fallback for "opacitySecondary".
        Double opacityValue = ReactStyleManagerModule.getOpacityByKey("opacitySecondary");
        return opacityValue != null ? opacityValue : 1.0;
    }

    public static double getOpacityTertiary() {
        // Same null-to-1.0 fallback for "opacityTertiary".
        Double opacityValue = ReactStyleManagerModule.getOpacityByKey("opacityTertiary");
        return opacityValue != null ? opacityValue : 1.0;
    }

    public static double getOpacityNone() {
        // Even the "opacityNone" key falls back to 1.0 when no value is found.
        Double opacityValue = ReactStyleManagerModule.getOpacityByKey("opacityNone");
        return opacityValue != null ? opacityValue : 1.0;
    }

    /* Currency */
    public static String getPracticeCurrencyString() { return (String) ((Map<String, String>) ReactStyleManagerModule.getStyleValues().get(CURRENCY_VALUES)).get("practiceCurrencyString"); }
    /**
     * The currency getters return null for a key missing from the CURRENCY_VALUES section, since
     * Map.get does that, but a missing section throws a NullPointerException.
     */
    public static String getPracticeCurrencySimpleIconURI() { return (String) ((Map<String, String>) ReactStyleManagerModule.getStyleValues().get(CURRENCY_VALUES)).get("practiceCurrencySimpleIconURI"); }
    public static String getPracticeCurrencyFullIconLargeURI() { return (String) ((Map<String, String>) ReactStyleManagerModule.getStyleValues().get(CURRENCY_VALUES)).get("practiceCurrencyFullIconLargeURI"); }

    /* Images */
    public static String getBackgroundImage() { return ThemeImageManager.getBackgroundImage(); }
    /**
     * The image getters return the string that ThemeImageManager gives back, with no lookup in the
     * style values here.
     */
    public static String getPrizeViewZImage() { return ThemeImageManager.getPrizeViewZImage(); }
    public static String getPrizeViewCashImage() { return ThemeImageManager.getPrizeViewCashImage(); }
    public static String getPrizeViewLiveEventImage() { return ThemeImageManager.getPrizeViewLiveEventImage(); }
    public static String getBracketPrizeViewZImage() { return ThemeImageManager.getBracketPrizeViewZImage(); }
    public static String getBracketPrizeViewCashImage() { return ThemeImageManager.getBracketPrizeViewCashImage(); }
    public static String getBracketPrizeViewLiveEventImage() { return ThemeImageManager.getBracketPrizeViewLiveEventImage(); }
}
