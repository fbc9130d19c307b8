/*
 * Holds one process-wide controller that decides, from a remote settings fetch, whether the app
 * may be entered, and that handles end-of-match work. initialize builds the Dagger subcomponent,
 * injects the fields, verifies the integration, then fetches settings. On success it stores the
 * settings, notifies and clears the registered RequiredSetupListeners, releases stale React Native
 * assets and calls the InitializationListener. On failure, network errors are retried up to twice,
 * one second apart; otherwise AppDisabledActivity opens with a mode. Score reporting picks a sync
 * or async path from the current tournament and submits or aborts the current match through
 * ReportScoreManager. create must run before get returns non-null, and initialize must run before
 * any injected field is used.
 */
package com.lanravo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.LoadingIndicatorDialog;
import com.lanravo.model.Match;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.push.local.LocalNotificationReceiver;
import com.lanravo.push.local.LocalNotificationService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * This class contains Lanravo specific business logic.
 */
public final class LanravoControlCenter implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoControlCenter> {

    private static final String TAG = "LANRAVO_CONTROL_CENTER";
    /**
     * Snapshot of the stored settings, refreshed from the preferences manager after each
     * successful fetch; being static, it is shared by the whole process.
     */
    private static Map<String, String> settings;

    private static final String APP_DISABLED_FRAGMENT = "AppDisabledFragment_SettingsFailed";
    /**
     * Settings key searched for in a 403 response body to decide whether the out-of-date prompt
     * stays enabled.
     */
    private static final String OUT_OF_DATE_PROMPT = "out.of.date.prompt";
    /**
     * Delay before each network-error retry of the settings call; with MAX_FETCH_SETTINGS_RETRIES
     * at 2, a failing network gets three attempts in total, roughly one second apart.
     */
    private static final int RETRY_SETTINGS_DELAY_MS = 1000;
    private static final int MAX_FETCH_SETTINGS_RETRIES = 2;
    /**
     * Static and built lazily from the first current Activity seen; later show and hide calls
     * reuse this same dialog even when the current Activity has changed.
     */
    private static LoadingIndicatorDialog dialog;
    /**
     * Set only by a successful settings fetch and read by hasLaunchRequirements; nothing sets it
     * back to false.
     */
    private boolean settingsCallCompleted = false;
    /**
     * Starts true; only a 403 body carrying the out-of-date prompt key can change it, and its
     * value decides which AppDisabledMode the failure path sends.
     */
    private boolean outOfDateEnabled = true;
    /**
     * Counts network retries of the settings call; set back to zero whenever a failure is not
     * retried.
     */
    private int fetchSettingsRetryCount = 0;

    /**
     * Receives the final success result from onSettingsSuccess; it is null until initialize stores
     * it.
     */
    InitializationListener callbackListener;

    /**
     * Kept as a Provider so each get returns the Activity that is current at call time; get may
     * return null, which the loading and failure paths check.
     */
    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    @Inject
    @NonNull
    IntegrationVerification mIntegration;

    @Inject
    @NonNull
    LanravoReactNativeController mReactController;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;

    @Inject
    @NonNull
    LanravoApi mLanravoApi;

    @Inject
    @NonNull
    ReportScoreManager mReportScoreManager;

    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;

    /**
     * Shared by every submit and abort call. A non-null result is serialized with Gson, keeping
     * null fields, and emitted to React Native as DisplayMatchResults; a null result is only
     * logged.
     */
    private final ReportScoreManager.ReportScoreListener mReportScoreListener =
            new ReportScoreManager.ReportScoreListener() {
        @Override
        public void onReportResult(final HashMap result) {
            if (result == null) {
                ContraUtils.log(TAG, "d",
                        String.format(Locale.getDefault(), "SubmitScore for Match Failed: %s", result));
            } else {
                mReactController.emit("DisplayMatchResults",
                        new GsonBuilder().serializeNulls().create().toJson(result));
            }
        }
    };

    /**
     * Singleton instance, created in {@link #create(Context)}
     */
    @SuppressLint("StaticFieldLeak")
    private static LanravoControlCenter mControlCenter;

    /**
     * This is held as long as the <code>LanravoControlCenter</code> is relevant
     */
    private Component mControlCenterComponent;

    /**
     * List of Activities or Fragments that need to know when the setup call completes.
     * Have the Activity or Fragment implement RequiredSetupListener, then call
     * {@link LanravoControlCenter#addRequirementsListener(RequiredSetupListener)} with the
     * listener as the parameter.
     */
    private List<RequiredSetupListener> mRequirementsListeners = new ArrayList<>();
    private SharedPreferences mDefaultPreferences;

    /**
     * Dagger method so that the <code>LanravoControlCenter</code> can inject its members with Dagger
     * @param appComponent the application dagger component
     * @param controlCenter the created <code>LanravoControlCenter</code>
     */
    @Override
    public void inject(final LanravoApplicationDelegate.AppComponent appComponent,
                       final LanravoControlCenter controlCenter) {
        // Binds this instance and a fresh ControlModule, so each call builds a new subcomponent
        // that replaces the previous one.
        mControlCenterComponent = appComponent.controlCenterBuilder()
                .controlCenter(controlCenter)
                .controlModule(new ControlModule())
                .build();
        // Assigns every @Inject field; until this runs those fields are null.
        mControlCenterComponent.inject(LanravoControlCenter.this);
    }

    /**
     * Dagger subcomponent for the control center
     */
    @ControlCenterScope
    @Subcomponent(modules = ControlModule.class)
    public interface Component {
        void inject(LanravoControlCenter lanravoControlCenter);

        @Subcomponent.Builder
        interface Builder {
            /**
             * Makes the given control center instance available inside the subcomponent graph.
             */
            @BindsInstance
            Builder controlCenter(LanravoControlCenter target);
            Builder controlModule(ControlModule module);
            Component build();
        }
    }

    /**
     * Dagger module for the control center component
     */
    @dagger.Module
    class ControlModule {}

    /**
     * Dagger scope for a control center instance
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface ControlCenterScope {}

    /**
     * Listener that provides an update on the setup calls
     */
    public interface InitializationListener {
        void onSuccess();
        void onError(final String errorMessage);
    }

    /**
     * Listener that provides an update on the setup calls
     */
    public interface RequiredSetupListener {
        void onRequirementsComplete();
    }

    /**
     * Private constructor; keeps the default shared preferences.
     */
    private LanravoControlCenter(final Context applicationContext) {
        mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    /**
     * Creates the singleton only once; later calls keep the first instance and ignore their
     * context.
     */
    static void create(Context applicationContext) {
        if (mControlCenter == null) {
            mControlCenter = new LanravoControlCenter(applicationContext);
        }
    }

    /**
     * Returns null until create has run.
     */
    public static LanravoControlCenter get() {
        return mControlCenter;
    }

    /**
     * Adds a listener that will be triggered when the setup calls are completed
     */
    public void addRequirementsListener(RequiredSetupListener requirementsListener) {
        // A listener is kept until the next successful settings fetch, which calls each entry once
        // and clears the list. A listener added after that waits for the following success, and a
        // duplicate entry is called once per entry.
        mRequirementsListeners.add(requirementsListener);
    }

    /**
     * Sets up Dagger, verifies the integration and starts the required setup calls
     */
    void initialize(final Activity activity, final InitializationListener callbackListener) {
        // Stored first because success is reported later from the settings callback, not from this
        // method.
        this.callbackListener = callbackListener;

        // Dagger must be initialised before the application component is read; the injection
        // targets the singleton that get returns.
        LanravoApplicationDelegate.initDagger(activity);
        mControlCenter.inject(LanravoApplicationDelegate.getComponent(), mControlCenter);
        LanravoApplicationDelegate.getLanravoPreferencesManager().updateIsFreshInstall(activity, activity.getPackageName());

        // The verifier is handed the listener; a failed verification stops here without fetching
        // settings.
        if (!mIntegration.verify(callbackListener)) {
            return;
        }

        requiredSetup();
    }

    /**
     * Makes all the necessary setup calls to Lanravo, all need to be done before any Lanravo
     * Activities or Fragments can be used.
     * The callback will determine if the user is allowed into the app.
     */
    private void requiredSetup() {
        fetchSettings();
    }

    /**
     * Restarts the fetch without resetting the retry counter; the delayed network retries also
     * call this method.
     */
    public void retryFetchSettings() {
        fetchSettings();
    }

    /**
     * Sends a get request to fetch the settings.
     */
    private void fetchSettings() {
        // The dialog is shown before the request; a success, or a failure that is not retried,
        // hides it again.
        showHideLoadingIndicator(true);
        mLanravoApi.getSettings(new Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] settingCells, Response response) {
                onSettingsSuccess(settingCells);
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "e",
                        String.format(Locale.getDefault(),
                                "Error getting Game Settings: msg: %s, response: %s, url: %s, successType: %s, cause: %s",
                                error.getMessage(), error.getResponse(), error.getUrl(), error.getSuccessType(), error.getCause()));
                // A 403 is read for the out-of-date flag and marked binary disabled, so it is
                // never retried.
                if (error.getResponse() != null && error.getResponse().getStatus() == 403) {
                    setIsOutOfDateEnabled(error.getResponse().getBody());
                    onSettingsFailure(true, false);
                } else {
                    // Other failures are retried only when Retrofit classifies them as NETWORK;
                    // HTTP and conversion errors go straight to the disabled screen.
                    onSettingsFailure(false, error.getKind() == RetrofitError.Kind.NETWORK);
                }
            }
        });
    }

    /**
     * Reads only the first line of the error body as a JSON array of key/value objects and sets
     * outOfDateEnabled from the first entry whose key matches OUT_OF_DATE_PROMPT. Boolean.valueOf
     * returns true only for "true", ignoring case, so any other value disables the prompt. Entries
     * after a match are not parsed, and read or parse failures are printed and leave the flag
     * unchanged.
     */
    private void setIsOutOfDateEnabled(TypedInput response) {
        try (InputStream in = response.in();
             Scanner scan = new Scanner(in)) {
            String json = "";
            if(scan.hasNextLine()){
                json = scan.nextLine();
            }
            JSONArray jsonArray = new JSONArray(json);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                String key = jsonobject.getString("key");
                String value = jsonobject.getString("value");
                if(key.equals(OUT_OF_DATE_PROMPT)) {
                    outOfDateEnabled = Boolean.valueOf(value);
                    break;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the loading indicator dialog.
     * @param showDialog If true, show the dialog. If false, hide it.
     */
    private void showHideLoadingIndicator(boolean showDialog) {
        // With no current Activity, nothing is created, shown or hidden.
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        if (dialog == null) {
            dialog = new LoadingIndicatorDialog(mActivity.get());
        }
        if (showDialog) {
            dialog.show();
        } else {
            dialog.hide();
        }
    }

    /**
     * Calls each listener once in registration order, then empties the list so a later success
     * does not call them again.
     */
    private void updateRequirementsListeners() {
        for (RequiredSetupListener requirementsListener : mRequirementsListeners) {
            requirementsListener.onRequirementsComplete();
        }
        mRequirementsListeners.clear();
    }

    /**
     * Triggers if the settings call successfully completes, meaning the app was accepted
     * @param settings the settings returned by the API call
     */
    private void onSettingsSuccess(SettingCell[] settings) {
        // Listeners run before the settings are stored and before settingsCallCompleted is set, so
        // during their callback hasLaunchRequirements still returns false.
        updateRequirementsListeners();
        showHideLoadingIndicator(false);
        // Persists the new settings, then reads them back to refresh the static snapshot.
        mLanravoPreferences.updateSettings(settings);

        LanravoControlCenter.settings = mLanravoPreferences.getSettings();

        settingsCallCompleted = true;
        // By this point settingsCallCompleted is true, so hasLaunchRequirements already reports
        // ready when onSuccess fires.
        prepareSDK();
        callbackListener.onSuccess();
    }

    /**
     * Triggers if the settings call fails. Network failures are retried a limited number of
     * times, otherwise the app disabled screen is shown.
     *
     * @param binaryDisabled whether or not the game binary was rejected by the server
     * @param isNetworkFailure whether the call failed because of a network error
     */
    private void onSettingsFailure(boolean binaryDisabled, boolean isNetworkFailure) {
        // Example: on the first network failure the count is 0, below 2, so it becomes 1 and a
        // retry is posted; the second failure makes it 2; the third fails this check and reaches
        // the disabled screen.
        if (isNetworkFailure && !binaryDisabled && fetchSettingsRetryCount < MAX_FETCH_SETTINGS_RETRIES) {
            fetchSettingsRetryCount++;
            ContraUtils.log(TAG, "w",
                    "Settings call failed, retrying. Retry count: " + fetchSettingsRetryCount);
            // new Handler() binds to the calling thread's Looper, so the retry runs on the thread
            // that delivered the failure.
            new Handler().postDelayed(this::retryFetchSettings, RETRY_SETTINGS_DELAY_MS);
        } else {
            // Cleared so that a later manual retry starts with the full retry budget.
            fetchSettingsRetryCount = 0;
            showHideLoadingIndicator(false);
            final Activity activity = (mActivity != null) ? mActivity.get() : null;
            if (activity == null) {
                return;
            }
            Intent appDisabledIntent = new Intent(activity, AppDisabledActivity.class);
            // A 403 with the prompt enabled gives BINARY_DISABLED_MODE. A disabled prompt gives
            // FORCE_UPDATE_DISABLED whatever the failure kind. Everything else, such as exhausted
            // network retries, gives NO_NETWORK_MODE.
            if (outOfDateEnabled && binaryDisabled) {
                appDisabledIntent.putExtra("AppDisabledMode", LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE.name());
            } else if (!outOfDateEnabled) {
                appDisabledIntent.putExtra("AppDisabledMode", LanravoConstants.AppDisabledMode.FORCE_UPDATE_DISABLED.name());
            } else {
                appDisabledIntent.putExtra("AppDisabledMode", LanravoConstants.AppDisabledMode.NO_NETWORK_MODE.name());
            }
            activity.startActivity(appDisabledIntent);
        }
    }

    /**
     * Returns null when there is no current Activity or it is not a FragmentActivity.
     */
    private FragmentManager getSupportFragmentManager() {
        Activity activity = mActivity.get();
        if (activity != null && activity instanceof FragmentActivity) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    /**
     * Looks a fragment up by tag, returning null when there is no fragment manager.
     */
    private Fragment getFragment(FragmentManager fragmentManager, String fragmentTag) {
        return (fragmentManager != null) ? fragmentManager.findFragmentByTag(fragmentTag) : null;
    }

    /**
     * Releases stale React Native assets once the settings are loaded.
     */
    private void prepareSDK() {

        mReactController.releaseStaleAssets();
    }

    /**
     * Hands the intent over to the deep link handling.
     *
     * @param intent Intent that is received upon launching the app or calling a deeplink
     */
    void processDeepLinkIntent(final Intent intent) {
        mDeepLinkUtil.processDeepLinkIntent(intent);
    }

    /**
     * An activity that is not an AppCompatActivity gets a long Toast and finishes at once.
     * Otherwise an alert is shown whose listener, set through a static setter, finishes the
     * activity on either button.
     */
    void showInitializationFailureDialog(final Activity parentActivity, final String message) {
        if (!(parentActivity instanceof AppCompatActivity)) {
            Toast.makeText(parentActivity, message, Toast.LENGTH_LONG).show();
            parentActivity.finish();
            return;
        }
        final GeneralAlertDialog generalAlertDialog = GeneralAlertDialog.newInstance(message, false, true);
        GeneralAlertDialog.setListener(new InitializationFailureDialog(parentActivity));
        generalAlertDialog.show(((AppCompatActivity) parentActivity).getSupportFragmentManager());
    }

    void registerActivity(final Activity activity) {
        LanravoApplicationDelegate.registerDaggerActivity(activity);
    }

    /**
     * Both buttons finish the same activity, so the dialog only acknowledges the failure before
     * the activity closes.
     */
    static class InitializationFailureDialog implements GeneralAlertDialog.NoticeDialogListener {
        private final Activity activity;

        InitializationFailureDialog(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDialogPositiveClick(final DialogFragment dialog) {
            activity.finish();
        }

        @Override
        public void onDialogNegativeClick(final DialogFragment dialog) {
            activity.finish();
        }
    }

    /**
     * Cancels only an alarm whose PendingIntent has the same request code (LocalNotificationService.LOCAL_ALARM) and an equal intent
     * for LocalNotificationReceiver. With flags 0, getBroadcast creates the PendingIntent if none
     * exists, and cancelling it then has no effect.
     */
    void cancelUnfinishedGameNotification(Activity matchActivity) {
        final Intent alarmIntent = new Intent(matchActivity, LocalNotificationReceiver.class);
        final PendingIntent sender = PendingIntent.getBroadcast(matchActivity,
                LocalNotificationService.LOCAL_ALARM,
                alarmIntent,
                0);
        final AlarmManager alarmManager = (AlarmManager) matchActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @SuppressLint("PrivateResource")
    void returnToLanravo(@NonNull Activity activity) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        // Sets the class loader used when the extras, including the match object, are unparcelled.
        intent.setExtrasClassLoader(Thread.currentThread().getContextClassLoader());
        // The values 123 and 2455 are fixed and passed through unchanged; 2455 is the request code
        // that the caller's onActivityResult receives.
        intent.putExtra("plow_type", 123);
        intent.putExtra("plow_match", LanravoContext.getCurrentMatch());
        // The start and the fade transition run together on the UI thread, since
        // overridePendingTransition must follow startActivity directly.
        activity.runOnUiThread(() -> {
            activity.startActivityForResult(intent, 2455);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        });
    }

    /**
     * Stops the replay, clears the current match, cancels the local alarm, then restores the
     * orientation; after this, submitScore finds no current match and sends nothing.
     */
    void executeGameCleanup(@NonNull Activity activity) {
        ReplayUtil.stopReplay();
        LanravoContext.clearCurrentMatch();
        cancelUnfinishedGameNotification(activity);
        mDeviceUtils.sendPreviousOrientation();
    }

    private boolean isSyncTournament() {
        Tournament currentTournament = LanravoContext.getCurrentTournament();
        return currentTournament != null && currentTournament.isSynchronous();
    }

    /**
     * The sync path is taken when the current tournament is synchronous. clearPendingMatch runs
     * right after dispatch, before any deferred or polled work has finished.
     */
    void reportScore(@NonNull Activity activity,
                     BigDecimal score,
                     @NonNull ReportScoreManager.ReportScoreListener listener) {
        if (isSyncTournament()) {
            reportSyncScore(activity, score, listener);
        } else {
            reportAsyncScore(activity, score, listener);
        }
        mReportScoreManager.clearPendingMatch();
    }

    private void reportSyncScore(@NonNull Activity activity,
                                 BigDecimal score,
                                 @NonNull ReportScoreManager.ReportScoreListener listener) {
        // Sync tournament not completed yet: report again once the match completes
        if (isSyncTournamentPending()) {
            // The bridge later calls reportScore again with the same arguments; this pass still
            // reaches clearPendingMatch in reportScore.
            handleMatchCompleted(activity, score, listener);
            return;
        }

        // The sync client is disconnected before the score is submitted.
        handleSyncShutdown();

        // Uses a loading delay of 0, where the async path uses 500.
        submitScore(activity, score);

        pollSyncScores(new Handler(Looper.getMainLooper()), activity, listener);
    }

    private boolean isSyncTournamentPending() {
        Tournament currentTournament = LanravoContext.getCurrentTournament();
        return currentTournament != null && currentTournament.isSynchronous() && !currentTournament.isSyncCompleted();
    }

    private void handleMatchCompleted(@NonNull Activity activity,
                                      BigDecimal score,
                                      @NonNull ReportScoreManager.ReportScoreListener listener) {
        YojimboSyncBridge.handleMatchCompleted(() -> reportScore(activity, score, listener));
    }

    private void handleSyncShutdown() {
        Tournament currentTournament = LanravoContext.getCurrentTournament();
        if (currentTournament != null && currentTournament.isSynchronous()) {
            ContraUtils.log(TAG, "d", "Lanravo received match completion. Shutting down yojimbo...");
            YojimboSyncBridge.disconnectClient();
        }
    }

    /**
     * If scores are reported, the listener is called and polling stops. Otherwise it fetches sync
     * scores and re-posts itself on the main looper after 500 ms. There is no attempt limit, so it
     * repeats until areScoresReported is true.
     */
    private void pollSyncScores(@NonNull Handler handler, @NonNull Activity activity,
                                @NonNull ReportScoreManager.ReportScoreListener listener) {
        if (mReportScoreManager.areScoresReported()) {
            listener.onScoresReported();
            return;
        }

        mReportScoreManager.fetchSyncScores(activity);
        handler.postDelayed(() -> pollSyncScores(handler, activity, listener), 500L);
    }

    /**
     * The listener is told the scores are reported as soon as the submit call is issued, without
     * waiting for its result.
     */
    private void reportAsyncScore(@NonNull Activity activity,
                                  @Nullable BigDecimal score,
                                  @NonNull ReportScoreManager.ReportScoreListener listener) {
        submitScore(activity, score, 500);
        listener.onScoresReported();
    }

    private void submitScore(@NonNull Activity activity,
                             @Nullable BigDecimal score) {
        submitScore(activity, score, 0);
    }

    /**
     * A null score sends an abort carrying AbortObserver's abnormal abort type instead of a score.
     * With no current match or no stored user, nothing is sent.
     */
    private void submitScore(@NonNull Activity activity,
                             @Nullable BigDecimal score,
                             int loadingDelay) {

        final AbortObserver abortObserver = AbortObserver.getInstance();
        Match match = LanravoContext.getCurrentMatch();
        User user = LanravoUserPreferences.instance(activity).getUser();
        if (match == null || user == null) {
            return;
        }
        if (score != null) {
            mReportScoreManager.submit(user, match, score, mReportScoreListener, loadingDelay);
        } else {
            mReportScoreManager.abort(user, match, mReportScoreListener, loadingDelay, abortObserver.getAbnormalAbortType());
        }
    }

    /**
     * True once any settings fetch has succeeded in this process.
     */
    public boolean hasLaunchRequirements() {
        return settingsCallCompleted;
    }
}
