/*
 * Checks that launching without the production entry in the application metadata makes the welcome
 * screen show an integration error naming it. It also checks that no user creation request reaches
 * the server.
 */
package com.lanravo.jobs.launch;

import android.app.AlertDialog;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.RunExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntegrationErrorTest extends SdkTest {
    @Test
    public void missingMetaDataIsShownAndNothingGoesOn() {
        // The entry is removed from the app's metadata before the launch, so the SDK starts
        // without it.
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData.remove("lanravo_production");

        WelcomeActivity welcome = launchUntil(WelcomeActivity.class);
        runUntil(() -> RunExample.frontDialog() instanceof AlertDialog);
        String message = ((TextView) RunExample.frontDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains(welcome.getString(R.string.skz_integration_production)));
        // The absence of a user creation request shows the launch went no further than the error.
        assertFalse(mServer.getRequests().contains("POST /users"));
    }
}
