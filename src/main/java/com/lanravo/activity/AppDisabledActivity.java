package com.lanravo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanravo.R;
import com.lanravo.LanravoControlCenter;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.BinaryDisabledDialog;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoConstants;

/**
 * Opened by LanravoControlCenter when the settings call fails. The "AppDisabledMode" extra holds
 * the name of a {@link LanravoConstants.AppDisabledMode}: a disabled binary gets the
 * BinaryDisabledDialog, a forced update the out-of-date message, and no network the connection
 * error, which retries the settings call when tapped.
 */
public class AppDisabledActivity extends LanravoInternalActivity {

    public static final String APP_DISABLED_MODE = "AppDisabledMode";

    private static final String TAG = "APP_DISABLED_ACTIVITY";
    // The tag LanravoControlCenter names the settings-failure fragment with.
    private static final String APP_DISABLED_DIALOG = "AppDisabledFragment_SettingsFailed";

    private AppDisabledFragment mAppDisabledFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_disabled);

        // After a recreation the fragment manager restores the dialog that was showing.
        if (savedInstanceState != null) {
            return;
        }

        final String mode = getIntent().getStringExtra(APP_DISABLED_MODE);
        ContraUtils.log(TAG, "d", "App disabled mode: " + mode);

        if (LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE.name().equals(mode)) {
            BinaryDisabledDialog.newInstance().show(getSupportFragmentManager(), APP_DISABLED_DIALOG);
            return;
        }

        View.OnClickListener listener;
        if (LanravoConstants.AppDisabledMode.NO_NETWORK_MODE.name().equals(mode)) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            };
        } else {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUpdatePage();
                }
            };
        }
        mAppDisabledFragment = AppDisabledFragment.newInstance(mode, listener);
        mAppDisabledFragment.show(getSupportFragmentManager(), APP_DISABLED_DIALOG);
    }

    /**
     * Leaves this screen and asks the control center for the settings again. The dialog's dismiss
     * listener ends the process, so it is detached first: leaving to retry is not giving up. If
     * the call fails again, the control center opens this screen anew.
     */
    private void retry() {
        ContraUtils.log(TAG, "d", "Retrying the settings call");
        mAppDisabledFragment.getDialog().setOnDismissListener(null);
        finish();
        LanravoControlCenter.get().retryFetchSettings();
    }

    /**
     * Opens the game's page, where the current version can be installed.
     */
    private void openUpdatePage() {
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(BinaryDisabledDialog.LANRAVO_GAMES_URL
                        + LanravoPreferences.instance(this).getGameId())));
    }
}
