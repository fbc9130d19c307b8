/*
 * Exposes native helpers to React Native JavaScript under the module name SKZAPIManager: a
 * constants table, the stored OAuth access token, and native alert dialogs for API errors.
 * getConstants builds a table of error-action codes and a table of environment codes, then turns
 * the stored environment name into one of those codes. The public displayDialogForError picks a
 * dialog shape from the error-action code and hands off to one of two private overloads. Each
 * overload shows an AlertDialog on the current HomeActivity and reports the tapped button to
 * JavaScript as a boolean through the callback.
 */
package com.lanravo.react.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.storage.LanravoPreferences;

import java.util.HashMap;
import java.util.Map;

public class LanravoAPIManagerModule extends ReactContextBaseJavaModule {

    /**
     * getName returns this string, so JavaScript reaches the module by this name and renaming it
     * breaks every JS caller.
     */
    public static final String SKZAPIMANAGER = "SKZAPIManager";

    private static final String PROMPT_RETRY_WITHOUT_CANCEL = "promptRetryWithoutCancel";
    private static final String PROMPT_RETRY = "promptRetry";
    private static final String FAIL_SILENTLY = "failSilently";
    private static final String SIMPLE_ERROR = "simpleError";
    private static final String MAJOR_ERROR = "majorError";

    private static final String ON_ERROR = "OnError";
    private static final String OS_VERSION = "OSVersion";

    /**
     * JavaScript receives these codes under OnError and passes them back as errorCode, so the
     * values here, the map in getConstants and the cases in displayDialogForError must stay in
     * step.
     */
    private static final int kSKZFailSilentlyAction = 0;
    private static final int kSKZRetryPromptAction = 1;
    private static final int kSKZMajorErrorAction = 2;
    private static final int kSKZErrorDialogueAction = 3;
    private static final int kSKZRetryNoCancelAction = 4;

    /**
     * Environment codes. SKZCustom is an alias of SKZNone, so the Custom entry is exported as 6.
     * SKZDevelopmentSDK and SKZLocal are not put into the Environment map.
     */
    public static final int SKZProduction = 2;
    public static final int SKZDevelopmentQA = 0;
    public static final int SKZStaging = 3;
    public static final int SKZDevelopmentSDK = 1;
    public static final int SKZSandbox = 4;
    public static final int SKZLocal = 5;
    public static final int SKZNone = 6;
    public static final int SKZCustom = SKZNone;
    /**
     * DEVELOPMENT is only matched against the stored name and is never exported as a key.
     */
    private static final String DEVELOPMENT = "Development";
    private static final String CUSTOM = "Custom";
    private static final String STAGING = "Staging";
    private static final String PRODUCTION = "Production";
    private static final String SANDBOX = "Sandbox";
    private static final String PROD = "Prod";
    private static final String QA = "QA";
    private static final String ENVIRONMENT = "Environment";
    private static final String CURRENT_ENVIRONMENT = "CurrentEnvironment";

    public LanravoAPIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return SKZAPIMANAGER;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> onError = new HashMap<>();
        onError.put(FAIL_SILENTLY, kSKZFailSilentlyAction);
        onError.put(PROMPT_RETRY, kSKZRetryPromptAction);
        onError.put(MAJOR_ERROR, kSKZMajorErrorAction);
        onError.put(SIMPLE_ERROR, kSKZErrorDialogueAction);
        onError.put(PROMPT_RETRY_WITHOUT_CANCEL, kSKZRetryNoCancelAction);

        Map<String, Object> environs = new HashMap<>();
        environs.put(PROD, SKZProduction);
        environs.put(QA, SKZDevelopmentQA);
        environs.put(SANDBOX, SKZSandbox);
        environs.put(STAGING, SKZStaging);
        environs.put(CUSTOM, SKZCustom);

        // The environment name comes from stored preferences, so CurrentEnvironment is fixed at
        // the moment React Native reads the constants.
        final LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getReactApplicationContext());
        final String environmentName = lanravoPreferences.getEnvironmentName();
        int currentEnv;
        // Maps the stored name to a code. For example, "Staging" gives 3 and "Custom" gives 6. Any
        // name not listed here, including the exported keys "QA" and "Prod", falls to the default
        // and gives 0, the same as "Development".
        switch (environmentName) {
            case DEVELOPMENT:
                currentEnv = SKZDevelopmentQA;
                break;
            case PRODUCTION:
                currentEnv = SKZProduction;
                break;
            case STAGING:
                currentEnv = SKZStaging;
                break;
            case SANDBOX:
                currentEnv = SKZSandbox;
                break;
            case CUSTOM:
                currentEnv = SKZNone;
                break;
            default:
                currentEnv = SKZDevelopmentQA;
        }

        Map<String, Object> constants = new HashMap<>();
        constants.put(ON_ERROR, onError);
        constants.put(ENVIRONMENT, environs);
        // This is the integer Android API level, not a version string.
        constants.put(OS_VERSION, android.os.Build.VERSION.SDK_INT);
        // JavaScript can compare this against the values in the Environment map.
        constants.put(CURRENT_ENVIRONMENT, currentEnv);

        return constants;
    }

    /**
     * The callback is invoked exactly once, with the access token when a grant is stored and with
     * an empty string when none is.
     */
    @ReactMethod
    public void fetchAuthCredential(final Callback callback) {
        final LanravoPreferences pref = LanravoPreferences.instance(getReactApplicationContext());
        OAuthApi.Grant oauth = pref.getGrant();
        if (oauth != null) {
            callback.invoke(oauth.accessToken);
        } else {
            callback.invoke("");
        }
    }

    @ReactMethod
    public void recordClickWithType(final String analyticsValue) {
    }

    @ReactMethod
    public void displayDialogForError(final String errorMessage, final int errorCode,
            final Callback completionHandler) {
        // This text replaces a null message. Unknown codes also use it, even when a message was
        // supplied.
        final String defaultMsg = "Uh oh! Doesn't look like that worked. Please try again.";
        final String msg = (errorMessage == null) ? defaultMsg : errorMessage;
        // Retry prompt shows Okay, which reports false, and Retry, which reports true. Fail
        // silently reports false at once with no dialog. Simple and major errors show a single
        // Okay that reports false. Retry-without-cancel shows a single Retry that reports true.
        switch (errorCode) {
            case kSKZRetryPromptAction:
                displayDialogForError(completionHandler, msg, "Okay", "Retry");
                break;
            case kSKZFailSilentlyAction:
                completionHandler.invoke(false);
                break;
            case kSKZErrorDialogueAction:
            case kSKZMajorErrorAction:
                displayDialogForError(completionHandler, msg, "Okay", false);
                break;
            case kSKZRetryNoCancelAction:
                displayDialogForError(completionHandler, msg, "Retry", true);
                break;
            default:
                // default opts : just use okay
                displayDialogForError(completionHandler, defaultMsg, "Okay", false);
                break;
        }
    }

    /**
     * Two-button overload: the negative button reports false and the positive button reports true.
     * With no HomeActivity it returns without showing a dialog and without invoking the callback,
     * so the JavaScript side gets no answer.
     */
    private void displayDialogForError(final Callback completionHandler, final String msg, final String negText,
            final String posText) {
        final HomeActivity context = HomeActivity.getHomeActivity();
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(negText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the callback runs. Only one button can
                        // fire, so the callback runs at most once.
                        dialog.dismiss();
                        if (completionHandler != null) {
                            completionHandler.invoke(false);
                        }
                    }
                })
                .setPositiveButton(posText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (completionHandler != null) {
                            completionHandler.invoke(true);
                        }
                    }
                })
                .create().show();
    }

    /**
     * Single-button overload: the only button reports isRetry. It shares the no-HomeActivity early
     * return, so no dialog appears and the callback is not invoked in that case.
     */
    private void displayDialogForError(final Callback completionHandler, final String msg, final String text,
            final boolean isRetry) {
        final HomeActivity context = HomeActivity.getHomeActivity();
        if (context == null) {
            return;
        }
        new android.app.AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (completionHandler != null) {
                            completionHandler.invoke(isRetry);
                        }
                    }
                })
                .create().show();
    }
}
