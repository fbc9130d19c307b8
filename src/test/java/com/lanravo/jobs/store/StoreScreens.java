package com.lanravo.jobs.store;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;

/** What the store-side screen tests share: the home screen open, and its JavaScript side played. */
abstract class StoreScreens extends SdkTest {
    protected HomeActivity home() {
        return launchUntil(HomeActivity.class);
    }

    protected static ReactContext js() {
        return LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();
    }

    /** The home screen's JavaScript opening a destination. */
    protected static void goTo(String destination, ReadableMap params) {
        js().callNativeMethod("LanravoModule", "gotoDestination", destination, null, params);
    }

    /** The text of the TextView with that id in the fragment's view, or in its dialog's. */
    protected static String text(Fragment fragment, int id) {
        View view = fragment.getView() != null ? fragment.getView().findViewById(id) : null;
        return ((TextView) (view != null ? view : ((DialogFragment) fragment).getDialog().findViewById(id))).getText().toString();
    }

    protected static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** A finger going down on the view and up after moving by dy (0 for a tap), as the user touches it. */
    protected static void touch(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f + Math.max(0, -dy);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
