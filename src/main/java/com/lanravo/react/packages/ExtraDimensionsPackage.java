/*
 * Creates one native module for React Native from the bridge's context and the activity given at
 * construction, and contributes no views.
 */
package com.lanravo.react.packages;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanravo.react.modules.ExtraDimensionsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers ExtraDimensionsModule, which measures the window of the activity this package was made
 * with.
 */
public class ExtraDimensionsPackage implements ReactPackage {

    /**
     * Set once by the constructor and handed unchanged to every module this package creates;
     * nothing here replaces it later.
     */
    private Activity mActivity;

    public ExtraDimensionsPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Each call builds a new module, and all of them share the one stored activity.
        modules.add(new ExtraDimensionsModule(reactContext, mActivity));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
