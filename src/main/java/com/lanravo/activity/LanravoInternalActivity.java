package com.lanravo.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanravo.R;
import com.lanravo.LanravoControlCenter;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;

import javax.inject.Inject;

/**
 * AppCompat base of the SDK's own screens. The injected fields are set by each subclass's Dagger
 * component, through LanravoInternalActivity_MembersInjector, before super.onCreate runs; screens
 * that are not injected leave them null. The user preferences are taken here, in onCreate.
 */
public class LanravoInternalActivity extends AppCompatActivity {

    @Inject
    @NonNull
    PermissionUtils mPermissions;

    @Inject
    @NonNull
    LanravoControlCenter mControlCenter;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferencesManager;

    protected LanravoUserPreferences mLanravoUserPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanravoUserPreferences = LanravoUserPreferences.instance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PermissionUtils counts each trip to the app-settings screen and keeps the permission's
        // observer. On the way back the permission is checked again and the result goes to that
        // observer, as a system permission result would.
        if (mPermissions != null && mPermissions.comingBackFromSettingsCount > 0
                && mPermissions.settingPermissionToCheck != null) {
            mPermissions.comingBackFromSettingsCount--;
            String permission = mPermissions.settingPermissionToCheck;
            mPermissions.settingPermissionToCheck = null;
            mPermissions.onRequestPermissionsResult(PermissionUtils.SETTINGS_REQUEST_CODE,
                    new String[]{permission},
                    new int[]{ContextCompat.checkSelfPermission(this, permission)});
        }
    }

    /**
     * Passes the system's answer on to PermissionUtils, whose observers wait for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissions != null) {
            mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Finds a view of the content layout, typed as the caller's variable.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T byId(int id) {
        return (T) findViewById(id);
    }

    /**
     * Shows the fragment in the contents container, on the back stack so back returns to the
     * previous one.
     */
    public void navigateTo(Fragment aFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contents_container, aFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows or hides the SDK's progress modal over this screen.
     */
    public void toggleLoadingIndicator(boolean show) {
        if (show) {
            ProgressModalDialog.show(getSupportFragmentManager());
        } else {
            ProgressModalDialog.dismiss(getSupportFragmentManager());
        }
    }

    public LanravoUserPreferences prefs() {
        return mLanravoUserPreferences;
    }
}
