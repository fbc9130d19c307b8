package com.lanravo.jobs.host;

import android.content.Intent;

import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.storage.LanravoPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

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
        return joinFromHome(tournamentId, Runnable::run);
    }

    /** As above; jsThread makes the join call, as React Native does on a thread of its own. */
    protected Map<String, Object> joinFromHome(String tournamentId, Consumer<Runnable> jsThread) {
        runUntil(() -> reactContext() != null);
        String userId = LanravoPreferences.instance(RuntimeEnvironment.getApplication()).getCurrentUserId();
        Map<String, Object> match = mServer.createMatch(tournamentId, userId, mServer.createUser("rival", "secret"));
        // No tutorial before the match (GameTutorialFragment is another job).
        Map<String, Object> tournament = new java.util.HashMap<>(tournament(tournamentId));
        tournament.remove("tutorial_image_url");
        LanravoPreferences.instance(RuntimeEnvironment.getApplication()).setGameTutorialViewed(true);
        jsThread.accept(() -> reactContext().callNativeMethod("SKZReactVersusManager", "passControlToPublisherForJoin",
                js(tournament), js(match)));
        return match;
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
}
