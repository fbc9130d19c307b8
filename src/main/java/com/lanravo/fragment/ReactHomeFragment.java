package com.lanravo.fragment;

import android.support.v4.app.Fragment;

import com.lanravo.activity.home.HomeActivity;

/**
 * The home screen's tabs live on the React side, in the root view HomeActivity holds. These calls
 * move between them by sending the React side the same events HomeActivity sends
 * ("switchToTab" with the tab's name, "PopMainNavigatorToRoot"); events sent before the React
 * context exists are dropped.
 */
public class ReactHomeFragment extends Fragment {

    /**
     * The home screen's tabs; the React side knows each by its name.
     */
    public enum Tab {
        HOME, PLAY, LEAGUES, STORE
    }

    /**
     * Shows the store tab from the root of the home navigator.
     *
     * @param aStorePage the store page asked for; no event of the React side takes a page, so the
     *                   store tab opens on the page the React side shows
     */
    public static void gotoStore(int aStorePage) {
        switchToTab(Tab.STORE, true);
    }

    /**
     * Shows the match select (play) tab from the root of the home navigator.
     */
    public static void goToMatchSelect() {
        switchToTab(Tab.PLAY, true);
    }

    public static void switchToTab(Tab aTab) {
        switchToTab(aTab, false);
    }

    /**
     * @param aTab          the tab to show
     * @param aPopToRoot    whether the home navigator is first popped to its root, for callers
     *                      that have not done so already
     */
    public static void switchToTab(Tab aTab, boolean aPopToRoot) {
        if (aPopToRoot) {
            HomeActivity.emitRCTDeviceEvent("PopMainNavigatorToRoot");
        }
        HomeActivity.emitRCTDeviceEvent("switchToTab", aTab.name());
    }
}
