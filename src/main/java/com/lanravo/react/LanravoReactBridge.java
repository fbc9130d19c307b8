/*
 * Builds one React Native instance manager and one root view, and attaches the root view to the
 * current activity's react container. getReactInstanceManager must run first: it applies the local
 * packager host preference, builds the manager with PackageLoader's packages and registers the
 * given listener plus the current activity as instance listeners. setupReactRootView then detaches
 * the old root view, rebuilds it for an SSO launch or unfinished FTUE, starts the app with props
 * taken from the intent extras and fades it in. The view stays invisible until the control center
 * reports its launch requirements met. PayPal and billing activity results pass through to
 * PackageLoader.
 */
package com.lanravo.react;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import br.com.vizir.rn.paypal.PayPalPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.bitgo.randombytes.RandomBytesPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.entria.views.RNViewOverflowPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.google.gson.Gson;
import com.idehub.Billing.InAppBillingBridgePackage;
import com.imagepicker.ImagePickerPackage;
import com.reactlibrary.RNReactNativeHapticFeedbackPackage;
import com.lanravo.R;
import com.lanravo.LanravoControlCenter;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.react.packages.ExtraDimensionsPackage;
import com.lanravo.react.packages.LanravoMainReactPackage;
import com.lanravo.react.packages.LanravoReactPackage;
import com.lanravo.react.packages.directedScroll.DirectedScrollViewPackage;
import com.lanravo.storage.PreferencesManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

@LanravoReactNativeController.LanravoReactNativeScope
public class LanravoReactBridge implements LanravoControlCenter.RequiredSetupListener {

    private static final String TAG = "LANRAVO_REACT_BRIDGE";

    /**
     * Given to the builder as the JS main module path; the bundle file itself is set separately in
     * handleBuilderConfig.
     */
    private static final String MAIN_JS_MODULE_NAME = "index.android";
    /**
     * App key passed to startReactApplication for every new root view.
     */
    private static final String LANRAVO_SDK = "LanravoSDK";

    /**
     * Keys of the initial props that getLaunchOptions puts into the launch bundle.
     */
    private static final String SUSPENDED_HOME_SCREEN_STATE = "suspendedHomeScreenState";
    private static final String DID_SUBMIT_SCORE = "didSubmitScore";
    private static final String SHOULD_WELCOME_SSO_USER = "shouldWelcomeSSOUser";
    private static final String SHOULD_LAUNCH_FTUE = "shouldLaunchFTUE";
    private static final String FTUE_TOURNAMENT = "ftueTournament";
    /**
     * Request code handed to PayPalPackage when PackageLoader first creates it.
     */
    public static final int PAY_PAL_REQUEST_ID = 9;

    /**
     * Milliseconds before the loading dialog is checked for dismissal.
     */
    private static final int LOADING_DISMISS_DELAY = 2000;

    private static final String APPIUM = "appium";
    private static final String LANRAVO_SHELLGAME = "lanravo.android.shellgame";

    @Inject
    @NonNull
    Application mApplication;
    @Inject
    @NonNull
    LanravoControlCenter mControlCenter;
    /**
     * Read through get() at each use rather than cached, so each call sees whatever activity the
     * provider returns at that moment.
     */
    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;
    @Inject
    @NonNull
    PreferencesManager.DefaultManager mDefaultPreferences;
    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    PreferencesManager.UserManager mUserPreferences;

    @Inject
    @NonNull
    Gson mGson;

    @Inject
    @NonNull
    PackageLoader mPackageLoader;

    /**
     * Created once by getReactInstanceManager and then reused by every later call and every root
     * view.
     */
    @VisibleForTesting
    ReactInstanceManager mReactInstanceManager;
    /**
     * Kept across setupReactRootView calls; a new view is built only after resetReactRootView sets
     * this to null.
     */
    @VisibleForTesting
    ReactRootView sReactRootView;

    /**
     * One wrapper shared by every root view; its base context is swapped to the current activity
     * instead of building a new wrapper.
     */
    private MutableContextWrapper sContextWrapper;

    @Inject
    LanravoReactBridge() {
    }


    /**
     * Always false, so isUsingLocalPackager is false and the bundle file path is always set on the
     * builder.
     */
    boolean useDeveloperSupport() {
        return false;
    }

    /**
     * Lazy: only the first call uses jsBundlePath and listener; later calls return the existing
     * manager and ignore both arguments.
     */
    @NonNull
    ReactInstanceManager getReactInstanceManager(
            @NonNull final String jsBundlePath,
            @NonNull final ReactInstanceManager.ReactInstanceEventListener listener) {

        if (mReactInstanceManager == null) {

            // Runs before the build so the debug host preference is already written when the
            // manager is built.
            handleLocalPackagerOverride();

            buildReactInstanceManager(jsBundlePath);

            setupReactInstanceEventListener(listener);
        }

        return mReactInstanceManager;
    }

    private void handleLocalPackagerOverride() {
        String localAuthority = mLanravoPreferences.getLocalPackagerIp();

        // Writes the stored packager address as debug host when the local packager flag is on, and
        // clears it with null otherwise, so a host from an earlier run does not linger.
        mDefaultPreferences.setDebugHttpHost(
                mLanravoPreferences.useLocalPackager() ? localAuthority : null);
    }

    private void buildReactInstanceManager(@NonNull final String jsBundlePath) {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
        handleBuilderConfig(builder, jsBundlePath);

        mReactInstanceManager = builder.build();
    }

    private void handleBuilderConfig(
            @NonNull final ReactInstanceManagerBuilder builder,
            @NonNull final String jsBundlePath) {

        builder.setApplication(mApplication)
                .setJSMainModulePath(MAIN_JS_MODULE_NAME)
                .setUseDeveloperSupport(useDeveloperSupport())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

        // getPackages returns a new list on each call; see PackageLoader for which package objects
        // are shared.
        for (ReactPackage reactPackage : mPackageLoader.getPackages()) {
            builder.addPackage(reactPackage);
        }

        // With developer support off this branch always runs, so the bundle is loaded from
        // jsBundlePath.
        if (!isUsingLocalPackager()) {
            builder.setJSBundleFile(jsBundlePath);
        }
    }

    private boolean isUsingLocalPackager() {
        return useDeveloperSupport() && mLanravoPreferences.useLocalPackager();
    }

    private void setupReactInstanceEventListener(
            @NonNull final ReactInstanceManager.ReactInstanceEventListener listener) {

        // Guards against a call before buildReactInstanceManager has assigned the manager.
        if (mReactInstanceManager == null) {
            return;
        }
        try {
            mReactInstanceManager.addReactInstanceEventListener(listener);
            // If the activity does not implement the listener interface the cast throws
            // ClassCastException, and a null provider throws NullPointerException; both are only
            // printed, and the first listener stays registered.
            mReactInstanceManager.addReactInstanceEventListener(
                    (ReactInstanceManager.ReactInstanceEventListener) mActivity.get());
        } catch (ClassCastException |
                NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects getReactInstanceManager to have run, since new views start with
     * mReactInstanceManager; detaching comes before creation and attaching comes last.
     */
    void setupReactRootView(@Nullable final Bundle extras) {

        resetReactRootView(extras);

        handleReactRootViewInit(extras);

        attachReactRootViewWithAnimation();
    }

    private void resetReactRootView(@Nullable final Bundle extras) {
        // clean up view from prior runs but keep the instance manager alive

        if (sReactRootView != null) {

            // A view can have only one parent, so it must leave its old container before
            // attachReactRootViewWithAnimation adds it again.
            if (sReactRootView.getParent() != null) {
                ((ViewGroup) sReactRootView.getParent()).removeView(sReactRootView);
            }

            if (isSSOLaunch(extras) || isInFTUESequence()) { // for welcoming sso user or running the FTUE
                // tear down and rebuild react application

                sReactRootView.unmountReactApplication();
                // Nulling it makes handleReactRootViewInit build and start a fresh view; otherwise
                // the existing view and its mounted app are reattached as they are.
                sReactRootView = null;
            }
        }
    }

    private boolean isSSOLaunch(@Nullable final Bundle extras) {
        // A missing key counts as false, so null extras or extras without the flag are not an SSO
        // launch.
        return extras != null && extras.getBoolean("USER_DID_LOGIN", false);
    }

    private void handleReactRootViewInit(@Nullable final Bundle extras) {

        // Runs even when the old view is kept, so a reused view's context also points at the
        // current activity.
        swapContextWrapperForNewActivity();

        if (sReactRootView == null) {

            // The loading dialog is shown only when a new view is started, not when one is reused.
            handleDisplayLoadingIndicator();

            // pass launch options built from the extras to the react application
            ReactInstanceManager reactInstanceManager = mReactInstanceManager;
            // Null when extras is null, so the app then starts with no initial props.
            Bundle launchArgs = getLaunchOptions(extras);
            sReactRootView = new ReactRootView(sContextWrapper);

            sReactRootView.startReactApplication(
                    mReactInstanceManager, LANRAVO_SDK, launchArgs);

            // Decides visibility right after start, so the app can mount while hidden.
            toggleReactRootViewPendingRequirements();
        }
    }

    private boolean isInFTUESequence() {
        // True while either tutorial is unseen; only when both are seen does the FTUE count as
        // finished.
        return !mLanravoPreferences.hasSeenFTUEPlayTabTutorial() ||
                !mLanravoPreferences.hasSeenFTUEMatchStreamTutorial();
    }

    private void swapContextWrapperForNewActivity() {
        Activity currentActivity = mActivity.get();
        // The first call wraps the activity; later calls only change the base context, so views
        // built on the wrapper follow the new activity.
        if (sContextWrapper == null) {
            sContextWrapper = new MutableContextWrapper(currentActivity);
        } else {
            // deliver events to the correct activity
            sContextWrapper.setBaseContext(currentActivity);
        }
    }

    @Nullable
    private Bundle getLaunchOptions(@Nullable final Bundle extras) {
        // Null extras give null launch options rather than an empty bundle.
        if (extras == null) {
            return null;
        }

        // This compares string forms, so both the integer 123 and the string "123" match.
        boolean didSubmitScore =
                String.valueOf(123)
                        .equals(String.valueOf(extras.get("plow_type")));

        boolean suspendHomeScreenState = String.valueOf(123).equals(
                String.valueOf(extras.get("plow_type")));

        // Missing keys default to false for both flags.
        boolean shouldWelcomeSSOUser = extras.getBoolean("LAUNCH_SSO", false);
        boolean shouldPlayFTUEGame =
                extras.getBoolean("BEGIN_FTUE_MATCH", false);

        Bundle initialProps = new Bundle();
        // Serialized with Gson so the user reaches the JS side as a single JSON string prop.
        initialProps.putString("initialUser", mGson.toJson(
                mUserPreferences.getUser()));
        initialProps.putBoolean(
                "shouldAllowExit", mLanravoPreferences.isExitAllowed());
        initialProps.putBoolean(SUSPENDED_HOME_SCREEN_STATE, suspendHomeScreenState);
        initialProps.putBoolean(DID_SUBMIT_SCORE, didSubmitScore);
        initialProps.putBoolean(SHOULD_WELCOME_SSO_USER, shouldWelcomeSSOUser);
        initialProps.putBoolean(SHOULD_LAUNCH_FTUE, shouldPlayFTUEGame);

        // The tournament prop is present only when the FTUE match flag is set; a missing
        // FTUE_TOURNAMENT extra gives an empty string.
        if (shouldPlayFTUEGame) {
            initialProps.putString(FTUE_TOURNAMENT,
                    extras.getString("FTUE_TOURNAMENT", ""));
        }

        return initialProps;
    }

    private void toggleReactRootViewPendingRequirements() {

        // When requirements are pending, registers this bridge as listener and hides the view;
        // onRequirementsComplete later makes it visible.
        if (!mControlCenter.hasLaunchRequirements()) {
            mControlCenter.addRequirementsListener(this);
            sReactRootView.setVisibility(View.INVISIBLE);
        } else {
            sReactRootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequirementsComplete() {
        // Only changes visibility; sReactRootView must be non-null when the control center calls
        // back.
        sReactRootView.setVisibility(View.VISIBLE);
    }

    private void attachReactRootViewWithAnimation() {
        // With no current activity the view is left detached.
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        sReactRootView.setAlpha(0f); // hide before adding the view
        // The activity's layout must contain R.id.react_container for the view to be added.
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.react_container);
        container.addView(sReactRootView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // fade in the new view
        ObjectAnimator reactRootViewFadeIn = ObjectAnimator.ofFloat(
                sReactRootView, "alpha", 1F);
        // Alpha goes from 0 to 1 over 1000 ms.
        reactRootViewFadeIn.setDuration(1000);
        reactRootViewFadeIn.start();
    }

    private void handleDisplayLoadingIndicator() {

        final Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        // The dialog needs a support fragment manager, so other activity types get no loading
        // indicator.
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }

        final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;

        ProgressModalDialog.show(appCompatActivity.getSupportFragmentManager());

        // Delay 2s then dismiss loading screen if the home screen is already suitable to be shown

        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If requirements are still missing after 2000 ms the dialog stays up; this
                // runnable runs once and does not retry.
                if (mControlCenter.hasLaunchRequirements()) {
                    ProgressModalDialog.dismiss(appCompatActivity.getSupportFragmentManager());
                }
            }
        }, LOADING_DISMISS_DELAY);
    }

    /**
     * Points the PayPal package at the current activity; does nothing if it was never created or
     * has been collected.
     */
    void updatePayPalContext() {
        mPackageLoader.updatePayPalContext();
    }

    /**
     * Forwards every result without checking requestCode; nothing happens if the PayPal package is
     * gone.
     */
    void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
        mPackageLoader.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards every result without checking requestCode; nothing happens when no billing package
     * is held.
     */
    void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
        mPackageLoader.onBillingPackageActivityResult(requestCode, resultCode, data);
    }

    @LanravoReactNativeController.LanravoReactNativeScope
    static class PackageLoader {
        @Inject
        @Named("Current")
        @Nullable
        Provider<Activity> mActivity;
        @Inject
        @NonNull
        Context mContext;
        @Inject
        @NonNull
        PreferencesManager.LanravoManager mLanravoPreferences;

        /**
         * Static and weak: shared by all loaders, and once the package is collected get() returns
         * null, which the forwarding methods treat as no package.
         */
        @VisibleForTesting
        static WeakReference<PayPalPackage> sPayPalPackage;
        @VisibleForTesting
        static WeakReference<ExtraDimensionsPackage> sExtraDimensionsPackage;
        @VisibleForTesting
        static WeakReference<InAppBillingBridgePackage> sBillingPackage;

        @Inject
        PackageLoader() {
        }

        /**
         * Builds a new list each call: nine packages are always new, billing is new only when the
         * flag is on, and PayPal and extra dimensions are created on the first call and reused
         * after.
         */
        private List<ReactPackage> getPackages() {
            List<ReactPackage> reactPackages = new ArrayList<>(
                    Arrays.asList(
                            new LanravoMainReactPackage(), new LanravoReactPackage(),
                            new DirectedScrollViewPackage(), new LinearGradientPackage(),
                            new ImagePickerPackage(),
                            new RandomBytesPackage(), new FastImageViewPackage(),
                            new RNViewOverflowPackage(),
                            new RNReactNativeHapticFeedbackPackage()));

            // A new billing package replaces the stored one on each call while the flag is on;
            // when the flag is off, any reference from an earlier call is left as is.
            if (mLanravoPreferences.isVirtualCurrencyOnly()) {
                sBillingPackage = new WeakReference<>(new InAppBillingBridgePackage());
                reactPackages.add(sBillingPackage.get());
            }

            // Created with the activity current at the first call; updatePayPalContext later swaps
            // in a newer activity.
            if (sPayPalPackage == null) {
                sPayPalPackage = new WeakReference<>(new PayPalPackage(
                        mActivity.get(), PAY_PAL_REQUEST_ID));
            }

            if (sExtraDimensionsPackage == null) {
                sExtraDimensionsPackage = new WeakReference<>(
                        new ExtraDimensionsPackage(mActivity.get()));
            }

            reactPackages.add(sPayPalPackage.get());
            reactPackages.add(sExtraDimensionsPackage.get());

            return reactPackages;
        }

        private void updatePayPalContext() {
            PayPalPackage payPalPackage = sPayPalPackage != null ? sPayPalPackage.get() : null;
            if (payPalPackage == null) {
                return;
            }
            payPalPackage.updateContext(mActivity.get());
        }

        private void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
            PayPalPackage payPalPackage = sPayPalPackage != null ? sPayPalPackage.get() : null;
            if (payPalPackage == null) {
                return;
            }
            payPalPackage.handleActivityResult(requestCode, resultCode, data);
        }

        private void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
            InAppBillingBridgePackage billingBridgePackage = sBillingPackage != null ?
                    sBillingPackage.get() : null;
            if (billingBridgePackage == null) {
                return;
            }
            billingBridgePackage.onActivityResult(requestCode, resultCode, data);
        }
    }
}
