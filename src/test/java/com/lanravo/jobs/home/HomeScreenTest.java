/*
 * Launches HomeActivity and checks how it hosts React: the root view shares the app-wide
 * ReactInstanceManager, gets initial properties and a theme gradient, and the context registers
 * the expected native modules, view managers and constants. It then drives navigation through
 * LanravoModule and follows a back press down its chain. Monitor takes the first back press, the
 * fragment stack takes the next, and React takes the last, which finishes the activity and emits
 * DisconnectChat. The back-press stage depends on the stack that popToRoot just emptied.
 */
package com.lanravo.jobs.home;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.google.gson.JsonParser;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.BackStackMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.*;

/** HomeActivity with the React root view, LanravoModule's constants, navigation and UI calls, and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends SdkTest {
    /** A screen that takes the first back press for itself. */
    public static class Monitor extends Fragment implements BackStackMonitor {
        /**
         * Counts back presses so only the first is consumed.
         */
        int mPresses;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(inflater.getContext());
        }

        @Override
        public boolean onBackPressed() {
            // True only when the count reaches 1, so the first press is taken and every later
            // press passes on.
            return ++mPresses == 1;
        }
    }

    @Test
    public void homeScreenHostsReactAndHandsBackOn() {
        HomeActivity home = launchUntil(HomeActivity.class);
        ReactInstanceManager manager = LanravoApplicationDelegate.getReactController().getReactInstanceManager();
        ReactContext ctx = manager.getCurrentReactContext();
        LanravoPreferences prefs = LanravoPreferences.instance(home);
        ReactRootView root = (ReactRootView) ((ViewGroup) home.findViewById(R.id.react_container)).getChildAt(0);
        assertSame(manager, root.getReactInstanceManager());
        String user = root.getAppProperties().getString("initialUser");
        // initialUser is a JSON string, and its id must match the stored current user id.
        assertEquals(prefs.getCurrentUserId(), new JsonParser().parse(user).getAsJsonObject().get("id").getAsString());
        assertEquals(prefs.isExitAllowed(), root.getAppProperties().getBoolean("shouldAllowExit"));
        // The activity's background gradient must use the theme's backgroundViewGradient colours.
        assertArrayEquals(ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient"),
                ((GradientDrawable) home.findViewById(R.id.background_container).getBackground()).getColors());
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        assertSame(home, ctx.getCurrentActivity());
        // Launching emits RequestLaunchData exactly once.
        assertEquals(1, Js.events("RequestLaunchData").size());
        for (String name : new String[]{"LanravoModule", "SKZImageHelper", "SKZAPIManager", "SKZLoadingIndicator",
                "SKZReactStyleManager", "SKZReactUserManager", "SKZReactVersusManager"}) {
            // Each listed name must resolve to a module that reports that same name.
            assertEquals(name, ctx.getNativeModule(name).getName());
        }
        for (String name : new String[]{"SKZAppIcon", "SKZReactBeveledButton", "RNSpotlightMaskedView"}) {
            assertEquals(name, ctx.getViewManager(name).getName());
        }
        Map<String, Object> constants = ((BaseJavaModule) ctx.getNativeModule("LanravoModule")).getConstants();
        assertEquals(mServer.getSettings().get("theme.base.url"), constants.get("OTA_BASE_PACKAGE_URL"));
        assertEquals(prefs.getGameId(), ((Map<?, ?>) constants.get("App")).get("GameId"));

        ctx.callNativeMethod("LanravoModule", "setEnabledKeyboardManager", true);
        // Only the adjust bits are compared, because other soft-input bits may also be set.
        assertTrue(runUntil(() -> (home.getWindow().getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE));
        assertArrayEquals(new Object[]{true, "ic_z_med"}, Js.call("LanravoModule", "doesFileExistAtPath", "ic_z_med@2x.png"));
        assertArrayEquals(new Object[]{false, "no_art"}, Js.call("LanravoModule", "doesFileExistAtPath", "no_art_SKZ.png"));
        ctx.callNativeMethod("LanravoModule", "gotoDestination", "Friends", null, null);
        assertNotNull(runUntilFragment(FriendsFragment.class));
        ctx.callNativeMethod("LanravoModule", "launchSignIn");
        assertNotNull(runUntilFragment(SignInFragment.class));
        // Two entries: Friends and then SignIn.
        assertArrayEquals(new Object[]{2}, Js.call("LanravoModule", "getFragmentBackStackCount"));
        ctx.callNativeMethod("LanravoModule", "popToRoot");
        assertTrue(runUntil(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0));

        // Back goes to a monitor first, then the fragment stack, then React, which exits.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Monitor()).commitNow();
        ctx.callNativeMethod("LanravoModule", "gotoDestination", "Friends", null, null);
        runUntil(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1);
        home.onBackPressed();
        runUntil(() -> true);
        // The first press was taken by the monitor, so Friends is still on the stack.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        int appeared = Js.events("HomeScreenDidAppear").size();
        home.onBackPressed();
        assertTrue(runUntil(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0));
        // Popping the last fragment returns to the home screen, which emits HomeScreenDidAppear
        // once more.
        assertEquals(appeared + 1, Js.events("HomeScreenDidAppear").size());
        home.onBackPressed();
        // The last press goes to React, and the activity finishes later rather than during the
        // call.
        assertFalse(home.isFinishing());
        assertTrue(runUntil(home::isFinishing));
        assertEquals(1, Js.events("DisconnectChat").size());
        // Once the activity is finishing, the manager's lifecycle drops back to BEFORE_RESUME.
        assertTrue(runUntil(() -> manager.getLifecycleState() == LifecycleState.BEFORE_RESUME));
    }
}
