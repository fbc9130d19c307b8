package com.lanravo.jobs.host;

import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.storage.LanravoPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** What the game-host tests share: reaching home, and joining a tournament as the JavaScript side does. */
abstract class MatchPlay extends SdkTest {

    /** Launches the example game up to the home screen, then joins a match of the tournament. */
    protected Map<String, Object> joinMatch(String tournamentId) {
        launchHome();
        return joinFromHome(tournamentId);
    }

    protected void launchHome() {
        Host.launch(ExampleGameActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        untilHome();
    }

    /** The first-run screens take a while on a busy machine. */
    protected void untilHome() {
        for (int i = 0; i < 3 && !(Host.top() instanceof HomeActivity); i++) {
            runUntil(() -> Host.top() instanceof HomeActivity);
        }
    }

    protected Map<String, Object> joinFromHome(String tournamentId) {
        runUntil(() -> reactContext() != null);
        String userId = LanravoPreferences.instance(RuntimeEnvironment.getApplication()).getCurrentUserId();
        Map<String, Object> match = mServer.createMatch(tournamentId, userId, mServer.createUser("rival", "secret"));
        // No tutorial before the match (GameTutorialFragment is another job).
        Map<String, Object> tournament = new java.util.HashMap<>(tournament(tournamentId));
        tournament.remove("tutorial_image_url");
        LanravoPreferences.instance(RuntimeEnvironment.getApplication()).setGameTutorialViewed(true);
        reactContext().callNativeMethod("SKZReactVersusManager", "passControlToPublisherForJoin",
                toReadable(tournament), toReadable(match));
        return match;
    }

    protected static ReactContext reactContext() {
        return LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> tournament(String id) {
        for (Map<String, Object> category : mServer.getTournamentCategories()) {
            for (Map<String, Object> tournament : (List<Map<String, Object>>) category.get("tournaments")) {
                if (id.equals(tournament.get("id"))) {
                    return tournament;
                }
            }
        }
        throw new IllegalArgumentException(id);
    }

    @SuppressWarnings("unchecked")
    private static Object toReadable(Object value) {
        if (value instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Object v = toReadable(e.getValue());
                if (v == null) map.putNull(e.getKey());
                else if (v instanceof Boolean) map.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Number) map.putDouble(e.getKey(), ((Number) v).doubleValue());
                else if (v instanceof WritableNativeMap) map.putMap(e.getKey(), (WritableNativeMap) v);
                else if (v instanceof WritableNativeArray) map.putArray(e.getKey(), (WritableNativeArray) v);
                else map.putString(e.getKey(), String.valueOf(v));
            }
            return map;
        }
        if (value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object item : (List<?>) value) {
                Object v = toReadable(item);
                if (v == null) array.pushNull();
                else if (v instanceof Boolean) array.pushBoolean((Boolean) v);
                else if (v instanceof Number) array.pushDouble(((Number) v).doubleValue());
                else if (v instanceof WritableNativeMap) array.pushMap((WritableNativeMap) v);
                else if (v instanceof WritableNativeArray) array.pushArray((WritableNativeArray) v);
                else array.pushString(String.valueOf(v));
            }
            return array;
        }
        return value;
    }
}
