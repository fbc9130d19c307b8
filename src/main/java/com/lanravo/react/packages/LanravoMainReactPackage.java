/*
 * React package that wraps the stock MainReactPackage. Its constructor first installs, as the
 * provider's shared client, an OkHttp client that has LanravoInterceptor added. It then creates
 * the wrapped package, and the three overrides pass view managers, module info and native modules
 * straight through to it.
 */
package com.lanravo.react.packages;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.lanravo.api.LanravoInterceptor;

import java.util.List;

import okhttp3.OkHttpClient;

public class LanravoMainReactPackage extends LazyReactPackage {
    private com.facebook.react.shell.MainReactPackage mMainReactPackage;

    public LanravoMainReactPackage() {
        // Replaces the client that OkHttpClientProvider hands out, so React networking that gets
        // its client from the provider afterwards sends every request through LanravoInterceptor.
        OkHttpClient client = OkHttpClientProvider
                .createClient()
                .newBuilder()
                .addInterceptor(new LanravoInterceptor.Creator().create())
                .build();
        OkHttpClientProvider.replaceOkHttpClient(client);
        // The wrapped package is created after the client swap. Its networking modules that ask
        // the provider for a client therefore get the intercepted one.
        mMainReactPackage =  new com.facebook.react.shell.MainReactPackage();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return mMainReactPackage.createViewManagers(reactContext);
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return mMainReactPackage.getReactModuleInfoProvider();
    }

    @Override
    public List<ModuleSpec> getNativeModules(ReactApplicationContext reactContext){
        // The list is returned unchanged; this package adds no modules of its own.
        List<ModuleSpec> list = mMainReactPackage.getNativeModules(reactContext);
        return list;
    }
}
