/*
 * Chooses where the React Native JavaScript bundle and theme JSON are loaded from: a downloaded
 * OTA file under the "ota" directory, a copy in assets, or the raw theme resource. It also starts
 * and reports downloads of both files. Local OTA paths embed a fixed version string and the game
 * id, and the same version parse decides both whether a downloaded file is usable and which files
 * releaseStaleAssets deletes. getJsBundlePath and getThemeJsonString record the chosen source in
 * fields that getJsBundleSource and getThemeSource report later. update stores request codes that
 * onUpdateResult matches when the asset manager calls back, and a failed JS bundle signature
 * closes the current activity.
 */
package com.lanravo.react;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lanravo.R;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.storage.OtaPackageType;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.SecurityUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Handles OTA package download, update and file path logic for the theme and JavaScript bundle
 */
@LanravoReactNativeController.LanravoReactNativeScope
class LanravoOTAPackage implements LanravoAssetManager.FileUpdateObserver
{
    /**
     * Settings key whose value is the base URL that getRemoteUrls appends the bundle file name to.
     */
    @VisibleForTesting
    static final String BASE_PACKAGE_URL = "theme.base.url";

    /**
     * Settings key whose value is the base URL that getRemoteUrls appends theme.json to.
     */
    @VisibleForTesting
    static final String CUSTOM_THEME_URL = "theme.custom.url";

    /**
     * Key shared by the remote URL map and the local path map, so one key finds both the download
     * URL and the local file of the JS bundle.
     */
    private static final String PACKAGE_URL = "PACKAGE_URL";

    /**
     * Same shared key, for the theme file.
     */
    private static final String THEME_URL = "THEME_URL";

    /**
     * Name of the bundled JS file in assets; with ASSETS_SCHEME it forms the fallback path that
     * releaseStaleAssets and the signature check compare against.
     */
    @VisibleForTesting
    static final String JS_BUNDLE_FILE_NAME = "index_android_bundle";

    /**
     * Toast text shown when the JS bundle fails verification and the current activity is not an
     * AppCompatActivity.
     */
    private static final String ROOTED_DEVICE_DETECTED = "Rooted Device Detected!";

    /**
     * Prefix marking a path as an assets file rather than a file under the OTA directory;
     * getThemeJsonString branches on it.
     */
    @VisibleForTesting
    static final String ASSETS_SCHEME = "assets://";

    @VisibleForTesting
    static final String CUSTOM_THEME_JSON = "custom_theme.json";

    @VisibleForTesting
    static final String THEME_JSON = "theme.json";

    /**
     * Base name of both the bundle download URL and its local file; see getFormattedFilePath.
     */
    @VisibleForTesting
    static final String INDEX_ANDROID_BUNDLE = "index.android.bundle";

    /**
     * Key of the single entry in every analytics event map sent from this class.
     */
    private static final String RESULT = "result";

    private static final String VERSION_MAJOR = "versionMajor";

    private static final String VERSION_MINOR = "versionMinor";

    private static final String VERSION_PATCH = "versionPatch";

    private static final String VERSION_BUILD = "versionBuild";

    /**
     * Smallest size passed to isMinimumFileSize for a local JS bundle; a smaller file is treated
     * as unusable and the assets bundle is used.
     */
    private static final int MINIMUM_JS_BUNDLE_SIZE = 4000000;

    /**
     * Same threshold for a local theme.json; below it the assets custom theme or the raw theme is
     * used.
     */
    private static final int MINIMUM_THEME_JSON_SIZE = 5000;

    private static final String TAG = "LANRAVO_OTA_PACKAGE";

    /**
     * Values for the result entry of update events; JS and theme results use different words for
     * the same HTTP outcomes.
     */
    private static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";

    private static final String UPDATE_APPLIED = "UPDATE_APPLIED";

    private static final String DOWNLOAD_FAILED = "DOWNLOAD_FAILED";

    private static final String UPDATE_FAILED = "UPDATE_FAILED";

    private static final String NOT_REQUIRED = "NOT_REQUIRED";

    private static final String CLIENT_FAILED_DOWNLOAD = "CLIENT_FAILED_DOWNLOAD";

    private static final String CLIENT_FAILED_UPDATE = "CLIENT_FAILED_UPDATE";

    /**
     * Event names sent from onUpdateResult.
     */
    private static final String UPDATE_JS_RESULT = "UPDATE_JS_RESULT";

    private static final String UPDATE_THEME_RESULT = "UPDATE_THEME_RESULT";

    /**
     * Result values and event names sent from handleAuthenticationResults.
     */
    private static final String VALIDATION_PASSED = "VALIDATION_PASSED";

    private static final String VALIDATION_FAILED = "VALIDATION_FAILED";

    private static final String THEME_VALIDATION_RESULT = "THEME_VALIDATION_RESULT";

    private static final String JS_VALIDATION_RESULT = "JS_VALIDATION_RESULT";

    /**
     * Supplies the OTA version, game id, ETag removal and the local packager switch.
     */
    private final PreferencesManager.LanravoManager mLanravoPreferences;

    /**
     * Held as a Provider so the activity is looked up when a verification result arrives, not when
     * this object is built; get() may return null.
     */
    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    @Inject
    @NonNull
    Context mContext;

    @Inject
    @NonNull
    LanravoAssetManager mAssetManager;

    @Inject
    @NonNull
    CognitoTrackManager mCognitoTrackManager;

    /**
     * Set as a side effect of getJsBundlePath; stays ASSETS until that first runs.
     */
    private LanravoReactNativeControllerImpl.Source mJsBundleSource = LanravoReactNativeControllerImpl.Source.ASSETS;

    /**
     * Set by getThemeJsonString and getResourceThemeJson; stays NONE until a theme is first read.
     */
    private LanravoReactNativeControllerImpl.Source mThemeSource = LanravoReactNativeControllerImpl.Source.NONE;

    /**
     * Request ids from the last update call, compared in onUpdateResult to tell which file a
     * callback belongs to; each update overwrites both.
     */
    private int mJsBundleRequestCode;

    private int mThemeRequestCode;

    /**
     * OTA version reported by getOTAVersion; starts from preferences and is replaced by
     * onLaunchDataUpdated.
     */
    private String mVersion;

    @Inject
    LanravoOTAPackage(PreferencesManager.LanravoManager prefs)
    {
        mLanravoPreferences = prefs;
        mVersion = mLanravoPreferences.getOTAVersion();
    }

    /**
     * Remove OTA files that are stale or outdated.
     */
    void releaseStaleAssets()
    {
        // getRemoteUrls returns null when no settings are available; arePathsValid then fails, and
        // nothing is deleted or reset.
        final Map<String, String> urls = getRemoteUrls();
        if (!arePathsValid(urls))
        {
            return;
        }
        // Loop over static directory files to remove stale ota files
        for (final String fileName : mAssetManager.getDirectoryFileNames("ota"))
        {
            final HashMap<String, Integer> fileVersion = getSemanticVersions(fileName);
            final HashMap<String, Integer> sdkVersion = getSemanticVersions("22.0.18.1077");
            if (isStaleVersion(fileVersion, sdkVersion) &&
                    !mAssetManager.deleteLocalFile("ota" + File.separator + fileName))
            {
                ContraUtils.log(TAG, "d",
                        "Unable to delete local file: " + fileName);
            }
        }

        // When falling back to the bundled files, reset the stored ETags so the remote files are fetched again.
        if (getJsBundlePath().equals(ASSETS_SCHEME + JS_BUNDLE_FILE_NAME))
        {
            mLanravoPreferences.removeETag(getRemoteUrls().get(PACKAGE_URL));

        }
        // Both the raw theme (the Integer R.raw.theme) and the assets custom theme (a path string)
        // count as fallbacks here.
        Object themeJsonPath = getThemeJsonPath(false);
        if ((themeJsonPath instanceof Integer &&
                (int) themeJsonPath == R.raw.theme) ||
                (ASSETS_SCHEME + CUSTOM_THEME_JSON).equals(themeJsonPath))
        {
            mLanravoPreferences.removeETag(getRemoteUrls().get(THEME_URL));
        }
    }

    private boolean isStaleVersion(final HashMap<String, Integer> fileVersion,
                                   final HashMap<String, Integer> sdkVersion)
    {
        // Each part is weighted by 100 over the next. For example, "22.0.18.1077" scores 22*10000
        // + 0*100 + 18 = 220018. The fourth number is left out: in an OTA file name it is the game
        // id, not a build. All three keys must be present, since their values are unboxed. A file
        // name with no readable version counts as stale.
        if (fileVersion.isEmpty())
        {
            return true;
        }
        // The weights assume minor and patch stay below 100; for example, 1.0.100 and 1.1.0 both
        // score 10100. A part too large to parse arrives as -1 from toInt.
        final double fileScore = (fileVersion.get(VERSION_MAJOR) * 100 * 100) + (fileVersion.get(VERSION_MINOR) * 100) + fileVersion.get(VERSION_PATCH);
        final double sdkScore = (sdkVersion.get(VERSION_MAJOR) * 100 * 100) + (sdkVersion.get(VERSION_MINOR) * 100) + sdkVersion.get(VERSION_PATCH);
        return fileScore < sdkScore;
    }

    /**
     * Get the JavaScript bundle path for the local and remote file.
     * If the remote bundle exists on local file system, fetch the remote bundle,
     * otherwise fall back to the built in bundle in assets.
     *
     * @return The ota or assets JavaScript bundle path.
     */
    @NonNull
    public String getJsBundlePath()
    {
        // getLocalPaths always has both keys, so the check comes down to existence, embedded
        // version and size of the local bundle.
        Map<String, String> paths = getLocalPaths();
        if (isValidLocalFile(paths, PACKAGE_URL, MINIMUM_JS_BUNDLE_SIZE))
        {
            mJsBundleSource = LanravoReactNativeControllerImpl.Source.OTA;
            // Returns an absolute path, whereas the OTA branch of getThemeJsonPath returns the
            // relative "ota/..." path.
            return mAssetManager.getFileAbsolutePath(paths.get(PACKAGE_URL));
        }
        else
        {
            mJsBundleSource = LanravoReactNativeControllerImpl.Source.ASSETS;
            return ASSETS_SCHEME + JS_BUNDLE_FILE_NAME;
        }
    }

    /**
     * Checks the JavaScript bundle digital signature data.
     */
    @SuppressLint("StaticFieldLeak")
    void handleJsBundleFileAuthentication()
    {
        // Reading and verifying the whole bundle runs on the shared thread pool. onPostExecute
        // then delivers the result on the main thread, where the toast and dialog can be shown.
        // The anonymous task keeps a reference to this object while it runs, which is what the
        // StaticFieldLeak lint warns about.
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(final Void... params)
            {
                // Calls getJsBundlePath again, so the file checked is whichever the current local
                // state selects, and mJsBundleSource is updated on this background thread.
                final String filePath = getJsBundlePath();
                final String bundleData = mAssetManager.getLocalFileDataString(filePath);
                final boolean verified = SecurityUtil.verifyJsBundleSignature(bundleData);
                // Only an OTA file is deleted, never the assets bundle, so the next
                // getJsBundlePath falls back to assets.
                if (!verified && !filePath.equals(ASSETS_SCHEME + JS_BUNDLE_FILE_NAME))
                {
                    // Delete invalid JavaScript bundle from local OTA file system.
                    final File jsOTAFile = new File(filePath);
                    // Deletion is tried only if the file exists; the outcome is logged but not
                    // acted on.
                    boolean success = jsOTAFile.exists() && jsOTAFile.delete();
                    ContraUtils.log(TAG, "w", "Invalid OTA JS bundle detected: deleting file, success: " + success);
                }
                // The failure is still returned after deletion, so a bad OTA bundle is tracked and
                // closes the activity.
                return verified;
            }

            @Override
            protected void onPostExecute(final Boolean verified)
            {
                super.onPostExecute(verified);
                handleAuthenticationResults(verified, true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @param verified {@code True} if the data was verified successfully, {@code false} otherwise.
     */
    private void handleAuthenticationResults(final boolean verified, final boolean isJsBundleData)
    {
        // Every result is tracked, pass or fail, JS or theme; only a failed JS bundle affects the
        // UI.
        String eventName = isJsBundleData ? JS_VALIDATION_RESULT : THEME_VALIDATION_RESULT;
        Map<String, String> validationMap = new HashMap<>();
        validationMap.put(RESULT, verified ? VALIDATION_PASSED : VALIDATION_FAILED);
        mCognitoTrackManager.trackEvent(eventName, validationMap, null);

        // Read at this point, so it is the activity current when the result arrives; if it is
        // null, the failure is tracked but nothing is closed.
        Activity activity = mActivity.get();
        if (!verified && isJsBundleData && activity != null)
        {
            // An unverified JS bundle closes the activity.
            if (!(activity instanceof AppCompatActivity))
            {
                Toast.makeText(activity, ROOTED_DEVICE_DETECTED, Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }

            AppCompatActivity appActivity = (AppCompatActivity) activity;
            showAuthenticationFailureDialog(appActivity);
        }
    }

    /**
     * Shows a dialog to the user when the JavaScript bundle failed verification.
     *
     * @param activity The current activity.
     */
    private void showAuthenticationFailureDialog(@NonNull final AppCompatActivity activity)
    {
        final GeneralAlertDialog authFailDialog = GeneralAlertDialog.newInstance(R.string.skz_block_unverified_code_title, R.string.skz_block_unverified_code_message, R.string.skz_ok);
        // These two calls go through the GeneralAlertDialog class rather than the authFailDialog
        // instance.
        GeneralAlertDialog.setShowCancelButton(false);
        // Both buttons finish the activity, so the dialog is closed either way together with the
        // activity.
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener()
        {
            @Override
            public void onDialogPositiveClick(final DialogFragment dialog)
            {
                activity.finish();
            }

            @Override
            public void onDialogNegativeClick(final DialogFragment dialog)
            {
                activity.finish();
            }
        });
        // Needs the support fragment manager, which is why this method takes an AppCompatActivity.
        authFailDialog.show(activity.getSupportFragmentManager());
    }

    /**
     * Get the theme JSON data for the local and remote theme.json file.
     * <p>
     * This returns a string, because all theme json file are passed into react native as string data.
     *
     * @return The theme JSON data, corresponding to the local or remote theme.
     */
    @NonNull
    public String getThemeJsonString()
    {
        Object themeJsonPath = getThemeJsonPath(false);
        // A raw resource theme is returned as is, with no signature check.
        if (themeJsonPath instanceof Integer)
        {
            mThemeSource = LanravoReactNativeControllerImpl.Source.RAW;
            return mAssetManager.getResourceFileDataString((int) themeJsonPath);
        }
        // The assets check must come before the plain String check, since an assets path is also a
        // String.
        if (themeJsonPath instanceof String && ((String) themeJsonPath).startsWith(ASSETS_SCHEME))
        {
            mThemeSource = LanravoReactNativeControllerImpl.Source.ASSETS;
            return getAuthenticatedThemeJsonString((String) themeJsonPath);
        }
        // Any other string is the relative OTA path from getThemeJsonPath.
        if (themeJsonPath instanceof String)
        {
            mThemeSource = LanravoReactNativeControllerImpl.Source.OTA;
            return getAuthenticatedThemeJsonString((String) themeJsonPath);
        }
        mThemeSource = LanravoReactNativeControllerImpl.Source.NONE;
        return "";
    }

    /**
     * Checks the theme.json digital signature data.
     */
    private String getAuthenticatedThemeJsonString(String themeJsonPath)
    {
        // Runs synchronously on the caller's thread, unlike the JS bundle check.
        final String themeJsonData = mAssetManager.getLocalFileDataString(themeJsonPath);

        final boolean verified = SecurityUtil.verifyThemeJsonSignature(themeJsonData);
        // Tracked before returning; since this is theme data, no dialog is shown.
        handleAuthenticationResults(verified, false);
        // On failure the raw theme is used, and getResourceThemeJson replaces the ASSETS or OTA
        // source just set by getThemeJsonString with RAW.
        return verified ? getDecryptedThemeJson(themeJsonData) : getResourceThemeJson();
    }

    @NonNull
    private String getDecryptedThemeJson(String encryptedData)
    {
        // Data that is not encrypted passes through unchanged, so signed themes are accepted both
        // plain and encrypted.
        if (SecurityUtil.isEncrypted(encryptedData))
        {
            encryptedData = SecurityUtil.getDecryptedThemeJson(encryptedData);
        }
        return encryptedData;
    }

    @NonNull
    private String getResourceThemeJson()
    {
        // Set first so the reported source matches the raw fallback, whatever the caller set
        // before.
        mThemeSource = LanravoReactNativeControllerImpl.Source.RAW;

        // Obtain decrypted theme json data from raw resources.
        Object themeJsonPath = getThemeJsonPath(true);
        // With true, getThemeJsonPath skips both file checks and returns R.raw.theme.
        if (themeJsonPath instanceof Integer)
        {
            return mAssetManager.getResourceFileDataString((int) themeJsonPath);
        }
        return "";
    }

    /**
     * Get the theme file path for the local and remote theme.json file.
     * <p>
     * If the downloaded remote theme.json file exists, fetch the theme on the file system.
     * Otherwise fall back to the custom theme in assets, or the built in theme.json under raw resources.
     *
     * @param forceDefaultJsonFile This forces the result to the R.raw.theme value.
     *
     * @return The theme file path or resource id, referencing the corresponding theme.
     */
    @NonNull
    private Object getThemeJsonPath(final boolean forceDefaultJsonFile)
    {
        final Map<String, String> paths = getLocalPaths();
        if (!forceDefaultJsonFile)
        {
            if (isValidLocalFile(paths, THEME_URL, MINIMUM_THEME_JSON_SIZE))
            {
                return paths.get(THEME_URL);
            }
            else if (mAssetManager.existsLocalFile(ASSETS_SCHEME + CUSTOM_THEME_JSON))
            {
                return ASSETS_SCHEME + CUSTOM_THEME_JSON;
            }
        }
        // Also reached at once whenever forceDefaultJsonFile is true.
        return R.raw.theme;
    }

    /**
     * Starts downloads of the JS bundle and the theme to their local OTA paths, passing this
     * object as the observer whose onUpdateResult receives each outcome; force picks
     * forceUpdateLocalFile over updateLocalFile for both files.
     */
    void update(final boolean force)
    {
        final Map<String, String> urls = getRemoteUrls();
        final Map<String, String> paths = getLocalPaths();

        // Fails only when getRemoteUrls returned null; a URL value can still be null when its
        // settings key is absent.
        if (!arePathsValid(urls, paths))
        {
            return;
        }

        final String jsPackageUrl = urls.get(PACKAGE_URL);
        final String jsPackageFilePath = paths.get(PACKAGE_URL);

        final String themeUrl = urls.get(THEME_URL);
        final String themeFilePath = paths.get(THEME_URL);

        // The ids come from the local paths and are stored before the downloads start, so
        // onUpdateResult can match any callback they trigger.
        mJsBundleRequestCode = mAssetManager.getFileUpdateId(jsPackageFilePath);
        mThemeRequestCode = mAssetManager.getFileUpdateId(themeFilePath);
        if (force)
        {
            mAssetManager.forceUpdateLocalFile(mJsBundleRequestCode, jsPackageUrl, jsPackageFilePath, this, false, OtaPackageType.JsBundle);
            mAssetManager.forceUpdateLocalFile(mThemeRequestCode, themeUrl, themeFilePath, this, false, OtaPackageType.Theme);
        }
        else
        {
            mAssetManager.updateLocalFile(mJsBundleRequestCode, jsPackageUrl, jsPackageFilePath, this, false, OtaPackageType.JsBundle);
            mAssetManager.updateLocalFile(mThemeRequestCode, themeUrl, themeFilePath, this, false, OtaPackageType.Theme);
        }
    }

    @Override
    public void onUpdateResult(final int requestCode, final int resultCode)
    {
        Map<String, String> updateResultMap = new HashMap<>();
        // A code matching neither stored id is ignored; if both ids were equal, every result would
        // be reported as a JS result.
        if (requestCode == mJsBundleRequestCode)
        {
            updateResultMap.put(RESULT, getJsBundleResultMessage(resultCode));
            mCognitoTrackManager.trackEvent(UPDATE_JS_RESULT, updateResultMap, null);
        }
        else if (requestCode == mThemeRequestCode)
        {
            updateResultMap.put(RESULT, getThemeResultMessage(resultCode));
            mCognitoTrackManager.trackEvent(UPDATE_THEME_RESULT, updateResultMap, null);
        }
    }

    private String getJsBundleResultMessage(final int resultCode)
    {
        // 200 gives UPDATE_APPLIED, 304 gives NOT_REQUIRED and -1 gives CLIENT_FAILED_UPDATE; any
        // other code, e.g. 404, gives UPDATE_FAILED.
        switch (resultCode)
        {
            case HttpURLConnection.HTTP_OK:
                return UPDATE_APPLIED;

            case HttpURLConnection.HTTP_NOT_MODIFIED:
                return NOT_REQUIRED;

            case -1:
                return CLIENT_FAILED_UPDATE;

            default:
                return UPDATE_FAILED;
        }
    }

    private String getThemeResultMessage(final int resultCode)
    {
        // Same mapping with download wording: 200 gives DOWNLOAD_SUCCESS, and a code such as 500
        // gives DOWNLOAD_FAILED.
        switch (resultCode)
        {
            case HttpURLConnection.HTTP_OK:
                return DOWNLOAD_SUCCESS;

            case HttpURLConnection.HTTP_NOT_MODIFIED:
                return NOT_REQUIRED;

            case -1:
                return CLIENT_FAILED_DOWNLOAD;

            default:
                return DOWNLOAD_FAILED;
        }
    }

    /**
     * Returns null when the preference singleton or its settings are missing. Otherwise both keys
     * are always put, with a null value when the matching setting is absent, so arePathsValid
     * accepts the map either way.
     */
    @Nullable
    private Map<String, String> getRemoteUrls()
    {
        final LanravoPreferences prefs = LanravoPreferences.instance();
        final Map<String, String> lanravoPrefSettings = prefs != null
                ? prefs.getSettings()
                : null;
        if (lanravoPrefSettings == null)
        {
            return null;
        }
        String jsBundleUrl = null;
        String themeUrl = null;
        if (lanravoPrefSettings.containsKey(BASE_PACKAGE_URL))
        {
            // For example, a base value "B" gives "B/index.android.bundle".
            jsBundleUrl = lanravoPrefSettings.get(BASE_PACKAGE_URL) + "/" + INDEX_ANDROID_BUNDLE;
        }
        if (lanravoPrefSettings.containsKey(CUSTOM_THEME_URL))
        {
            themeUrl = lanravoPrefSettings.get(CUSTOM_THEME_URL) + "/" + THEME_JSON;
        }
        final Map<String, String> urls = new HashMap<>();
        urls.put(PACKAGE_URL, jsBundleUrl);
        urls.put(THEME_URL, themeUrl);
        return urls;
    }

    /**
     * Never null and always has both keys; the paths are relative, and the asset manager resolves
     * them.
     */
    @NonNull
    private Map<String, String> getLocalPaths()
    {
        final Map<String, String> localPaths = new HashMap<>();
        String jsBundleFilePath = getFormattedFilePath(INDEX_ANDROID_BUNDLE);
        localPaths.put(PACKAGE_URL, jsBundleFilePath);

        String themeFilePath = getFormattedFilePath(THEME_JSON);
        localPaths.put(THEME_URL, themeFilePath);

        return localPaths;
    }

    @VisibleForTesting
    String getFormattedFilePath(String fileName)
    {
        return String.format(Locale.US, "%s%s%s-%s.%d", "ota", File.separator, fileName, getSDKVersionCode(), mLanravoPreferences.getGameId());
    }

    private String getSDKVersionCode()
    {
        // Keeps only the first three parts of the fixed version, so "22.0.18.1077" gives
        // "22.0.18".
        final Map<String, Integer> versions = getSemanticVersions("22.0.18.1077");
        return String.format(Locale.US, "%d.%d.%d", versions.get(VERSION_MAJOR), versions.get(VERSION_MINOR), versions.get(VERSION_PATCH));
    }

    @NonNull
    private HashMap<String, Integer> getSemanticVersions(final String version)
    {
        final HashMap<String, Integer> groups = new HashMap<>();
        final Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:\\.(\\d+))?");
        final Matcher matcher = pattern.matcher(version);
        if (matcher.find())
        {
            groups.put(VERSION_MAJOR, toInt(matcher.group(1)));
            groups.put(VERSION_MINOR, toInt(matcher.group(2)));
            groups.put(VERSION_PATCH, toInt(matcher.group(3)));
            // Build defaults to 0 when the fourth group is absent.
            groups.put(VERSION_BUILD, 0);
            if (matcher.group(4) != null)
            {
                groups.put(VERSION_BUILD, toInt(matcher.group(4)));
            }
        }
        return groups;
    }

    private int toInt(String value)
    {
        // The regex passes only digit runs, so parsing fails only when a part exceeds int range;
        // such a part becomes -1.
        int number = -1;
        try
        {
            number = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            // Do nothing. Return default invalid integer value.
        }
        return number;
    }

    private boolean isValidLocalFile(Map<String, String> paths, String fileKey, int minSize)
    {
        // Short-circuits in order: keys present, file exists, embedded version not older than the
        // fixed one, then size at least minSize.
        return arePathsValid(paths)
                && mAssetManager.existsLocalFile(paths.get(fileKey))
                && !isStaleVersion(getSemanticVersions(paths.get(fileKey)), getSemanticVersions("22.0.18.1077"))
                && mAssetManager.isMinimumFileSize(paths.get(fileKey), minSize);
    }

    /**
     * Checks only that both keys exist; a key mapped to null still passes.
     */
    private boolean arePathsValid(Map<String, String> paths)
    {
        return paths != null &&
                paths.containsKey(PACKAGE_URL) &&
                paths.containsKey(THEME_URL);
    }

    private boolean arePathsValid(Map<String, String> urls, Map<String, String> paths)
    {
        return arePathsValid(urls) && arePathsValid(paths);
    }

    /**
     * @return The {@link LanravoReactNativeControllerImpl.Source} for the JS bundle.  This value can be used
     * to clear the caches of React Native based on whether or not the JS Bundle has changed from when it was first
     * loaded.
     */
    @NonNull
    public LanravoReactNativeControllerImpl.Source getJsBundleSource()
    {
        // With the local packager on, LOCAL is reported whatever file getJsBundlePath last chose.
        if (mLanravoPreferences.useLocalPackager())
        {
            return LanravoReactNativeControllerImpl.Source.LOCAL;
        }
        return mJsBundleSource;
    }

    /**
     * @return The {@link LanravoReactNativeControllerImpl.Source} for the theme.json. This value can be used to clear
     * the caches of React Native based on whether or not the theme has changed from when it was first
     * loaded.
     */
    @NonNull
    public LanravoReactNativeControllerImpl.Source getThemeSource()
    {
        return mThemeSource;
    }

    public String getOTAVersion()
    {
        return mVersion;
    }

    public void onLaunchDataUpdated(final String version)
    {
        // With the local packager on, the given version is ignored and the stored OTA version is
        // read again.
        mVersion = mLanravoPreferences.useLocalPackager() ? mLanravoPreferences.getOTAVersion() : version;
    }
}
