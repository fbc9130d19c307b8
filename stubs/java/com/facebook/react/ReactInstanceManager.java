/*
 * Stand-in for React Native's ReactInstanceManager (the real engine needs native code that cannot
 * load on the JVM). It keeps the packages and settings it was built with (see builder()). When a
 * ReactRootView starts its application and no React context exists yet, the manager creates a
 * ReactApplicationContext around the application, registers the core UIManagerModule and each
 * package's native modules (createNativeModules) and view managers (createViewManagers) under the
 * names their getName() gives, and then tells each listener onReactContextInitialized(context). No
 * JavaScript runs, so the bundle path is not kept, and a back press goes straight to the
 * DefaultHardwareBackBtnHandler given to onHostResume.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final DevSupportManager mDevSupportManager;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mListeners = new ArrayList<>();
    private LifecycleState mLifecycleState;
    @Nullable
    private ReactApplicationContext mCurrentReactContext;
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    @Nullable
    private DefaultHardwareBackBtnHandler mDefaultBackButtonHandler;

    ReactInstanceManager(Application application, boolean useDeveloperSupport,
            LifecycleState initialLifecycleState, List<ReactPackage> packages) {
        mApplication = application;
        mDevSupportManager = new DevSupportManager(useDeveloperSupport);
        mLifecycleState = initialLifecycleState;
        mPackages = new ArrayList<>(packages);
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Null until a root view has started the application.
     */
    @Nullable
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    /**
     * The developer menu needs the packager and a JavaScript engine, neither of which runs here,
     * so there is nothing to show.
     */
    public void showDevOptionsDialog() {
    }

    void attachRootView(ReactRootView rootView) {
        if (mCurrentReactContext == null) {
            createReactContext();
        }
    }

    private void createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        context.onHostResume(mCurrentActivity.get());

        List<NativeModule> nativeModules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        nativeModules.add(new UIManagerModule(context));
        for (ReactPackage reactPackage : mPackages) {
            nativeModules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.initialize(nativeModules, viewManagers);
        mCurrentReactContext = context;

        // A listener may remove itself while being told, so the listeners are told from a copy.
        for (ReactInstanceEventListener listener : new ArrayList<>(mListeners)) {
            listener.onReactContextInitialized(context);
        }
    }

    public void onHostResume(Activity activity,
            @Nullable DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        mCurrentActivity = new WeakReference<>(activity);
        mDefaultBackButtonHandler = defaultBackButtonHandler;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /**
     * No JavaScript back handler exists here, so the press goes to the default handler given to
     * onHostResume.
     */
    public void onBackPressed() {
        if (mDefaultBackButtonHandler != null) {
            mDefaultBackButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    /**
     * The results the engine would pass on are for JavaScript-driven modules (the image picker's),
     * none of which runs here, so no one waits for them.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
            @Nullable Intent data) {
    }
}
