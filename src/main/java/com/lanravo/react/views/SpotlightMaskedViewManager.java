/*
 * Exposes the spotlight overlay to React Native as `RNSpotlightMaskedView`, forwarding its props
 * to the view, and checks JS-reported touches against a view's cutout. `onSpotlightMaskTouch`
 * resolves the view by tag inside a UI block, converts the dp touch point to pixels and compares
 * it with the stored cutout rectangle. The static touched-CTA flag here is shared by every
 * spotlight view, and the static React context is the one from the most recently created view, so
 * a view must exist before any touch call.
 */
package com.lanravo.react.views;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class SpotlightMaskedViewManager extends ViewGroupManager<SpotlightMaskedView>
{
    public static final String X_COORDINATE = "x";
    public static final String Y_COORDINATE = "y";

    /**
     * Holds the context of the last created view; touch handling and density lookup depend on it
     * being set.
     */
    private static ThemedReactContext mReactContext;
    /**
     * Once set, blocks new spotlight starts for every view until a new mask ref or a continuing
     * stop clears it.
     */
    private static boolean mDidTouchCTA = false;

    @Override
    public String getName()
    {
        return "RNSpotlightMaskedView";
    }

    @Override
    protected SpotlightMaskedView createViewInstance(ThemedReactContext context)
    {
        mReactContext = context;
        return new SpotlightMaskedView(context);
    }

    @ReactProp(name = "maskRef", customType = "viewArray")
    public void setMaskRef(SpotlightMaskedView view, @Nullable int maskRef)
    {
        view.setMaskRef(maskRef);
    }

    @ReactProp(name = "cornerRadius", defaultFloat = 0f)
    public void setMaskCornerRadius(SpotlightMaskedView view, float radius)
    {
        view.setMaskCornerRadius(radius);
    }

    @ReactProp(name = "insets", customType = "insets")
    public void setInsets(SpotlightMaskedView view, @Nullable ReadableMap insets)
    {
        view.setInsets(insets);
    }

    @ReactProp(name = "continueAnimating")
    public void setContinueAnimating(SpotlightMaskedView view, @Nullable boolean continueAnim)
    {
        view.setContinueAnimating(continueAnim);
    }

    public static void onSpotlightMaskTouch(final int spotlightRef, final ReadableMap touchCoordinates, final boolean continueAnim, final Callback callback) {
        // Calls without a tag, both coordinates or a callback are dropped silently.
        if ((spotlightRef == 0) || touchCoordinates == null || !touchCoordinates.hasKey(X_COORDINATE) || !touchCoordinates.hasKey(Y_COORDINATE) || callback == null) return;
        UIManagerModule uiManager = mReactContext.getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock()
        {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager)
            {
                try
                {
                    // The tag must name a spotlight view; an unknown tag is only logged.
                    SpotlightMaskedView view = (SpotlightMaskedView) nativeViewHierarchyManager.resolveView(spotlightRef);
                    verifyTouchLocation(view, touchCoordinates, continueAnim, callback);
                } catch (IllegalViewOperationException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void verifyTouchLocation(SpotlightMaskedView maskedView, @NonNull final ReadableMap touchCoordinates, final boolean continueAnim, @NonNull final Callback callback) {
        if (maskedView == null) {
            return;
        }
        // JS reports touches in dp; multiplying by density puts them in the same pixel units as
        // the cutout, e.g. x 50 at density 3 becomes 150.
        float density = getDisplayDensity();

        float xCoordinate = (float) (touchCoordinates.getDouble(X_COORDINATE) * density);
        float yCoordinate = (float) (touchCoordinates.getDouble(Y_COORDINATE) * density);
        maskedView.updateMaskLayout(false);
        RectF maskCutoutRectF = maskedView.getMaskCutoutRectF();
        // Containment uses view-relative pixels, so the touch point is expected relative to the
        // spotlight view.
        if (maskCutoutRectF == null || !maskCutoutRectF.contains(xCoordinate, yCoordinate)) { // Touch is outside the cut-out
            // A miss fades the overlay and then restarts the spotlight.
            maskedView.stopRepeatingTask(false);
        } else { // Touch is inside the cut-out
            // A hit fades only, latching the touched flag unless `continueAnim` is true, and then
            // notifies JS.
            maskedView.setContinueAnimating(continueAnim);
            maskedView.stopRepeatingTask(true);
            callback.invoke();
        }
    }

    public static void setDidTouchCTA(boolean didTouch) {
        mDidTouchCTA = didTouch;
    }

    public static boolean getDidTouchCTA() {
        return mDidTouchCTA;
    }

    /**
     * Reads the default display's density through the application context's window manager.
     */
    private static float getDisplayDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) mReactContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }
}
