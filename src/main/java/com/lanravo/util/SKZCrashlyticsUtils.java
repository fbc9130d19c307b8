/*
 * Writes app, environment, user and tournament details as Crashlytics custom keys so that crash
 * reports carry context. Crashlytics is reached only through reflection: the constructor looks up
 * the static setString method and probes it once. hasCrashlytics then gates every later write, so
 * the app runs unchanged when the library is absent. The two preference managers are
 * field-injected after construction, so updateCrashlyticsData must not run before injection
 * completes.
 */
package com.lanravo.util;

import android.support.annotation.NonNull;

import com.lanravo.model.User;
import com.lanravo.storage.PreferencesManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SKZCrashlyticsUtils {
    @Inject
    @NonNull
    PreferencesManager.UserManager mUserManager;
    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoManager;
    /**
     * Reflected static setString(String, String); it stays null when setup fails.
     */
    private Method setStringValue;
    /**
     * Set only after the probe call succeeds.
     */
    private boolean hasCrashlytics = false;

    private static final String TAG = "SKZCrashlyticsUtils";

    @Inject
    public SKZCrashlyticsUtils() {
        // Runs before field injection, and handleSetup uses no injected fields.
        handleSetup();
    }

    public void updateCrashlyticsData() {
        // With no match ID, the tournament key reports that no tournament is in progress.
        updateCrashlyticsData(null);
    }

    public void updateCrashlyticsData(String currentTournamentMatchId) {
        if (!hasCrashlytics) {
            ContraUtils.log(TAG, "d", "Crashlytics isn't part of project or is not initialized.");
            return;
        }

        // Update metadata related to Lanravo
        String lanravoOtaVersion = mLanravoManager.getOTAVersion();
        String lanravoOtaUrl = mLanravoManager.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        String environment = mLanravoManager.getEnvironmentName();
        // The game ID is turned into text because setString accepts only strings.
        String gameId = Integer.toString(mLanravoManager.getGameId());
        setCrashlyticsValue("OTA Version", lanravoOtaVersion);
        setCrashlyticsValue("OTA URL", lanravoOtaUrl);
        setCrashlyticsValue("Environment", environment);
        setCrashlyticsValue("Game ID", gameId);

        // User information
        User user = mUserManager.getUser();
        // App metadata is written even without a signed-in user; the user and tournament keys are
        // skipped entirely in that case.
        if (user == null) {
            return;
        }
        String username = user.getUsername();
        String userId = user.getId();
        setCrashlyticsValue("Username", username);
        setCrashlyticsValue("User ID", userId);

        // Tournament information, if there is one
        boolean isTournamentInProgress = currentTournamentMatchId != null;
        setCrashlyticsValue("Tournament In Progress", Boolean.toString(isTournamentInProgress));

        if (isTournamentInProgress) {
            // The tournament player ID reuses the signed-in user's ID.
            setCrashlyticsValue("CurrentTournamentPlayerID", userId);
            setCrashlyticsValue("CurrentTournamentID", currentTournamentMatchId);
        }

        // The log line leaves out the tournament ID itself.
        ContraUtils.log(TAG, "d", String.format(Locale.getDefault(),
                "Updated Crashlytics metadata: " +
                        "OTA Version: %s\n" +
                        "OTA URL: %s\n" +
                        "Environment: %s\n" +
                        "Game ID: %s\n" +
                        "Username: %s\n" +
                        "User ID: %s\n" +
                        "IsTournamentInProgress: %s\n",
                lanravoOtaVersion, lanravoOtaUrl, environment, gameId, username, userId, isTournamentInProgress));
    }

    private void handleSetup() {
        try {
            // Looking up the class by name avoids a compile-time dependency on Crashlytics; a
            // ClassNotFoundException lands in the catch below.
            Class crashlyticsClass = Class.forName("com.crashlytics.android.Crashlytics");

            setStringValue = crashlyticsClass.getMethod("setString", new Class[]{String.class, String.class});
            if (setStringValue == null) {
                return;
            }

            // setString is static, so the receiver is null. The probe value under "Username" is
            // overwritten later by updateCrashlyticsData when a user exists. Any failure here
            // leaves hasCrashlytics false.
            setStringValue.invoke(null, "Username", "CrashlyticsAccessible");
            hasCrashlytics = true;
            ContraUtils.log(TAG, "d","Crashlytics setup concluded. Crashlytics exists: " + hasCrashlytics);
        } catch (Exception e) {
            ContraUtils.log(TAG, "e", "Crashlytics not found");
            e.printStackTrace();
        }
    }

    private void setCrashlyticsValue(String key, String value) {
        if (!hasCrashlytics) {
            ContraUtils.log(TAG, "d", "Cannot update key value pair without Crashlytics");
            return;
        }

        try {
            // Errors thrown inside setString are logged with their cause; none reach the caller.
            setStringValue.invoke(null, key, value);
        } catch (InvocationTargetException e) {
            ContraUtils.log(TAG, "e", String.format(Locale.getDefault(), "Failed to set value: %s for key: %s - %s", value, key, e.getCause()));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
