/*
 * Drives the home screen for the HomeActivity that it looks up through HomeActivityHelper on each
 * call, so activity-dependent calls do nothing while no activity can be found. Push work is
 * delegated to PushNotificationHelper, and React Native, PayPal and billing calls go straight to
 * the injected LanravoReactNativeController. A push deep link is followed right away only when the
 * home screen is mounted and, for chat targets, the chat client is connected. Otherwise it is
 * parked as the single pending link and replayed by handlePendingPushMessageDeepLink.
 * mIsChatClientConnected is the only state held here, and it is set only through
 * onChatClientConnectionChanged.
 */
package com.lanravo.activity.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.facebook.react.ReactInstanceManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.react.LanravoReactNativeController;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class HomeActivityControllerImpl implements HomeActivity.Controller {

    /**
     * Read by handlePushMessageDeepLink to decide whether a chat deep link can be opened now.
     */
    @VisibleForTesting
    boolean mIsChatClientConnected;

    /**
     * Field-injected after construction; the factory sets it right after calling the empty
     * constructor.
     */
    @NonNull
    @Inject
    LanravoReactNativeController mReactController;

    /**
     * Constructor Injection
     */
    @Inject
    HomeActivityControllerImpl() {
    }

    @Override
    public void setActivity(HomeActivity activity) {
        HomeActivityHelper.setActivity(activity);
    }

    @Override
    public void setupSystemUiVisibility(final String deviceModel) {
        HomeActivity activity = HomeActivityHelper.getActivity();
        if (isEnabled(deviceModel) && activity != null) {
            SystemUiVisibilityHelper.setupSystemUiVisibilityListener(activity, mReactController);
            // setInitialUiVisibility re-checks the same device and orientation conditions before
            // acting.
            setInitialUiVisibility(deviceModel);
        }
    }

    @Override
    public void setInitialUiVisibility(final String deviceModel) {
        HomeActivity activity = HomeActivityHelper.getActivity();
        if (isEnabled(deviceModel) && activity != null) {
            SystemUiVisibilityHelper.setInitialUiVisibility(activity, mReactController);
        }
    }

    @VisibleForTesting
    boolean isEnabled(String deviceModel) {
        // Example: a model string containing "SM-G95" in portrait gives true, while the same model
        // in landscape, or any other model, gives false. A null deviceModel throws
        // NullPointerException.
        return deviceModel.contains("SM-G95") && !isLandscape();
    }

    @VisibleForTesting
    boolean isLandscape() {
        HomeActivity activity = HomeActivityHelper.getActivity();
        if (activity == null) {
            return false;
        }
        // Either source reporting landscape counts as landscape.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || LanravoApplicationDelegate.getDeviceUtils().isLandscapeOrientation();
    }

    @Override
    public void handleStoredNotifications() {
        PushNotificationHelper.handleStoredNotifications();
    }

    @Override
    public void handlePushNotifications() {
        PushNotificationHelper.handlePushNotifications(0);
    }

    @Override
    public void handlePushMessageDeepLink(PushMessage pushMessage) {
        HomeActivity activity = HomeActivityHelper.getActivity();
        if (activity == null) {
            return;
        }
        // The indicator is turned on for every link, including ones that are parked below.
        activity.toggleLoadingIndicator(true);
        if (activity.isHomeScreenMounted()
                && (mIsChatClientConnected
                    || !PushNotificationHelper.isChatNotification(pushMessage))) {
            activity.navigatePushMessage(pushMessage);
            // for non-chat targets, hide the loading indicator after a short delay
            if (!PushNotificationHelper.isChatNotification(pushMessage)) {
                // Chat targets keep the indicator on here; only non-chat targets have it hidden,
                // after 100 ms.
                new Handler().postDelayed(() -> activity.toggleLoadingIndicator(false), 100);
            }
        } else {
            // Only one link is kept, so parking a second one before replay replaces the first.
            PushNotificationHelper.setPushPendingDeepLink(pushMessage);
        }
    }

    @Override
    public void handlePendingPushMessageDeepLink() {
        PushMessage pushPendingDeepLink = PushNotificationHelper.retrievePushPendingDeepLink();
        if (pushPendingDeepLink == null) {
            return;
        }
        // The pending slot is cleared on retrieval, so if conditions still fail the link is parked
        // again rather than lost.
        handlePushMessageDeepLink(pushPendingDeepLink);
    }

    @Override
    public void onPushAvailable(PushMessage message) {
        PushNotificationHelper.onPushAvailable(message);
    }

    @Override
    public void onChatClientConnectionChanged(boolean connected) {
        mIsChatClientConnected = connected;
    }

    @Override
    public void clearPushNotifications() {
        PushNotificationHelper.clearPushNotifications();
    }

    @Override
    public String getChatRoom(PushMessage message) {
        return PushNotificationHelper.getChatRoom(message);
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return mReactController.getReactInstanceManager();
    }

    @Override
    public void setupReactRootView(@Nullable Bundle bundle) {
        mReactController.setupReactRootView(bundle);
    }

    @Override
    public boolean useDeveloperSupport() {
        return mReactController.useDeveloperSupport();
    }

    @Override
    public void updateOTAPackage(boolean showLoading) {
        HomeActivity activity = HomeActivityHelper.getActivity();
        // Skipped while the activity is finishing as well as when there is none.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mReactController.updateOTAPackage(showLoading);
    }

    @Override
    public void updatePayPalContext() {
        mReactController.updatePayPalContext();
    }

    @Override
    public void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
        mReactController.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
        mReactController.onBillingPackageActivityResult(requestCode, resultCode, data);
    }

    //region Static Interface Interaction
    static void showInAppNotification(InAppNotification notification) {
        if (HomeActivityHelper.getActivity() == null) {
            return;
        }
        // getActivity() is called a second time here, and after the check above it returns the
        // cached activity.
        HomeActivityHelper.getActivity().showInAppNotification(notification);
    }

    static void setChatRoom(String chatRoom) {
        PushNotificationHelper.setChatRoom(chatRoom);
    }
    //endregion
}
