package com.lanravo.react.modules;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes the sizes of the activity's window to JS as "ExtraDimensions", in pixels and as
 * Floats. The constants are measured on every getConstants call, so native callers such as
 * LanravoModule.showCoinShower read the current values.
 */
public class ExtraDimensionsModule extends ReactContextBaseJavaModule {

    public static final String STATUS_BAR_HEIGHT = "STATUS_BAR_HEIGHT";
    public static final String REAL_WINDOW_HEIGHT = "REAL_WINDOW_HEIGHT";
    public static final String REAL_WINDOW_WIDTH = "REAL_WINDOW_WIDTH";

    private Activity mActivity;

    public ExtraDimensionsModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "ExtraDimensions";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        constants.put(REAL_WINDOW_HEIGHT, (float) metrics.heightPixels);
        constants.put(REAL_WINDOW_WIDTH, (float) metrics.widthPixels);
        constants.put(STATUS_BAR_HEIGHT, getStatusBarHeight());

        return constants;
    }

    /**
     * The top of the window's visible frame once the window is laid out; before that, the status
     * bar size the platform declares.
     */
    private Float getStatusBarHeight() {
        View decorView = mActivity.getWindow().getDecorView();
        if (decorView.getHeight() > 0) {
            Rect frame = new Rect();
            decorView.getWindowVisibleDisplayFrame(frame);
            return (float) frame.top;
        }
        Resources resources = mActivity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? (float) resources.getDimensionPixelSize(resourceId) : 0f;
    }
}
