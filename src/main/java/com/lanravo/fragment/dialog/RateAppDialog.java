/*
 * Shows a cancelable AlertDialog with three choices: never rate, remind later, or rate now. Each
 * listener writes the rate-app reminder flag through the LanravoPreferences that onAttach obtains.
 * The first two listeners then start HomeActivity, while rate now opens the store listing instead.
 * onCreateDialog caches the package name that launchPlayStore formats into the store URL, so the
 * listeners rely on onAttach and onCreateDialog having run first.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;

/**
 * Dialog that asks user to rate the app
 */
public class RateAppDialog extends DialogFragment {

    public static final String RATE_APP_DIALOG_KEY = "rate_app_dialog";

    private LanravoPreferences mPrefs;
    private String mAppPackageName;

    /**
     * Negative button: turns the reminder off for good, then returns to HomeActivity.
     */
    private DialogInterface.OnClickListener mNoThanksClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mPrefs.setRateAppReminder(false);
            startHomeActivity();
        }
    };

    /**
     * Neutral button: keeps the reminder on, so the prompt can appear again, then returns to
     * HomeActivity.
     */
    private DialogInterface.OnClickListener mRemindMeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mPrefs.setRateAppReminder(true);
            startHomeActivity();
        }
    };

    /**
     * Positive button: this choice does not start HomeActivity; control passes to the store or
     * browser activity.
     */
    private DialogInterface.OnClickListener mRateAppNowClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Never ask the user to rate the app again just in case the
            // next steps for the user are that they do not want to rate the app
            mPrefs.setRateAppReminder(false);

            // Attempt to launch the Play Store app
            try {
                // startActivity throws ActivityNotFoundException when no app handles the intent.
                // The catch then retries with the browser URL format and the same package name.
                launchPlayStore(R.string.skz_app_play_store_url);
            }
            catch (ActivityNotFoundException e) {
                // If Play Store app is not installed, launch the Play Store in browser
                launchPlayStore(R.string.skz_app_browser_url);
            }
        }
    };

    public static RateAppDialog newInstance() {
        return new RateAppDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listeners read mPrefs, so they only work once the fragment has been attached.
        mPrefs = LanravoPreferences.instance(activity);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cached here so launchPlayStore can insert it into the store URL formats.
        mAppPackageName = getActivity().getApplicationContext().getPackageName();

        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        PackageManager packageManager = getActivity().getPackageManager();
        // The app label becomes the format argument of the dialog title.
        String applicationLabel = (String) packageManager.getApplicationLabel(applicationInfo);

        return new AlertDialog.Builder(getActivity())
                              .setTitle(getString(R.string.skz_rate_app_title, applicationLabel))
                              .setMessage(R.string.skz_rate_app_prompt)
                              .setNegativeButton(R.string.skz_rate_app_no_thanks, mNoThanksClickListener)
                              .setNeutralButton(R.string.skz_rate_app_remind, mRemindMeClickListener)
                              .setPositiveButton(R.string.skz_rate_app_now, mRateAppNowClickListener)
                              .create();
    }

    private void launchPlayStore(int stringResource) {
        Resources resources = getResources();
        // Each URL resource is a format string that takes the package name as its only argument.
        String playStoreUrl = resources.getString(stringResource, mAppPackageName);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
    }

    private void startHomeActivity() {
        // getActivity() is null once the fragment is detached; navigation is skipped in that case.
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
        }
    }
}
