/*
 * Resolves the app's screen background and adjusts ARGB colors for themed views. The color helpers
 * format an int as eight hex digits and parse each byte back out, so they also work for colors
 * with the sign bit set. getBackground tries three sources in a fixed order: a bundled drawable
 * named by the theme, then a remote theme image URI built from saved preferences, then a
 * top-to-bottom gradient. Theme values come from ReactStyleManagerModule and base URLs come from
 * LanravoPreferences.
 */
package com.lanravo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoPreferences;

public class LanravoStyleManager {
	  /**
	   * Resource type passed to getIdentifier when looking up a bundled background image.
	   */
	  private static final String DRAWABLE = "drawable";
	  /**
	   * Style key used both as the bundled drawable name and as the remote image file name.
	   */
	  private static final String BACKGROUND_IMAGE = "backgroundImage";
	  
	  private static final String BACKGROUND_VIEW_GRADIENT = "backgroundViewGradient";

	  /**
	   * Base for parsing each two-digit hex channel.
	   */
	  private static final int RADIX = 16;
	  /**
	   * Amount added to or subtracted from each RGB channel by lightenColor and darkenColor.
	   */
	  private static final int DEFAULT_COLOR_CHANGE = 26;

	  /**
	   * Applies an opacity between 0.0 and 1.0 to the color; out-of-range values keep the color's current alpha.
	   */
	  public static int applyOpacityToHexColor(int color, double value) {
	    // Example: 0xFF336699 becomes "ff336699", which gives alpha 255, red 51, green 102 and
	    // blue 153.
	    String hexCode = String.format("%08x", color);
	    
	    int oldValue = Integer.parseInt(hexCode.substring(0, 2), RADIX);
	    
	    int red = Integer.parseInt(hexCode.substring(2, 4), RADIX);
	    int green = Integer.parseInt(hexCode.substring(4, 6), RADIX);
	    int blue = Integer.parseInt(hexCode.substring(6, 8), RADIX);

	    // The cast truncates, so 0.5 gives 127 and 1.0 gives 255, while 1.5 gives 382 and falls
	    // back to the old alpha below.
	    int newValue = (int)(255 * value);

	    if(newValue < 0 || newValue > 255) newValue = oldValue;
	    
	    return Color.argb(newValue, red, green, blue);
	  }
	  
	  /**
	   * Brightens a color by a small amount
	   */
	  public static int lightenColor(int color) {
	    String hexCode = String.format("%08x", color);
	    
	    int alpha = Integer.parseInt(hexCode.substring(0, 2), RADIX);
	    
	    int red = Integer.parseInt(hexCode.substring(2, 4), RADIX);
	    int green = Integer.parseInt(hexCode.substring(4, 6), RADIX);
	    int blue = Integer.parseInt(hexCode.substring(6, 8), RADIX);

	    // Channels saturate at 255, so 240 becomes 255 rather than wrapping, and alpha is kept.
	    red = Math.min(255, (red + DEFAULT_COLOR_CHANGE));
	    green = Math.min(255, (green + DEFAULT_COLOR_CHANGE));
	    blue = Math.min(255, (blue + DEFAULT_COLOR_CHANGE));
	    
	    return Color.argb(alpha, red, green, blue);
	  }
	  
	  /**
	   * Darkens a color by a small amount
	   */
	  public static int darkenColor(int color) {
	    String hexCode = String.format("%08x", color);
	    
	    int alpha = Integer.parseInt(hexCode.substring(0, 2), RADIX);
	    
	    int red = Integer.parseInt(hexCode.substring(2, 4), RADIX);
	    int green = Integer.parseInt(hexCode.substring(4, 6), RADIX);
	    int blue = Integer.parseInt(hexCode.substring(6, 8), RADIX);

	    // Channels floor at 0, so 20 becomes 0, and alpha is kept.
	    red = Math.max(0, (red - DEFAULT_COLOR_CHANGE));
	    green = Math.max(0, (green - DEFAULT_COLOR_CHANGE));
	    blue = Math.max(0, (blue - DEFAULT_COLOR_CHANGE));
	    
	    return Color.argb(alpha, red, green, blue);
	  }
	  
	  /**
	   * Darken the background gradient
	   */
	  public static int[] darkenGradient(int[] backgroundViewGradients) {
	    // The array must be non-null. Arrays with fewer than two colors come back unchanged, and
	    // longer ones come back holding only their first two colors, darkened.
	    if (backgroundViewGradients.length < 2) {
	      return backgroundViewGradients;
	    }
	    
	    return new int[]{
	      darkenColor(backgroundViewGradients[0]),
	      darkenColor(backgroundViewGradients[1])
	    };
	  }
	  
	  /**
	   * Lighten the first two colors of the background gradient
	   */
	  public static int[] lightenGradient(int[] backgroundViewGradients) {
	    // Same rule as darkenGradient: fewer than two colors returns the same array, and any
	    // colors after the second are dropped.
	    if (backgroundViewGradients.length < 2) {
	      return backgroundViewGradients;
	    }
	    
	    return new int[]{
	      lightenColor(backgroundViewGradients[0]),
	      lightenColor(backgroundViewGradients[1])
	    };
	  }
	  
	  /**
	   * Each fallback runs only when the previous source gave null. Callers get a Drawable, a Uri
	   * or null, and must check the type.
	   */
	  public static Object getBackground(Context ctx) {
	    Object backgroundDrawable = getBackgroundImageDrawable(ctx);

	    if (backgroundDrawable == null) {
	      // getImageUri gives null when the theme supplies no image name, which lets the gradient
	      // step run.
	      backgroundDrawable = getImageUri(BACKGROUND_IMAGE, ctx, true);
	    }

	    if (backgroundDrawable == null) {
	      backgroundDrawable = getBackgroundGradientDrawable(ctx);
	    }

	    return backgroundDrawable;
	  }
	  
	  @Nullable
	  private static Drawable getBackgroundGradientDrawable(Context ctx) {
	    int[] backgroundViewGradients = getBackgroundViewGradients();

	    if (backgroundViewGradients != null) {
	      return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backgroundViewGradients);
	    }

	    return null;
	  }
	  
	  @Nullable
	  private static int[] getBackgroundViewGradients() {
	    try {
	      // Any exception from the theme lookup is logged and treated as no gradient, so
	      // getBackground can end up returning null.
	      return ReactStyleManagerModule.getGradientsByKey(BACKGROUND_VIEW_GRADIENT);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return null;
	  }
	  
	  @Nullable
	  private static Drawable getBackgroundImageDrawable(Context ctx) {
	    String imgResName = getImageResName(BACKGROUND_IMAGE, true);
	    // A missing theme value arrives here as "", and the literal text "null" is treated the
	    // same way.
	    if (imgResName.equals("") || imgResName.equals("null")) {
	      return null;
	    }

	    int res = ctx.getResources().getIdentifier(imgResName, DRAWABLE, ctx.getPackageName());

	    // getIdentifier returns 0 when the app package has no drawable of that name.
	    if (res == 0) {
	      return null;
	    }

	    return (ctx.getResources().getDrawable(res));
	  }
	  
	  /**
	   * Builds a URI for a theme image key under the theme base URL. With useGetImageUrl the name
	   * comes from the image-URL lookup, otherwise from the plain style value for the key.
	   */
	  @NonNull
	  public static Uri getImageUri(String imgKey, Context ctx, boolean useGetImageUrl) {
	    String imgResName = getImageResName(imgKey, useGetImageUrl);
	    String customThemeUrl = getCustomThemeUrl(ctx);
	    Uri uri = getCompletedUri(imgResName, customThemeUrl);
	    return uri;
	  }
	  
	  @NonNull
	  private static Uri getCompletedUri(@NonNull String imgResName, @NonNull String customThemeUrl) {
	    if (imgResName == null || imgResName.equals("null") || imgResName.equals("")) {
	      return null;
	    }

	    // Example: base "B" and name "bg.png" give "B/assets/theme_images/bg.png".
	    String uri = customThemeUrl + "/assets/theme_images/" + imgResName;
	    return Uri.parse(uri);
	  }

	  @NonNull
	  private static String getImageResName(String imgKey, boolean useGetImageUrl) {
	    String img;

	    if (useGetImageUrl) {
	      img = ReactStyleManagerModule.getImageUrlByKey(imgKey);
	    } else {
	      // The style value must be a String or null, because any other type fails the cast with
	      // ClassCastException.
	      img = (String)ReactStyleManagerModule.getStyleForKey(imgKey);
	    }

	    // Null is turned into "" so callers can compare with equals without a null check.
	    return img != null ? img : "";
	  }
	  
	  @NonNull
	  public static String getCustomThemeUrl(Context ctx) {
	    LanravoPreferences lanravoPrefs = LanravoPreferences.instance(ctx);

	    String customThemeUrl = lanravoPrefs.getSetting(GameSetting.CUSTOM_THEME_URL);

	    // An unset or empty custom theme URL falls back to the OTA base package URL, which may
	    // itself be null.
	    if (customThemeUrl == null || customThemeUrl.length() == 0) {
	      customThemeUrl = lanravoPrefs.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
	    }

	    AppUtils.isEmulator();

	    return customThemeUrl;
	  }
}
