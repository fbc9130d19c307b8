/*
 * Serves theme values from a JSON string held by the app's React controller, and exposes asset
 * URLs from preferences. All state is static and filled lazily: loadThemeJSON fetches the string,
 * parses it with Gson into a nested map, then flattens the inner maps into a merged map.
 * getThemeJson parses the same string again with org.json for gradients, opacities and images.
 * Sheet-style lookups read sheetStyles, then the key, then a property, and colour strings go
 * through getColorIntFromThemeString. The whole theme also goes to JavaScript as the ThemeJSON
 * constant.
 */
package com.lanravo.react.modules;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactStyleManagerModule extends ReactContextBaseJavaModule {

	private static final String TAG = "REACT_STYLE_MANAGER_MODULE";

	private static final String BACKGROUND_COLOR = "backgroundColor";
	private static final String COLOR = "color";
	private static final String FONT_FAMILY = "fontFamily";
	private static final String FONT_SIZE = "fontSize";

	private static final String THEME_JSON = "ThemeJSON";
	private static final String IMAGES = "images";
	private static final String GRADIENTS = "gradients";
	private static final String OPACITY_LEVELS = "opacityLevels";
	private static final String SHEET_STYLES = "sheetStyles";

    /**
     * Gson turns JSON numbers into Double in an Object map, which is why font sizes are read as
     * Double.
     */
    @Nullable
    private static Map<String, Object> mThemeMap;
    /**
     * Entries of all top-level inner maps in one map; if two inner maps share a key, the one
     * visited later wins.
     */
    @Nullable
    private static Map<String, Object> mMergedThemeMap;

    @Nullable
	private static String mThemeJsonString;
	/**
	 * Built on first use in getThemeJson; loadThemeJSON does not clear it.
	 */
	private static JSONObject mThemeJson;

	@Nullable
	private static LanravoReactNativeController mReactController;

	public ReactStyleManagerModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "SKZReactStyleManager";
	}

	@Nullable
	public static Object getStyleForKey(@NonNull final String key) {
		// Reads the merged map without loading it, so an earlier call must already have run
		// loadThemeJSON.
		return mMergedThemeMap.get(key);
	}

	@Override
	public Map<String, Object> getConstants() {
		Map<String, Object> constants = new HashMap<>();

		Gson gson = new Gson();
		// Serializes the whole parsed theme map back to a JSON string for JavaScript.
		String json = gson.toJson(getStyleValues());

		try {
			constants.put(THEME_JSON, json);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return constants;
	}

    public static int getColorForConstant(@NonNull final String key) {
        String valueForConstant = null;

		Map<String, Object> sheetStyles = (Map<String,Object>) getStyleValues().get(SHEET_STYLES);
		// The key must exist in sheetStyles; a missing key leaves the map null, and containsKey
		// then throws.
		Map<String, String> mapForConstant = (Map<String,String>) sheetStyles.get(key);

		// backgroundColor wins over color; if neither is present the value stays null and the
		// result is 0.
		if (mapForConstant.containsKey(BACKGROUND_COLOR)) {
			valueForConstant = mapForConstant.get(BACKGROUND_COLOR);
		} else if (mapForConstant.containsKey(COLOR)) {
			valueForConstant = mapForConstant.get(COLOR);
		}

        return getColorIntFromThemeString(valueForConstant);
    }

    /**
     * Null yields 0. Strings containing "rgba" are split into numbers, so "rgba(10,20,30,0.5)"
     * gives ["10","20","30","0.5"]. Fewer than four numbers throws IndexOutOfBoundsException. Any
     * other string goes to Color.parseColor, which throws on unknown formats.
     */
    public static int getColorIntFromThemeString(String valueForConstant) {
        int valueForConstantARGB = 0;
        if (valueForConstant != null && valueForConstant.contains("rgba")) {
            Pattern pattern = Pattern.compile("\\d+(\\.\\d*)?|\\.\\d+");
            Matcher matcher = pattern.matcher(valueForConstant);
            // Check all occurrences
            List<String> rgba = new ArrayList<>();
            while (matcher.find()) {
                rgba.add(matcher.group());
            }

            // Alpha is scaled from 0 to 1 into 0 to 255 and rounded, so 0.5 becomes 128 and
            // "rgba(10,20,30,0.5)" gives argb(128,10,20,30).
            valueForConstantARGB = Color.argb(
                    Math.round(Float.parseFloat(rgba.get(3)) * 255),
                    Integer.parseInt(rgba.get(0)),
                    Integer.parseInt(rgba.get(1)),
                    Integer.parseInt(rgba.get(2))
            );
        }

		int colorValue;
		if (valueForConstant != null && !valueForConstant.contains("rgba")) {
			// Strings without "rgba", such as "#FF0000", go to parseColor.
			colorValue = Color.parseColor(valueForConstant);
		} else {
			colorValue = valueForConstantARGB;
		}

		return colorValue;
	}

	public static int getFontSizeForConstant(@NonNull final String key) {

		Map<String,Object> sheetStyles = (Map<String,Object>) getStyleValues().get(SHEET_STYLES);
		Map<String,Double> mapForConstant = (Map<String,Double>) sheetStyles.get(key);

		if (mapForConstant.containsKey(FONT_SIZE)) {
			// A fontSize of 14.0 returns 14; a missing fontSize returns -1.
			return mapForConstant.get(FONT_SIZE).intValue();
		}

		return -1;
	}

	@Nullable
	public static String getFontForConstant(@NonNull final String key) {

		Map<String,Object> sheetStyles = (Map<String,Object>) getStyleValues().get(SHEET_STYLES);
		Map<String,String> mapForConstant = (Map<String,String>) sheetStyles.get(key);

		if (mapForConstant.containsKey(FONT_FAMILY)) {
			return mapForConstant.get(FONT_FAMILY);
		}

		return null;
	}

	@Nullable
	public static int[] getGradientsByKey(@NonNull final String key) {
		try {
			JSONObject jsonObject = getThemeJson().getJSONObject(GRADIENTS);
			// Each gradient is an array of colour strings, and every entry goes through the same
			// parser as sheet colours.
			JSONArray jsonResult = (JSONArray) jsonObject.get(key);
			int[] result = new int[jsonResult.length()];

			for (int j = 0; j < jsonResult.length(); j++) {
				result[j] = getColorIntFromThemeString(jsonResult.getString(j));
			}

			return result;
		} catch (JSONException | IndexOutOfBoundsException e) {
		    ContraUtils.log(TAG, "e", "getGradientsByKey failed for key: " + key);

			e.printStackTrace();
		}

		return null;
	}

	@Nullable
	public static Double getOpacityByKey(@NonNull final String key) {
		try {
			JSONObject jsonObject = getThemeJson().getJSONObject(OPACITY_LEVELS);
			// org.json getDouble also accepts numeric strings.
			return jsonObject.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Nullable
	public static String getImageUrlByKey(@NonNull final String key) {
		try {
			JSONObject imagesObject = getThemeJson().getJSONObject(IMAGES);
			Object jsonResult = imagesObject.get(key);
			// toString means values that are not strings come back as their JSON text.
			return jsonResult.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static JSONObject getThemeJson() throws JSONException {
		// Loading first makes sure mThemeJsonString is set before it is parsed.
		loadThemeJSON();

		if (mThemeJson == null) {
			mThemeJson = new JSONObject(mThemeJsonString);
		}

		return mThemeJson;
	}

	public static Map<String, Object> getStyleValues() {
        loadThemeJSON();
        return mThemeMap;
    }

	private static void loadThemeJSON() {
		// A reload happens whenever any one of the three fields is null, and it refreshes all
		// three.
		if (mThemeMap == null || mMergedThemeMap == null || mThemeJsonString == null) {
            mReactController = LanravoApplicationDelegate.getReactController();
			mThemeJsonString = mReactController.getThemeJsonString();
			// Order matters: getMergedThemeMap iterates mThemeMap, so mThemeMap must be set first.
			mThemeMap = getThemeMap();
			mMergedThemeMap = getMergedThemeMap();
		}
	}

	@NonNull
	private static Map<String, Object> getThemeMap() {
		// The anonymous TypeToken subclass keeps the generic Map type for Gson.
		Type typeOfHashMap = new TypeToken<Map<String, Object>>() { }.getType();
		return new Gson().fromJson(mThemeJsonString, typeOfHashMap);
	}

	@NonNull
	private static Map<String, Object> getMergedThemeMap() {
		Map<String, Object> themeMap = new HashMap<>();
		for (Map.Entry<String, Object> entry : mThemeMap.entrySet()) {
			Object value = entry.getValue();
			// Only values that are maps are merged, so top-level scalars are skipped;
			// sheetStyles.title and images.logo both appear as top-level keys title and logo.
			if (Map.class.isInstance(value)) {
				Map<String, Object> innerMap = (Map<String, Object>) value;
				themeMap.putAll(innerMap);
			}
		}
		return themeMap;
	}

	@ReactMethod
	public void fetchAssetURLs(final Callback callback) {
		WritableMap map = Arguments.createMap();

		LanravoPreferences prefs = LanravoPreferences.instance(getReactApplicationContext());
		String otaBasePackageURL = prefs.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
		String customThemeURL = prefs.getSetting(GameSetting.CUSTOM_THEME_URL);

		// A null or empty custom theme URL falls back to the base OTA package URL.
		if( customThemeURL == null || customThemeURL.length() == 0){
			customThemeURL = otaBasePackageURL;
		}

		AppUtils.isEmulator();

		map.putString("baseOTAPackageURL", otaBasePackageURL);
		map.putString("customThemeURL", customThemeURL);

		// JavaScript receives a single map argument holding both URLs.
		callback.invoke(map);
	}
}
