/*
 * Hands control from the JavaScript lobby to the game when a match is joined, and asks for
 * location permission on behalf of JavaScript. passControlToPublisherForJoin stores the tournament
 * and match in LanravoContext and registers the AbortObserver with the process lifecycle. It then
 * either connects a synchronous match through YojimboSyncBridge or, for an asynchronous one, shows
 * a tutorial or starts the game. The static mGameStartRunnable reads LanravoContext when it runs,
 * so the current match must be set before executeGameStartRunnable is called. The constructor
 * fills the injected fields through a Dagger subcomponent before any bridge method can run.
 */
package com.lanravo.react.modules;

import android.Manifest;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.GameTutorialFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.LanravoRandomUtils;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;
import javax.inject.Scope;

public class ReactVersusManagerModule extends ReactContextBaseJavaModule
        implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ReactVersusManagerModule> {
    /**
     * Static because the shared runnable and the static executeGameStartRunnable log with it.
     */
    private static final String TAG = "ReactVersusManagerModule";
    /**
     * Keys read from the options map in startLocationManager to override the permission dialog's
     * message and title.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String TITLE_KEY = "title";

    /**
     * Shared by all instances. It reads the current tournament when it runs, not when it is
     * created, so it sees the last LanravoContext.setCurrentMatch call.
     */
    private static Runnable mGameStartRunnable = new Runnable() {
        @Override
        public void run() {
            // only start the gameplay here for async tournaments
            Tournament tournament = LanravoContext.getCurrentTournament();
            if (tournament == null) {
                ContraUtils.log(TAG,"e","mGameStartRunnable failed to executed: Tournament Not Found!");
                return;
            }
            // Synchronous tournaments are left alone here; passControlToPublisherForJoin connects
            // them through YojimboSyncBridge instead of starting the game.
            if (!tournament.isSynchronous()) {
                GameUtils.startGame(HomeActivity.getHomeActivity());
            }
        }
    };

    /**
     * Injected fields stay null until inject runs from the constructor; they are package-private
     * so ReactVersusManagerModule_MembersInjector can assign them directly.
     */
    @Inject
    Context mContext;
    @Inject
    LocationUtils mLocationUtils;
    @Inject
    PermissionUtils mPermissionUtils;
    @Inject
    ReportScoreManager mReportScoreManager;
    @Inject
    PreferencesManager.LanravoManager mLanravoPreferences;
    /**
     * Kept after injection so tests can reach the subcomponent that filled the fields.
     */
    @VisibleForTesting
    Component mReactVersusModuleComponent;

    /**
     * Declares no bindings; inject passes a new instance of it to the subcomponent builder.
     */
    @dagger.Module
    public class ProviderModule {
    }

    @ReactVersusModuleScope
    @Subcomponent(modules = ProviderModule.class)
    public interface Component {
        void inject(ReactVersusManagerModule moduleDelegate);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder ReactVersusModule(ReactVersusManagerModule delegate);

            Builder providerModule(ProviderModule module);

            Component build();
        }
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, ReactVersusManagerModule module) {
        // A new subcomponent is built for each module instance, bound to that instance, and used
        // straight away to inject its fields.
        mReactVersusModuleComponent = component
                .reactVersusModuleBuilder()
                .ReactVersusModule(module)
                .providerModule(new ProviderModule())
                .build();
        mReactVersusModuleComponent.inject(module);
    }

    public ReactVersusManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Injection runs in the constructor, so mContext and the other fields are set before React
        // can call any @ReactMethod.
        inject(LanravoApplicationDelegate.getComponent(), this);
    }

    @Override
    public String getName() {
        return "SKZReactVersusManager";
    }

    @ReactMethod
    public void seedRandomForJoin(ReadableMap matchRecord) {
        // Builds a Match from the JavaScript record and hands it to
        // LanravoRandomUtils.getInstance; the returned instance is discarded.
        Match currentMatch = Match.createFromReadableMap(matchRecord);
        LanravoRandomUtils.getInstance(currentMatch);
    }

    @ReactMethod
    public void passControlToPublisherForJoin(ReadableMap tournamentRecord, ReadableMap matchRecord) {
        // Chat is disconnected before the records are parsed, so it stays disconnected even when
        // the method throws on a null tournament or match.
        LanravoModule.disconnectChat();
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(HomeActivity.getHomeActivity());
        Tournament tournament = Tournament.createFromReadableMap(tournamentRecord);
        Match match = Match.createFromReadableMap(matchRecord);
        // A null from either factory aborts with IllegalArgumentException before any match state
        // is stored.
        if (tournament == null) {
            throw new IllegalArgumentException("ReactVersusManagerModule: setCurrentMatch failed: Received null tournament object");
        }
        if (match == null) {
            throw new IllegalArgumentException("ReactVersusManagerModule: setCurrentMatch failed: Received null match object");
        }

        // Must come before displayGameTutorial, because mGameStartRunnable reads the current
        // tournament from LanravoContext when it runs.
        LanravoContext.setCurrentMatch(tournament, match);
        mReportScoreManager.setPendingMatch(HomeActivity.getHomeActivity());
        // A recorded match asks for screen capture before the game starts. This waits for the
        // answer, which is fine here: React Native calls this off the UI thread.
        if (ReplayUtil.isReplayRecordingEnabled(HomeActivity.getHomeActivity(), match, tournament)) {
            HomeActivity.getHomeActivity().checkScreenRecordPermission();
        }

        // Start to observe the match to abort when user end's the app
        AbortObserver abortObserver = AbortObserver.getInstance();
        // Combines the stored user's id with the match and tournament ids; the same observer is
        // registered with the process lifecycle right after.
        abortObserver.startObservingMatch(userPreferences.getUser().getId(), match.getId(), tournament.getId());

        // Observe the app lifecycle and abort when user ends the app
        ProcessLifecycleOwner.get().getLifecycle().addObserver(abortObserver);

        // Synchronous matches go to the sync client; asynchronous ones pass through
        // displayGameTutorial, which may show a tutorial instead of starting the game.
        if (tournament.isSynchronous()) {
            YojimboSyncBridge.connectClient(match, tournament);
        } else {
            displayGameTutorial(tournament);
        }
    }

    @ReactMethod
    public void disableBackButton(Callback callback) {
        //no - op
    }

    @ReactMethod
    public void setEnableNavBarGesture(boolean enable, Callback callback) {
        //no - op
    }

    @ReactMethod
    public void startLocationManager(ReadableMap options, final Promise promise) {
        // Defaults come from string resources and apply per key, so options carrying only a title
        // still get the default message.
        Resources resources = mContext.getResources();
        String spawnedDefaultTitle = resources.getString(R.string.needs_permission_title);
        String spawnedDefaultMessage = resources.getString(R.string.location_permission_explanation);

        String title = options.hasKey(TITLE_KEY) ? options.getString(TITLE_KEY) : spawnedDefaultTitle;
        String message = options.hasKey(MESSAGE_KEY) ? options.getString(MESSAGE_KEY) : spawnedDefaultMessage;

        mPermissionUtils.requestPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                title,
                message,
                getReactApplicationContext().getResources().getString(R.string.go_to_location_permission_settings),
                (permission, isGranted) -> {
                    // A denial is recorded in preferences and rejects the promise; a grant
                    // resolves it with true.
                    if (!isGranted) {
                        mLanravoPreferences.setHasDeniedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        promise.reject("Location Permission Denied");
                    } else {
                        promise.resolve(true);
                        // The promise resolves before this refresh starts, so JavaScript doesn't
                        // wait for a location fix, and this callback ignores the updated location.
                        mLocationUtils.getForceUpdatedLocation(ignored -> { });
                    }
                }
        );
    }

    /**
     * Adds the fragment to HomeActivity's fragment manager under the tag TUTORIAL_FRAGMENT,
     * without a container view.
     */
    private void launchTutorialFragment(Fragment gameTutorialFragment) {
        HomeActivity.getHomeActivity()
                .getHomeFragmentManager()
                .beginTransaction()
                .add(gameTutorialFragment, "TUTORIAL_FRAGMENT")
                .commit();
    }

    /**
     * Chooses one of three outcomes. First is the general game tutorial, if it exists and hasn't
     * been seen. Next is the tournament's tutorial image, if its URL is non-empty and it hasn't
     * been seen for that tournament id. Otherwise the game starts at once. For example, with the
     * general tutorial already seen and tournament 7 carrying an image URL, the first join shows
     * the image and marks 7 viewed, and the next join of 7 starts the game. The two tutorial
     * branches don't start the game here.
     */
    private void displayGameTutorial(Tournament tournament) {
        LanravoPreferences preferences = LanravoPreferences.instance(getCurrentActivity());
        if (HomeActivity.getHomeActivity().isTutorialExists() && !preferences.isGameTutorialViewed()) {
            GameTutorialFragment tutorial = GameTutorialFragment.newInstance(true);
            // The general tutorial counts as viewed as soon as it is queued, so later joins skip
            // it.
            preferences.setGameTutorialViewed(true);
            launchTutorialFragment(tutorial);
        } else if (tournament.getTutorialImageUrl() != null
                && !tournament.getTutorialImageUrl().equals("")
                && !preferences.isTournamentTutorialViewed(tournament.getId())) {
            GameTutorialFragment tutorial = GameTutorialFragment.newInstance(true, tournament.getTutorialImageUrl());

            launchTutorialFragment(tutorial);
            preferences.setTournamentTutorialViewed(tournament.getId(), true);
        } else {
            executeGameStartRunnable();
        }
    }

    /**
     * Runs the game start runnable.
     * <p>
     * Synchronous tournaments don't start the game activity from here.
     */
    public static void executeGameStartRunnable() {
        // The static field is not final, so it is checked for null before it runs.
        if (mGameStartRunnable == null) {
            ContraUtils.log(TAG,"e","executeGameStartRunnable failed: Runnable Not Found!");
            return;
        }
        mGameStartRunnable.run();
    }

    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface ReactVersusModuleScope {
    }
}
