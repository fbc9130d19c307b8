/*
 * Checks the two ways the server can stop a launch. With the app disabled, the disabled screen
 * opens in binary-disabled mode with its dialog. After the out-of-date prompt setting is turned
 * off, a relaunch opens that screen in forced-update mode with its fragment. The mode travels in
 * the intent extra as the enum constant's name.
 */
package com.lanravo.jobs.launch;

import com.lanravo.SdkTest;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.BinaryDisabledDialog;
import com.lanravo.util.LanravoConstants.AppDisabledMode;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The server answering 403 PERMISSION_DENIED: binary disabled, or a forced update when out.of.date.prompt is off. */
@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest extends SdkTest {
    @Test
    public void aDisabledGameIsStoppedInTheModeTheServerSays() {
        mServer.setAppDisabled(true);
        AppDisabledActivity disabled = launchUntil(AppDisabledActivity.class);
        assertEquals(AppDisabledMode.BINARY_DISABLED_MODE.name(), disabled.getIntent().getStringExtra(AppDisabledActivity.APP_DISABLED_MODE));
        assertNotNull(runUntilFragment(BinaryDisabledDialog.class));

        // The app is still disabled here; only this setting changes, and that switches which mode
        // the next launch gets.
        mServer.setSetting("out.of.date.prompt", "false");
        // This second launch starts from the host game directly, and the new disabled screen is
        // awaited below.
        Host.launch(ExampleGameActivity.class, new Intent(Intent.ACTION_MAIN));
        disabled = runUntilScreen(AppDisabledActivity.class);
        assertEquals(AppDisabledMode.FORCE_UPDATE_DISABLED.name(), disabled.getIntent().getStringExtra(AppDisabledActivity.APP_DISABLED_MODE));
        assertNotNull(runUntilFragment(AppDisabledFragment.class));
    }
}
