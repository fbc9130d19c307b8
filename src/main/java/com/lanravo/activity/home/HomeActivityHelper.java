/*
 * Keeps the current HomeActivity in a static field, asking HomeActivity.getHomeActivity() and
 * caching the answer whenever the field is null.
 */
package com.lanravo.activity.home;

class HomeActivityHelper {
    private static HomeActivity mActivity;

    static void setActivity(HomeActivity activity) {
        mActivity = activity;
    }

    static HomeActivity getActivity() {
        if (mActivity == null) {
            mActivity = HomeActivity.getHomeActivity();
        }
        return mActivity;
    }
}
