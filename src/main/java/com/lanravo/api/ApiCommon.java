/*
 * Holds the shared Retrofit setup for the app's API clients. apiSetup builds two request
 * interceptors, an OAuth service and a main REST adapter with its service interfaces, and the
 * client type picks the user or payment flavor. Auth state lives in preferences, where a stored
 * grant switches the main header from Basic to Bearer. login, refreshToken and checkAuth update
 * that grant through OAuthUpdateCallback. apiSetup must run before the other methods, because it
 * fills the preferences, interceptors and services they use and records the instance that
 * getInstance returns.
 */
package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.RandomHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class ApiCommon {

    /**
     * apiSetup treats 0 as the default client with the user API; any other value wires the payment
     * API instead.
     */
    static final int DEFAULT_CLIENT_TYPE = 0;
    static final int TRANSACTION_CLIENT_TYPE = 1;
    private static final String TAG = "API_COMMON";
    private static final String BEARER = "Bearer %s";
    private static final String BASIC = "Basic %s";
    private static final int SC_UNAUTHORIZED = 401;
    private static final int SC_BAD_REQUEST = 400;
    /**
     * Holds the last instance to finish apiSetup; it is shared across subclasses, so a later setup
     * on another client replaces it.
     */
    private static ApiCommon mApiCommon;
    @Inject
    Context mContext;
    @Inject
    DeviceUtils mDeviceUtils;
    @Inject
    LocationUtils mLocationUtils;
    private LanravoUserPreferences mPrefs = null;
    private LanravoDBHelper mData = null;
    private RestAdapter mRestAdapter = null;
    private UserApi mUserApi = null;
    private PaymentApi mPaymentApi = null;
    private OAuthApi mOAuthApi = null;
    private LanravoApi mLanravoApi = null;
    private LanravoPreferences prefGlobal = null;
    private LanravoInterceptor mLanravoInterceptor;
    private LanravoInterceptor mOAuthInterceptor;
    /**
     * Lets only one token refresh run at a time; other callers wait for it to end instead of
     * starting their own.
     */
    private final Semaphore sRefreshTokenLock = new Semaphore(1);

    private AccountAuthController mAuthController = null;

    void apiSetup(int clientType) {

        // Interceptors are created only once, and repeat calls reconfigure them, so a value that
        // is not set again, such as a location that is now null, keeps its earlier value.
        if (mOAuthInterceptor == null && mLanravoInterceptor == null) {
            mOAuthInterceptor = new LanravoInterceptor();
            mLanravoInterceptor = (LanravoInterceptor) new LanravoInterceptor.Creator().create();
        }
        RestAdapter.Builder builder =
                new RestAdapter.Builder()
                        .setConverter(new GsonConverter(Lanravo.GSON))
                        .setLog(new RestAdapter.Log() {
                            @Override
                            public void log(String message) {
                                ContraUtils.log(getClass().getSimpleName(), "d", message);
                            }
                        });

        prefGlobal = LanravoPreferences.instance(mContext);
        mPrefs = LanravoUserPreferences.instance(mContext);
        mData = LanravoDBHelper.getInstance(mContext);
        // Falls back to the application delegate's device utilities when injection left the field
        // null.
        mDeviceUtils = mDeviceUtils == null ? LanravoApplicationDelegate.getDeviceUtils()
                : mDeviceUtils;

        if(clientType == DEFAULT_CLIENT_TYPE) {
            LanravoClient.setup(builder,prefGlobal,mContext);
        } else {
            LanravoClient.setupTransactions(builder,prefGlobal,mContext);
        }

        String gameId;
        // Set up the auth for the OAuth call
        gameId = prefGlobal.getGameId();
        // Basic credentials are the game id with an empty password; for game id 42, "42:" encodes
        // to NDI6, giving "Basic NDI6".
        final String creds = gameId + ":";
        final String base64 = Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        mOAuthInterceptor.setAuthHeader(String.format(BASIC, base64));
        mLanravoInterceptor.setAuthHeader(createAuthHeader());

        mOAuthInterceptor.setGameId(gameId);
        String currentLocation = mLocationUtils.getLastLocation();
        if (currentLocation != null) {
            mOAuthInterceptor.setLocation(currentLocation);
        }
        mOAuthInterceptor.setDeviceId(mDeviceUtils.getDeviceId());
        // For the literal game id 1410 a fixed fingerprint is sent and the computed one goes as
        // the alternate; for any other id the computed one is the fingerprint.
        if (gameId.equals("1410")) {
            mOAuthInterceptor.setFingerPrint("$android$v0$c5078baa876402b27b6ae0bd024ae9d64585c951");
            mOAuthInterceptor.setAltFingerPrint(Fingerprint.fingerprint(mContext));
        } else {
            mOAuthInterceptor.setFingerPrint(Fingerprint.fingerprint(mContext));
        }
        mOAuthInterceptor.setMACAddress(mDeviceUtils.getMACAddress());
        mOAuthInterceptor.setAcceptLanguage(mPrefs.getAcceptLanguage());

        builder.setRequestInterceptor(mOAuthInterceptor);
        // The OAuth service is built before the retry setup and the interceptor switch, so its
        // requests carry the OAuth interceptor rather than the main one.
        mOAuthApi = builder.build().create(OAuthApi.class);

        LanravoClient.setClientRetry(builder, this, prefGlobal);

        builder.setRequestInterceptor(mLanravoInterceptor);
        mRestAdapter = builder.build();
        mLanravoApi = LanravoClient.getApiInstance(mRestAdapter);

        // Each call sets only one of the user or payment services; the other keeps its earlier
        // value or stays null.
        if(clientType == DEFAULT_CLIENT_TYPE) {
            mUserApi = LanravoClient.getUserApiInstance(mRestAdapter);
        } else {
            mPaymentApi = LanravoClient.getPaymentApiInstance(mRestAdapter);
        }

        mLanravoInterceptor.setDeviceId(mDeviceUtils.getDeviceId());
        if (gameId.equals("1410")) {
            mLanravoInterceptor.setFingerPrint("$android$v0$c5078baa876402b27b6ae0bd024ae9d64585c951");
            mLanravoInterceptor.setAltFingerPrint(Fingerprint.fingerprint(mContext));
        } else {
            mLanravoInterceptor.setFingerPrint(Fingerprint.fingerprint(mContext));
        }
        mLanravoInterceptor.setAcceptLanguage(mPrefs.getAcceptLanguage());
        mLanravoInterceptor.setMACAddress(mDeviceUtils.getMACAddress());
        mLanravoInterceptor.setApiCommon(ApiCommon.this);
        mLanravoInterceptor.setPackageId(mContext.getPackageName());
        mAuthController = AccountAuthController.getInstance(mContext);
        // Assigned only at the end, so getInstance returns null until some apiSetup call has
        // completed.
        mApiCommon = this;
    }

    public static ApiCommon getInstance() {
        return mApiCommon;
    }

    protected void initPref() {
        // Requires apiSetup to have run; mPrefs is null until then.
        mPrefs.initLanravoPref();
    }

    /**
     * Does nothing before apiSetup, since mPrefs is still null.
     */
    public void checkAuth() {
        // do two things:
        // 1) set the new lanravo auth token in the headers, if we have one
        // 2) otherwise, if we have a refresh token, refresh it
        if (mPrefs != null) {
            if (isLoggedIn()) {
                setAuthToken();
            } else if (hasRefreshToken()) {
                refreshToken();
            }
        }
    }

    /**
     * These two methods re-read the game id so a changed id reaches later requests without a full
     * setup; auth headers are not rebuilt here.
     */
    void refreshHeaders() {
        mLanravoInterceptor.setGameId(prefGlobal.getGameId());
    }

    void refreshOAuthHeaders() {
        mOAuthInterceptor.setGameId(prefGlobal.getGameId());
    }

    /**
     * Switches only the OAuth interceptor to Basic; the main header is left as it is.
     */
    private void setBasicAuthToken() {
        final String creds = prefGlobal.getGameId() + ":";
        final String base64 = Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        mOAuthInterceptor.setAuthHeader(String.format(BASIC, base64));
    }

    private void setAuthToken() {
        mLanravoInterceptor.setAuthHeader(createAuthHeader());
    }

    /**
     * With a stored grant whose access token is abc the result is "Bearer abc"; with no grant the
     * Basic game-id value is used.
     */
    private String createAuthHeader() {
        OAuthApi.Grant grant = prefGlobal.getGrant();
        String authHeader;
        if (grant == null) {
            String gameId = prefGlobal.getGameId();
            final String creds = gameId + ":";
            final String base64 = Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
            authHeader = String.format(BASIC, base64);
        } else {
            authHeader = String.format(BEARER, grant.accessToken);
        }
        return authHeader;
    }

    /**
     * Returns the header the main interceptor holds now, which can lag the stored grant until
     * setAuthToken or apiSetup runs.
     */
    String getAuthHeader() {
        return mLanravoInterceptor.getAuthHeader();
    }

    public void createUserAndLogIn(final LanravoCallback callback, final FragmentActivity activity) {
        // Set the auth header to basic...
        setBasicAuthToken();

        final UserApi.UserPatch data = new UserApi.UserPatch();
        // The random password is kept so that the login below and the saved account use the same
        // value.
        data.password = RandomHelper.generateTempPassword();

        mOAuthApi.createUser(
                data,
                new LanravoCallback<User>(activity) {
                    @Override
                    public void success(final User user) {

                        // On creation the user is tracked, stored with its generated password and
                        // added as an account, then logged in with those credentials; a login
                        // failure reaches the caller through login's callback.
                        TrackManager.initTracker(activity.getApplicationContext());
                        TrackManager.sendIdentityLinkEvent(user.getId());
                        mPrefs.updateUser(user);
                        mPrefs.setGeneratedPassword(data.password);
                        mAuthController.addAccount(user, data.password);
                        login(user.getUsername(), data.password, callback);
                    }

                    @Override
                    public void failure(LanravoError error) {
                        // Creation failures go straight to the caller, and nothing is stored.
                        callback.failure(error);
                    }
                }
        );
    }

    public void login(final String username, final String password, final LanravoCallback callback) {
        login(username, password, callback, false);
    }

    /**
     * Sends a password-grant form with scope sdk. With verifyOnly true a 400 or 401 reply keeps
     * the stored grant; otherwise it clears it.
     */
    public void login(final String username, final String password, final LanravoCallback callback, boolean verifyOnly) {

        final Map<String, String> map = new HashMap<String, String>();
        map.put("grant_type", "password");
        map.put("username", username);
        map.put("password", password);
        map.put("scope", "sdk");

        oauth().token(map, new OAuthUpdateCallback(this, callback, verifyOnly));
    }

    public void refreshToken() {

        // Returns without refreshing when no current user id or username is stored.
        if (prefGlobal.getCurrentUserId() == null
                || mPrefs.getUsername() == null) {
            return;
        }

        if (sRefreshTokenLock.tryAcquire()) {
            OAuthApi.Grant grant = prefGlobal.getGrant();
            // Releases the lock before returning so later refreshes are not blocked.
            if (grant == null) {
                sRefreshTokenLock.release();
                return;
            }
            final Map<String, String> map = new HashMap<String, String>();
            map.put("grant_type", "refresh_token");
            map.put("refresh_token", grant.refreshToken);
            map.put("scope", "sdk");
            map.put("username", mPrefs.getUsername());
            final ApiCommon common = this;
            // The request runs on its own thread, but join makes the caller block, so refreshToken
            // returns only after the request ends unless the wait is interrupted.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        OAuthApi.Grant newGrant = oauth().token(map);
                        // Success stores the new grant and installs its Bearer header; no caller
                        // callback is attached here.
                        new OAuthUpdateCallback(common).success(newGrant, null);
                    } catch (Exception e) {
                        if (e instanceof RetrofitError) {
                            RetrofitError error = (RetrofitError) e;
                            // A 400 or 401 reply clears the stored grant, because this callback is
                            // not verify-only.
                            new OAuthUpdateCallback(common).failure(error);
                        }

                    }
                }
            });
            thread.start();
            try {
                thread.join();
            }
            catch (InterruptedException e) {
                ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not refresh token");
            }
            finally {
                // Released in finally so that an interrupted join does not leave the lock held.
                sRefreshTokenLock.release();
            }
        } else {
            // Waits for the running refresh to finish and releases at once, without sending a
            // second request.
            sRefreshTokenLock.acquireUninterruptibly();
            sRefreshTokenLock.release();
        }
    }

    public boolean isLoggedIn() {
        return mPrefs.isLoggedIn();
    }

    public boolean hasRefreshToken() {
        OAuthApi.Grant grant = prefGlobal.getGrant();
        return grant != null && grant.refreshToken != null;
    }

    public void deleteMatch(final String matchID) {
        mData.deleteMatch(matchID);
    }

    public UserApi user() {
        return mUserApi;
    }

    public PaymentApi payment() { return mPaymentApi; }

    public OAuthApi oauth() {
        return mOAuthApi;
    }

    public LanravoApi api() {
        return mLanravoApi;
    }

    /**
     * Applies an OAuth token reply. Success saves the grant with the current time, reinstalls the
     * main Bearer header and forwards the response; failure may clear the grant and then forwards
     * the error. The caller callback is optional.
     */
    private class OAuthUpdateCallback implements Callback<OAuthApi.Grant> {

        private ApiCommon client;
        private LanravoCallback callback;
        private boolean verifyOnly;

        OAuthUpdateCallback(ApiCommon client) {
            this.client = client;
        }

        OAuthUpdateCallback(ApiCommon client, LanravoCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        OAuthUpdateCallback(ApiCommon client, LanravoCallback callback, boolean verifyOnly) {
            this.client = client;
            this.callback = callback;
            this.verifyOnly = verifyOnly;
        }

        @Override
        public void success(final OAuthApi.Grant grant, final Response resp) {
            client.prefGlobal.updateGrant(grant, System.currentTimeMillis());
            client.setAuthToken();
            if (callback != null) {
                callback.success(resp);
            }
        }

        /**
         * Only 400 and 401 replies clear the grant, and never when verifyOnly is set; an error
         * with no response keeps it.
         */
        @Override
        public void failure(final RetrofitError error) {
            // If token is invalid/expired, clear the stored grant
            if (error.getResponse() != null &&
                    (error.getResponse().getStatus() == SC_UNAUTHORIZED || error.getResponse().getStatus() == SC_BAD_REQUEST)
                    && !verifyOnly) {
                prefGlobal.clearGrant();
            }

            if (callback != null) {
                callback.failure(error);
            }
        }
    }

    /**
     * Both methods are empty, so a subclass overrides only the outcome it needs.
     */
    public static class CompletionCallback {

        public void complete() {
        }

        public void error(final Exception e) {
        }
    }
}
