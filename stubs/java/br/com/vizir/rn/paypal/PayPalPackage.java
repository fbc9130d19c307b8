/*
 * Stand-in for react-native-paypal's PayPalPackage (React Native cannot load on the JVM, so neither
 * can this package). No PayPal service is reached from here: its one module, "PayPal", takes no
 * payment request, so nothing is ever paid.
 */
package br.com.vizir.rn.paypal;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class PayPalPackage implements ReactPackage {

    /**
     * The activity and request code would open PayPal's payment screen and match its result; no
     * payment screen is opened here, so neither is needed.
     */
    public PayPalPackage(@Nullable Activity activity, int paymentRequestCode) {
    }

    /**
     * No payment screen is opened here, so there is no activity to follow.
     */
    public void updateContext(@Nullable Activity activity) {
    }

    /**
     * No payment screen is opened here, so no payment result arrives.
     */
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new PayPalModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    static class PayPalModule extends ReactContextBaseJavaModule {

        PayPalModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "PayPal";
        }
    }
}
