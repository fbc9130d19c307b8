/*
 * Sends the device's Firebase push token to the Lanravo API for the stored user. The static
 * register methods start this IntentService with the token as an extra. onCreate loads the
 * preference singletons. onHandleIntent, on the worker thread, registers only when both a user and
 * a token exist, and logs success or failure.
 */
package com.lanravo.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

public class PushRegistrationService extends IntentService {

	public static final String EXTRA_PUSH_TOKEN = "push_token";

	private LanravoPreferences prefGlobal;
	private LanravoUserPreferences prefs;
	private User user;

	public PushRegistrationService() {
		super("gcm");
	}

	public static void register(Context ctx) {
		// Cannot assume Firebase is integrated with an app!
		try {
			// Throws ClassNotFoundException when Firebase is not on the classpath; that and any
			// failure from getInstance or getToken end in the catch below.
			Class.forName("com.google.firebase.iid.FirebaseInstanceId");
			register(ctx, FirebaseInstanceId.getInstance().getToken());
		}
		catch (Exception e) {
			ContraUtils.log("PushRegistrationService", "d", "No Firebase integrated");
		}
	}

	/**
	 * A null token starts the service without the extra, and onHandleIntent then sends nothing.
	 */
	public static void register(Context ctx, String aToken) {
		try {
			Intent intent = new Intent(ctx, PushRegistrationService.class);
			if (aToken != null) {
				intent.putExtra(EXTRA_PUSH_TOKEN, aToken);
			}
			// startService can throw, for example IllegalStateException when an app in the
			// background starts a service on O and later; the catch only logs it.
			ctx.startService(intent);
		}
		catch (Exception e) {
			ContraUtils.log("PushRegistrationService", "d", "Cannot register token (Amazon devices)");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Preferences are read once per service creation, while the user is re-read for each
		// intent.
		prefGlobal = LanravoPreferences.instance(this);
		prefs = LanravoUserPreferences.instance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		user = prefs.getUser();

		String token = null;
		if (intent.hasExtra(EXTRA_PUSH_TOKEN)) {
			token = intent.getStringExtra(EXTRA_PUSH_TOKEN);
		}

		// With no user or no token, nothing is sent. A failed API call is only logged and not
		// retried.
		if (user != null && token != null) {
			try {
				LanravoApplicationDelegate.getApiClient().user().registerPushToken(
						user.getId(), new PushToken(token));
				ContraUtils.log(getClass().getSimpleName(), "d", "Push token registered");
			} catch (Exception ex) {
				ContraUtils.log(getClass().getSimpleName(), "e", "Failed to register push token");
			}
		}
	}
}
