/*
 * Asks the user for Android runtime permissions and reports each outcome to a PermissionObserver.
 * A request either answers at once from the current grant state or goes through an optional soft
 * prompt and then the system dialog. The system dialog's outcome reaches this class only when the
 * host activity forwards onRequestPermissionsResult. Observers wait in a map keyed by permission
 * name, so a second pending request for the same permission replaces the first observer. Denials
 * are written to preferences, and a later request for a denied permission can be routed to a
 * prompt that opens the app's settings screen.
 */
package com.lanravo.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.storage.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class PermissionUtils
{
    public static final String TAG = "PERMISSION_UTILS";
    /**
     * Passed to startActivityForResult when the app settings screen is opened.
     */
    public static final int SETTINGS_REQUEST_CODE = 151;
    /**
     * Incremented each time the settings screen launches without ActivityNotFoundException;
     * nothing in this class resets it.
     */
    public int comingBackFromSettingsCount = 0;

    /**
     * The permission last sent to the settings screen, set just before the launch and left in
     * place afterwards.
     */
    public String settingPermissionToCheck;

    @Inject
    @NonNull
    Context mContext;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mPreferencesManager;

    /**
     * Denials are recorded and read through this field.
     */
    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    /**
     * A Provider, so each call gets the activity current at that moment. get() can return null
     * when no activity is current, which hasPermission and the request methods test for.
     */
    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    /**
     * Pending observers by permission name. Entries are added just before the system dialog or the
     * settings screen opens and removed as results arrive; writes go through the synchronized
     * helpers below.
     */
    private Map<String, PermissionObserver> mObservers = new HashMap<>();

    @Inject
    PermissionUtils() {}

    /**
     * Receives the permission name and whether it is granted. The dialog listeners and
     * onRequestPermissionsResult call it.
     */
    public interface PermissionObserver {
        public abstract void onPermissionResult(String permission, boolean result);
    }

    /**
     * Skips the rationale and denial checks and goes straight to the system dialog unless the
     * permission is already granted. NewApi is suppressed because doRequestPermission requires API
     * 23.
     */
    @SuppressLint("NewApi")
    public void requestPermission(@NonNull String permission, @NonNull PermissionObserver observer){
        if (hasPermission(permission))
        {
            observer.onPermissionResult(permission, true);
        }
        else
        {
            doRequestPermission(permission, observer);
        }
    }

    /**
     * The checks run in order. If the permission is granted, it reports true at once, and with no
     * current activity it reports false. If the system advises a rationale, a soft prompt explains first.
     * Otherwise a stored earlier denial sends the user to app settings, and without one the system
     * dialog is shown directly.
     */
    @SuppressLint("NewApi")
    public void requestPermission(@NonNull String permission, String title, String message, String settingsText, @NonNull PermissionObserver observer){
        if (hasPermission(permission))
        {
            observer.onPermissionResult(permission, true);
        }
        else if (mActivity.get() == null)
        {
            observer.onPermissionResult(permission, false);
        }
        else
        {
            if (!mActivity.get().shouldShowRequestPermissionRationale(permission))
            {
                // Set by this class when the system dialog returns a denial or the rationale
                // prompt is declined, so the settings prompt appears only after an earlier
                // refusal.
                boolean hasDeniedPermission = mLanravoPreferences.hasDeniedPermission(permission);
                if (!hasDeniedPermission)
                {
                    doRequestPermission(permission, observer);
                }
                else
                {
                    //user denies the permission before so we show the message with not show it again
                    showSoftPromptWithGoToSettings(permission, settingsText, observer);
                }
            }
            else
            {
                showSoftPromptWithRational(permission, title, message, observer);
            }
        }
    }

    @SuppressLint("NewApi")
    private void showSoftPromptWithRational(@NonNull String permission, String title, String message, @NonNull PermissionObserver observer)
    {
        //show soft prompt
        boolean hasRationale = message != null && message.length() > 0;
        if (!hasRationale)
        {
            doRequestPermission(permission, observer);
        }
        else
        {
            GeneralAlertDialog alert = GeneralAlertDialog.newInstance(title, message, "OK");
            // setListener is called on the class, not on this alert instance.
            GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener()
            {
                @Override
                public void onDialogPositiveClick(DialogFragment dialogFragment)
                {
                    doRequestPermission(permission, observer);
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialogFragment)
                {
                    observer.onPermissionResult(permission, false);
                    // Declining the soft prompt counts as a denial, so the next request without a
                    // rationale goes to the settings prompt.
                    mLanravoPreferences.setHasDeniedPermission(permission);
                }
            });
            // The cast requires the current activity to be an AppCompatActivity, which
            // getSupportFragmentManager needs.
            AppCompatActivity activity = (AppCompatActivity)mActivity.get();
            if (activity != null){
                alert.show(activity.getSupportFragmentManager());
            }
        }
    }

    private void showSoftPromptWithGoToSettings(@NonNull String permission, String settingsText, @NonNull PermissionObserver observer)
    {
        GeneralAlertDialog alert = GeneralAlertDialog.newInstance(settingsText, true, true);
        // The button label is read from HomeActivity's resources, not from the current activity.
        alert.setOkButtonText(HomeActivity.getHomeActivity().getResources().getString(R.string.settings));
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener()
        {
            @Override
            public void onDialogPositiveClick(DialogFragment dialogFragment)
            {
                // Opens this app's details page in system settings; the no-history and
                // exclude-from-recents flags keep that page off the back stack and out of the
                // recents list.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" +  mContext.getPackageName());
                intent.setData(uri);
                intent.putExtra("Permission", permission);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The observer is stored before the launch and waits in the map until a result for
                // this permission is delivered.
                addObserver(permission, observer);
                settingPermissionToCheck = permission;
                try {
                    mActivity.get().startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    // Counted only when startActivityForResult does not throw.
                    comingBackFromSettingsCount++;
                } catch (ActivityNotFoundException e) { }
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialogFragment)
            {
                // Reports false without writing the denial again; a denial was already stored
                // before this prompt could be reached.
                observer.onPermissionResult(permission, false);
            }
        });
        AppCompatActivity activity = (AppCompatActivity)mActivity.get();
        if (activity != null){
            alert.show(activity.getSupportFragmentManager());
        }
    }

    /**
     * Returns false when there is no current activity, so requests made then report false rather
     * than reaching the system.
     */
    public boolean hasPermission(String permission){

        if (mActivity.get() == null){
            return false;
        }

        int result = ContextCompat.checkSelfPermission(mActivity.get(), permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = 23)
    private void doRequestPermission(@NonNull String permission, @NonNull PermissionObserver observer){
        // Rechecks because this also runs later from a soft-prompt button, by which time the grant
        // or the activity may have changed.
        if (hasPermission(permission)){
            observer.onPermissionResult(permission, true);
        }
        else if (mActivity.get() == null)
        {
            observer.onPermissionResult(permission, false);
        }
        else
        {
            addObserver(permission, observer);
            // Request code 0 is fixed; onRequestPermissionsResult ignores the code and matches
            // results by permission name.
            ActivityCompat.requestPermissions(mActivity.get(), new String[]{permission}, 0);
        }
    }

    private synchronized void addObserver(String permission, PermissionObserver observer)
    {
        mObservers.put(permission, observer);
    }

    private synchronized void removeObserver(String permission)
    {
        mObservers.remove(permission);
    }

    /**
     * The host activity must call this with the system's results. index walks grantResults in step
     * with permissions, including entries with no observer. Example: permissions [CAMERA,
     * LOCATION] with results [GRANTED, DENIED] and only LOCATION pending gives index 1, a stored
     * denial, a false result and removal of that observer. Empty arrays, sent when the request is
     * interrupted, leave the observers in place.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        int index = 0;
        for (String permission: permissions)
        {
            PermissionObserver observer = mObservers.get(permission);
            if (observer != null)
            {
                boolean granted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                if (!granted)
                {
                    mLanravoPreferences.setHasDeniedPermission(permission);
                }
                observer.onPermissionResult(permission, granted);
                removeObserver(permission);
            }
            index++;
        }
    }
}
