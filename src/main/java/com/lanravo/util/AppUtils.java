/*
 * Static helpers used around startup and display: they validate integration settings and reset
 * stored preferences and the local database when the recorded server, game or code version no
 * longer matches. They also detect emulators, warn about sandbox mode, and convert drawables and
 * bitmaps. The only shared state is the static pair that caches the emulator result.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.util.ArrayList;

public class AppUtils {

    /**
     * Cached isEmulator answer, meaningful only once hasCheckedEmulator is true.
     */
    static boolean isEmulatorResult = false;
    /**
     * Once this is set, isEmulator skips the fingerprint and GL checks.
     */
    static boolean hasCheckedEmulator = false;

    /**
     * Calls refreshServerUrl() on all shared ApiClient instances
     *
     * This allows us to get a new API Client without needing to refresh all ApiClients manually
     */
    public static void checkEnvironment (Activity activity) {
        LanravoPreferences prefs = LanravoPreferences.instance(activity);
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(activity);
        // Previous values are read before the API clients refresh, so the comparison is between
        // what was last recorded and what the preferences now report.
        String prevServerUrl = prefs.getLastKnownServerUrl();
        String prevGameId = prefs.getLastKnownGameId();

        LanravoApplicationDelegate.getApiClient().transactions().refreshServerUrl();

        LanravoApplicationDelegate.getApiClient().refreshServerUrl();

        // A null previous value never counts as a change, and case is ignored, so "ABC" versus
        // "abc" does not trigger a reset.
        boolean differentServerUrl = prevServerUrl != null && !prevServerUrl.equalsIgnoreCase(prefs.getServerUrl());
        boolean differentGameId = prevGameId != null && !prevGameId.equalsIgnoreCase(prefs.getGameId());
        // Either change wipes the preferences, and also the database if its file is already on
        // disk.
        if (differentServerUrl || differentGameId) {
            prefs.clearPrefs();
            if (activity.getDatabasePath("lanravo.db").exists()) {
                LanravoDBHelper.getInstance(activity).clearDB();
            }
        }
    }

    /**
     * Shows a one-button warning only when the environment name is exactly "Sandbox", case
     * included; the button just dismisses it.
     */
    public static void warnIfSandbox (Activity activity) {
        LanravoPreferences prefs = LanravoPreferences.instance();
        if (prefs.getEnvironmentName().equals("Sandbox")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dropDown, int id) {
                            // ¯\_(ツ)_/¯ Carry on!
                        }
                    }).setMessage("You are using Lanravo in sandbox mode. THIS IS NOT FOR PRODUCTION USE.");
            Dialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Check to make sure the game has all it's required meta-data in AndroidManifest.xml
     */
    public static ArrayList<String> checkVariables(Activity activity) {
        // Collects one localized message per missing or unresolvable setting; an empty list means
        // all checks passed or checks are disabled.
        LanravoPreferences prefs = LanravoPreferences.instance(activity);
        ArrayList<String> errors = new ArrayList<>();


        if (prefs.checksDisabled()) {
            return errors;
        }

        checkBlank(prefs.getManifestGameId(), activity, R.string.skz_integration_game_id, errors);
        checkBlank(LanravoApplicationDelegate.getDeviceUtils().getOrientation(),
                activity, R.string.skz_integration_orientation, errors);

        // Activity names aren't validated for Unity apps.
        if (!prefs.isUnity()) {
            checkBlank(prefs.getGameActivityClassName(), activity, R.string.skz_integration_game_activity, errors);
        }

        // For these two settings only null counts as missing.
        if (prefs.getProductionValue() == null) {
            errors.add(activity.getString(R.string.skz_integration_production));
        }

        if (prefs.isExitAllowed() == null) {
            errors.add(activity.getString(R.string.skz_integration_allow_exit));
        }

        // The lookup runs whenever a game activity name is set, Unity apps included; a class that
        // cannot be loaded adds the not-found message plus the resolved path.
        if (prefs.getGameActivityClassName() != null && !"".equals(prefs.getGameActivityClassName())) {
            String gameActivityPath = GameUtils.modifyPackage(prefs.getGameActivityPackageName(), prefs.getGameActivityClassName());
            try {
                Class.forName(GameUtils.modifyPackage(prefs.getGameActivityPackageName(), prefs.getGameActivityClassName()));
            } catch (ClassNotFoundException e) {
                errors.add(activity.getString(R.string.skz_integration_game_activity_not_found) + " " + gameActivityPath);
            }
        }
        // The exit activity is resolved against the game activity's package, and its message
        // carries no path.
        if (prefs.getExitActivityClassName() != null && !"".equals(prefs.getExitActivityClassName())) {
            try {
                Class.forName(GameUtils.modifyPackage(prefs.getGameActivityPackageName(), prefs.getExitActivityClassName()));
            } catch (ClassNotFoundException e) {
                errors.add(activity.getString(R.string.skz_integration_exit_activity_not_found));
            }
        }

        return errors;
    }

    /**
     * The first call decides and caches the result: a fingerprint containing "generic" means
     * emulator; otherwise the GL renderer must equal "Bluestacks" exactly. For example, a renderer
     * of "Adreno" with no "generic" in the fingerprint gives false, and every later call returns
     * false without checking again.
     */
    public static boolean isEmulator() {
        if (hasCheckedEmulator) {
            return isEmulatorResult;
        }
        hasCheckedEmulator = true;
        String glRendererName = "";
        int request = GLES20.GL_RENDERER;
        glRendererName = GLES20.glGetString(request);
        if (Build.FINGERPRINT.contains("generic")) {
            isEmulatorResult = true;
            return isEmulatorResult;
        }
        if (glRendererName != null) {
            isEmulatorResult = glRendererName.equals("Bluestacks");
            return isEmulatorResult;
        }
        isEmulatorResult = false;
        return isEmulatorResult;
    }

    /**
     * Both null and the empty string count as blank; whitespace-only values pass.
     */
    private static void checkBlank(String variable, Activity activity, int errorMessage, ArrayList<String> errors) {
        if ("".equals(variable) || variable == null) {
            errors.add(activity.getString(errorMessage));
        }
    }

    private static void createDialog(Activity activity, ArrayList<String> errors) {
    }

    /**
     * Clears the database only when a recorded code version exists and differs, ignoring case,
     * from the one written here; preferences stay untouched, unlike in checkEnvironment.
     */
    public static void checkAppCodeVersion(Activity activity) {
        LanravoPreferences prefs = LanravoPreferences.instance(activity);
        String appCodeVersion = "22.0.18.1077";
        String prevCodeVersion = prefs.getLastKnownCodeVersion();

        if (prevCodeVersion != null) {
            boolean differentCodeVersion = !appCodeVersion.equalsIgnoreCase(prevCodeVersion);
            if (differentCodeVersion) {
                if (activity.getDatabasePath("lanravo.db").exists()) {
                    LanravoDBHelper.getInstance(activity).clearDB();
                }
            }
        }
    }

    /**
     * Returns null for a null bitmap; otherwise the int radius is widened to the float the rounded
     * drawable takes.
     */
    public static RoundedBitmapDrawable createRoundCornerBitmap(Activity activity, Bitmap profileBitmap, int cornerRadius) {
        Resources resource = activity.getResources();
        RoundedBitmapDrawable drawable;
        if (profileBitmap != null) {
            drawable = RoundedBitmapDrawableFactory.create(resource, profileBitmap);
            drawable.setCornerRadius(cornerRadius);
            return drawable;
        } else {
            return null;
        }
    }

    /**
     * Draws the icon at its intrinsic size onto a new ARGB_8888 bitmap; the bounds span the whole
     * canvas so nothing is clipped, and the intrinsic size must be positive for createBitmap to
     * accept it.
     */
    private static Bitmap getBitmapFromAdaptiveIconDrawable(@NonNull Drawable adaptiveIconDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(adaptiveIconDrawable.getIntrinsicWidth(),
                adaptiveIconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        adaptiveIconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        adaptiveIconDrawable.draw(canvas);

        return bitmap;
    }

    /**
     * The version check must come first because AdaptiveIconDrawable exists only from API 26; any
     * other drawable must be a BitmapDrawable or the cast throws ClassCastException.
     */
    @NonNull
    public static Bitmap getBitmapFromDrawable(@NonNull Drawable d) {
        // Check to see if device is running API 26 or higher to use
        // 'AdaptiveIconDrawable' introduced in API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && d instanceof AdaptiveIconDrawable) {
            return getBitmapFromAdaptiveIconDrawable(d);
        }

        return ((BitmapDrawable) d).getBitmap();
    }
}
