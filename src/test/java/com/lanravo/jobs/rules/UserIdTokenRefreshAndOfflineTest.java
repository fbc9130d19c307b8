/*
 * Runs three checks in order on one launched home screen; the last one stops the server, so it
 * must come last. The user id is compared across the user preferences, Lanravo.getPlayerDetails,
 * the JavaScript getUserId call, and a user fetched through the API client after the refresh. The
 * refresh is forced by expiring tokens on the server. It is then confirmed by a refresh_token
 * grant and a changed access token.
 */
package com.lanravo.jobs.rules;

import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiCommon;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The signed-in user's id reaches its readers, an expired grant is refreshed against the server,
 * and a request to a server that cannot be reached ends in the connection error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UserIdTokenRefreshAndOfflineTest extends SdkTest {
    @Test
    public void userIdIsReadEverywhereAnExpiredGrantRefreshesAndNoServerShowsTheConnectionError() {
        HomeActivity home = launchUntil(HomeActivity.class);
        // Both the stored user and the React context must exist before either is read.
        runUntil(() -> user() != null && react() != null);
        String userId = user().getId();
        assertTrue(Lanravo.getPlayerDetails(home).isCurrentPlayer());
        AtomicReference<Object> jsUserId = new AtomicReference<>();
        // The native method takes two callbacks, and the id comes from the second one's first
        // argument. The assertion right after reads it without waiting, so the call must already
        // have invoked that callback.
        react().callNativeMethod("LanravoModule", "getUserId", (Callback) args -> { }, (Callback) args -> jsUserId.set(args[0]));
        assertEquals(userId, jsUserId.get());

        LanravoPreferences prefs = LanravoPreferences.instance(RuntimeEnvironment.getApplication());
        String expired = prefs.getGrant().accessToken;
        mServer.expireAccessTokens();
        // Called directly, and the checks after it read the result at once, with no wait.
        ApiCommon.getInstance().refreshToken();
        assertTrue(mServer.getGrantTypes().contains("refresh_token"));
        assertNotEquals(expired, prefs.getGrant().accessToken);
        AtomicReference<User> fetched = new AtomicReference<>();
        LanravoApplicationDelegate.getApiClient().user().getUser(new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                fetched.set(user);
            }

            // Failures are ignored, which leaves fetched null, so the getId check below fails in
            // that case.
            @Override
            public void failure(RetrofitError error) {
            }
        });
        runUntil(() -> fetched.get() != null);
        assertEquals(userId, fetched.get().getId());

        // The server goes away; the player opens the trophy case, which fetches the user.
        mServer.stop();
        react().callNativeMethod("LanravoModule", "gotoDestination", "Trophies", null, null);
        // Also waits for the Dialog itself, since the fragment can be found before its Dialog
        // exists.
        runUntil(() -> findFragment(GeneralAlertDialog.class) != null && findFragment(GeneralAlertDialog.class).getDialog() != null);
        TextView message = findFragment(GeneralAlertDialog.class).getDialog().findViewById(R.id.skz_error_text);
        // The text must be the connection error string from the SDK's resources.
        assertEquals(home.getString(R.string.skz_http_connection_error), message.getText().toString());
    }

    private static User user() {
        return LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser();
    }

    private static ReactContext react() {
        return LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();
    }
}
