/*
 * Forwards the window's system UI visibility to the React Native side. One static method registers
 * a decor-view listener that emits each change as an event. The other emits an initial false and
 * then dims the system bars.
 */
package com.lanravo.activity.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.lanravo.react.LanravoReactNativeController;

class SystemUiVisibilityHelper {

    @VisibleForTesting
    static final String SYS_UI_VISIBILITY_CHANGE = "onSystemUiVisibilityChange";

    /**
     * Private so the class is used only through its static methods.
     */
    private SystemUiVisibilityHelper() {
    }

    static void setupSystemUiVisibilityListener(@NonNull final Activity activity,
                                                @NonNull final LanravoReactNativeController emitter) {
        activity.getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(final int visibility) {
                        // Changes are forwarded only while the home activity exists and has window
                        // focus; otherwise they are dropped.
                        if (HomeActivity.getHomeActivity() != null
                                && HomeActivity.getHomeActivity().hasWindowFocus()) {
                            // Sends true only when visibility is 0, meaning no system UI flags are
                            // set; any flag, such as low profile, sends false.
                            emitter.emit(SYS_UI_VISIBILITY_CHANGE, visibility == 0);
                        }
                    }
                });
    }

    static void setInitialUiVisibility(@NonNull final Activity activity,
                                       @NonNull final LanravoReactNativeController emitter) {
        emitter.emit(SYS_UI_VISIBILITY_CHANGE, false);
        activity.getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

}
