/*
 * Points the SDK at a loopback port that cannot be reached and checks that the launch ends on the
 * disabled screen in no-network mode. The fragment there must show the server-down text.
 */
package com.lanravo.jobs.launch;

import android.os.Bundle;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.example.Host;
import com.lanravo.example.RunExample;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.util.LanravoConstants.AppDisabledMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest extends SdkTest {
    @Test
    public void anUnreachableServerEndsInTheNoNetworkMode() throws Exception {
        Bundle unreachable = new Bundle();
        // The server URL is a loopback address on the port RunExample.closedPort returns, so every
        // request from this launch fails to connect.
        unreachable.putString("lanravo_server_url", "http://127.0.0.1:" + RunExample.closedPort());
        Host.installGameMetaData(unreachable);

        AppDisabledActivity disabled = launchUntil(AppDisabledActivity.class);
        assertEquals(AppDisabledMode.NO_NETWORK_MODE.name(), disabled.getIntent().getStringExtra(AppDisabledActivity.APP_DISABLED_MODE));
        AppDisabledFragment fragment = runUntilFragment(AppDisabledFragment.class);
        // The text is compared with the resource string rather than a literal, so the check
        // follows the resources.
        assertEquals(disabled.getString(R.string.skz_major_error_server_down),
                ((TextView) fragment.getView().findViewById(R.id.dialog_blocked_app_description)).getText().toString());
    }
}
