package com.lanravo.jobs.match;

import com.facebook.react.bridge.ReactContext;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** What the match jobs share: a guest on the home screen joins a server match as its JavaScript does. */
abstract class MatchFlow extends SdkTest {
    protected Map<String, Object> mMatch;
    protected Map<String, Object> mTournament;

    protected void launchToHome() {
        launchUntil(HomeActivity.class);
        runUntil(() -> reactContext() != null);
    }

    protected Map<String, Object> createMatch(String tournamentId) {
        return mServer.createMatch(tournamentId, userId());
    }

    protected static String userId() {
        return LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser().getId();
    }

    /** JavaScript seeds the match's random generator and hands the match to the game; the game in front. */
    protected ExampleGameActivity join(Map<String, Object> match) {
        mMatch = match;
        for (Map<String, Object> category : mServer.getTournamentCategories()) {
            for (Map<String, Object> tournament : (List<Map<String, Object>>) category.get("tournaments")) {
                mTournament = tournament.get("id").equals(match.get("tournament_id")) ? tournament : mTournament;
            }
        }
        // The player has seen the tutorials before, so the game starts at once.
        LanravoPreferences prefs = LanravoPreferences.instance(RuntimeEnvironment.getApplication());
        prefs.setGameTutorialViewed(true);
        prefs.setTournamentTutorialViewed((String) mTournament.get("id"), true);
        reactContext().callNativeMethod("SKZReactVersusManager", "seedRandomForJoin", js(mMatch));
        reactContext().callNativeMethod("SKZReactVersusManager", "passControlToPublisherForJoin", js(mTournament), js(mMatch));
        return runUntilScreen(ExampleGameActivity.class);
    }

    /** The data of the last event of that name emitted to JavaScript, or null. */
    protected static Object emitted(String name) {
        Object data = null;
        for (ReactContext.EmittedEvent event : ReactContext.getEmittedEvents()) {
            data = event.name.equals(name) ? event.data : data;
        }
        return data;
    }
}
