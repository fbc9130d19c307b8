/*
 * Resolves the theme's typefaces and font sizes by asking ReactStyleManagerModule for the value
 * stored under one fixed constant key per role. Typeface getters turn the returned font name into
 * an asset path under fonts/ with an .otf extension, then load it through the supplied Context's
 * AssetManager. Size getters hand back the module's integer unchanged. The class keeps no state of
 * its own, so results follow whatever the module holds at call time.
 */
package com.lanravo.util.themeStyleManager;

import android.content.Context;
import android.graphics.Typeface;

import com.lanravo.react.modules.ReactStyleManagerModule;

@SuppressWarnings("unused")
class ThemeFontManager {

	/**
	 * Every typeface getter builds the path the same way: a name such as X becomes fonts/X.otf.
	 * The asset must exist with exactly that case and extension, or createFromAsset throws a
	 * RuntimeException. Nothing is cached here, so each call loads the asset again.
	 */
	static Typeface getFontPrimary(Context context) {
		final String font = ReactStyleManagerModule.getFontForConstant("fontPrimary");
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
	}

	static Typeface getFontPrimaryItalic(Context context) {
        final String font = ReactStyleManagerModule.getFontForConstant("fontPrimaryItalic");
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
    }

	static Typeface getFontSecondary(Context context){
		final String font = ReactStyleManagerModule.getFontForConstant("fontSecondary");
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
	}

	static Typeface getFontRegular(Context context) {
		final String font = ReactStyleManagerModule.getFontForConstant("fontRegular");
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
	}

	static Typeface getFontMedium(Context context) {
		final String font = ReactStyleManagerModule.getFontForConstant("fontMedium");
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
	}

	static Typeface getFontBold(Context context){
		final String font = ReactStyleManagerModule.getFontForConstant("fontBold");
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
	}

	static Typeface getFontBoldItalic(Context context){
        final String font = ReactStyleManagerModule.getFontForConstant("fontBoldItalic");
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
	}

    /**
     * Uses the same fonts/ path rule as the other typeface getters, so this face must also ship as
     * an .otf asset.
     */
    static Typeface getFontDigital(Context context) {
        final String font = ReactStyleManagerModule.getFontForConstant("fontDigital");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
    }

	/**
	 * Size getters need no Context. The integer comes straight from the module, and no unit
	 * conversion happens here.
	 */
	static int getFontSizeExtraLarge() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeExtraLarge");
	}

	static int getFontSizeVeryLarge() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeVeryLarge");
	}

	static int getFontSizeLarge() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeLarge");
	}

	static int getFontSizeMedium() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeMedium");
	}

	static int getFontSizeH1() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH1");
	}

	static int getFontSizeH2() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH2");
	}

	static int getFontSizeH3() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH3");
	}

	static int getFontSizeH4() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH4");
	}

	static int getFontSizeH5() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH5");
	}

	static int getFontSizeH6() {
		return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH6");
	}

}
