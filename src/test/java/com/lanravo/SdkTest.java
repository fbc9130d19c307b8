package com.lanravo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;

import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.Map;

import stubs.backend.GameServer;

/**
 * What the job tests share: the backend stand-in, the game's meta-data pointing at it, and the
 * example game that launches the SDK. Each test class runs in its own JVM (see the pom), since the
 * SDK keeps its state in static fields.
 */
public abstract class SdkTest {
    protected GameServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new GameServer();
        mServer.start();
        Host.installGameMetaData(Host.gameMetaData(mServer.getUrl()));
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Starts the example game, which calls Lanravo.launch, and runs until the given screen is in front. */
    protected <T extends Activity> T launchUntil(Class<T> screen) {
        Host.launch(ExampleGameActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return runUntilScreen(screen);
    }

    protected <T extends Activity> T runUntilScreen(Class<T> screen) {
        Host.runUntil(() -> screen.isInstance(Host.top()), 60000);
        return screen.cast(Host.top());
    }

    /** The fragment of that class in the activity in front, once it shows, else null. */
    protected <T extends Fragment> T runUntilFragment(Class<T> fragmentClass) {
        Host.runUntil(() -> findFragment(fragmentClass) != null, 60000);
        return findFragment(fragmentClass);
    }

    protected static <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        Activity top = Host.top();
        if (!(top instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment) && fragment.isAdded()) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }

    /** Runs the main looper and the backend until the condition holds. */
    protected static boolean runUntil(java.util.function.BooleanSupplier done) {
        return Host.runUntil(done, 60000);
    }

    /** The React context the home screen's root view runs, once it has started. */
    protected static ReactContext reactContext() {
        return LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();
    }

    /** A server record as JavaScript hands it over: parsed from its JSON, numbers as doubles. */
    protected static ReadableMap js(Map<String, Object> record) {
        return (ReadableMap) toJs(new Gson().fromJson(new Gson().toJson(record), Object.class));
    }

    @SuppressWarnings("unchecked")
    private static Object toJs(Object value) {
        if (value instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            ((Map<String, Object>) value).forEach((key, item) -> {
                Object v = toJs(item);
                if (v instanceof ReadableMap) map.putMap(key, (ReadableMap) v);
                else if (v instanceof ReadableArray) map.putArray(key, (ReadableArray) v);
                else if (v instanceof Boolean) map.putBoolean(key, (Boolean) v);
                else if (v instanceof Double) map.putDouble(key, (Double) v);
                else map.putString(key, (String) v);
            });
            return map;
        }
        if (value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object item : (List<?>) value) {
                Object v = toJs(item);
                if (v instanceof ReadableMap) array.pushMap((ReadableMap) v);
                else if (v instanceof ReadableArray) array.pushArray((ReadableArray) v);
                else if (v instanceof Boolean) array.pushBoolean((Boolean) v);
                else if (v instanceof Double) array.pushDouble((Double) v);
                else array.pushString((String) v);
            }
            return array;
        }
        return value;
    }
}
