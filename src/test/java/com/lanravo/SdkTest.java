package com.lanravo;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lanravo.push.PushRegistrationService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.GameServer;

import static org.robolectric.Shadows.shadowOf;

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

    /** Plays Android's part: the services of that class that the SDK started since the last call, in order; others are passed over. */
    protected static List<Intent> startedServices(Class<? extends Service> service) {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                started.add(intent);
            }
        }
        return started;
    }

    /** Plays Android's part: runs each push registration service the SDK started; returns how many. */
    protected static int runRegistrations() {
        List<Intent> started = startedServices(PushRegistrationService.class);
        for (Intent intent : started) {
            Robolectric.buildIntentService(PushRegistrationService.class, intent).create().handleIntent();
        }
        return started.size();
    }

    /** The device's part: the example game is the launcher's entry for this app. */
    protected static void declareGameLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName game = new ComponentName(app, ExampleGameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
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
