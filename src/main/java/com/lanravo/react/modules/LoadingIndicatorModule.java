/*
 * Publishes a loading-indicator module to JavaScript along with a Style table of three integer
 * codes, so callers can pass a code back as indicatorStyle.
 */
package com.lanravo.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lanravo.util.ContraUtils;

import java.util.HashMap;
import java.util.Map;

public class LoadingIndicatorModule extends ReactContextBaseJavaModule {
    /**
     * These codes must stay in step with the Style table that getConstants exports.
     */
    public static final int kSKZLoadingIndicatorFullScreenStyle = 0;
    public static final int kSKZLoadingIndicatorSmallStyle = 1;
    public static final int kSKZLoadingIndicatorSmallNoIconStyle = 2;

    public LoadingIndicatorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SKZLoadingIndicator";
    }

    @ReactMethod
    public void show() {
    }

    @ReactMethod
    public void showWithText(String text, Integer indicatorStyle) {
        // Records the call in the debug log.
        ContraUtils.log(getClass().getSimpleName(), "d", "showWithText");
    }

    @ReactMethod
    public void hide() {
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        Map<String, Object> styleConstants = new HashMap<>();

        styleConstants.put("fullScreen", kSKZLoadingIndicatorFullScreenStyle);
        styleConstants.put("small", kSKZLoadingIndicatorSmallStyle);
        styleConstants.put("noIcon", kSKZLoadingIndicatorSmallNoIconStyle);

        // JavaScript reads these as, for example, Style.small, which is 1.
        constants.put("Style", styleConstants);

        return constants;
    }
}
