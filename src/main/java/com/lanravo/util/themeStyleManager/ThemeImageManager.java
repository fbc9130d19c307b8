/*
 * Gives the theme's image names for the background and for the plain and bracket forms of the
 * three prize views, each by looking up one fixed key through
 * ReactStyleManagerModule.getImageUrlByKey. Nothing is stored here, so the getters can be called
 * in any order and each call looks up again.
 */
package com.lanravo.util.themeStyleManager;

import com.lanravo.react.modules.ReactStyleManagerModule;

/**
 * Image names from the "images" object of the theme. Each getter gives null when the theme has
 * no such image.
 */
class ThemeImageManager {

    static String getBackgroundImage() { return ReactStyleManagerModule.getImageUrlByKey("backgroundImage"); }
    static String getPrizeViewZImage() { return ReactStyleManagerModule.getImageUrlByKey("prizeViewZImage"); }
    static String getPrizeViewCashImage() { return ReactStyleManagerModule.getImageUrlByKey("prizeViewCashImage"); }
    static String getPrizeViewLiveEventImage() { return ReactStyleManagerModule.getImageUrlByKey("prizeViewLiveEventImage"); }
    /**
     * The bracket getters use keys of their own, so a theme can set bracket images apart from the
     * plain prize view images.
     */
    static String getBracketPrizeViewZImage() { return ReactStyleManagerModule.getImageUrlByKey("bracketPrizeViewZImage"); }
    static String getBracketPrizeViewCashImage() { return ReactStyleManagerModule.getImageUrlByKey("bracketPrizeViewCashImage"); }
    static String getBracketPrizeViewLiveEventImage() { return ReactStyleManagerModule.getImageUrlByKey("bracketPrizeViewLiveEventImage"); }
}
