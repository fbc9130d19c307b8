/*
 * Builds the SDK's fixed set of seven native modules and three view managers whenever React Native
 * asks this package for them. Every module is constructed with the bridge's
 * ReactApplicationContext, while the view managers take no arguments. Each call returns a fresh
 * ArrayList of fresh instances, so nothing is shared between calls.
 */
package com.lanravo.react.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanravo.react.modules.ImageHelperModule;
import com.lanravo.react.modules.LanravoAPIManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.LoadingIndicatorModule;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.modules.ReactUserManagerModule;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.views.AppIconViewManager;
import com.lanravo.react.views.BeveledButtonViewManager;
import com.lanravo.react.views.SpotlightMaskedViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the SDK's own native modules and views with React Native; the JS side finds each
 * under the name its getName() gives.
 */
public class LanravoReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Each module added here becomes reachable from JS under its getName(), so a new module
        // needs a name that no other module in this list uses.
        modules.add(new LanravoModule(reactContext));
        modules.add(new ImageHelperModule(reactContext));
        modules.add(new LanravoAPIManagerModule(reactContext));
        modules.add(new LoadingIndicatorModule(reactContext));
        modules.add(new ReactStyleManagerModule(reactContext));
        modules.add(new ReactUserManagerModule(reactContext));
        modules.add(new ReactVersusManagerModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // View managers need no context here; React Native passes a context when it asks one to
        // create a view instance.
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new AppIconViewManager());
        viewManagers.add(new BeveledButtonViewManager());
        viewManagers.add(new SpotlightMaskedViewManager());
        return viewManagers;
    }
}
