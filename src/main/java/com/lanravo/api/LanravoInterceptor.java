package com.lanravo.api;

import android.os.Build;
import android.support.annotation.NonNull;

import com.facebook.react.modules.network.NetworkInterceptorCreator;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RequestInterceptor;

/**
 * Adds the Lanravo headers to Retrofit requests and, as an OkHttp interceptor, also retries them.
 * Apart from the auth token, all configuration lives in static fields, so a setter on any instance
 * affects every instance.
 */
public class LanravoInterceptor implements RequestInterceptor, Interceptor {
    public static final String TAG = "LANRAVO_INTERCEPTOR";

    private static String acceptLanguage;
    private static String serverURL;
    /**
     * The ApiCommon object used to refresh the auth token.
     */
    private static ApiCommon apiCommon;

    /**
     * One permit: only one forced location update runs at a time, and other threads wait until it
     * completes.
     */
    private static Semaphore sLocationSemaphore = new Semaphore(1);

    /**
     * Milliseconds slept before resending after an exception; an X-Lanravo-Retry-After response
     * header replaces it.
     */
    private static final int RETRY_DEFAULT = 1500;
    /**
     * Counts sends that threw: at most 3 sends in total.
     */
    private static final int MAX_SERVER_ATTEMPTS = 3;
    /**
     * Counts token refreshes and location resends: at most 2 per request.
     */
    private static final int MAX_API_ATTEMPTS = 2;

    private String mAuth;

    private static String location, MACAddress, fingerPrint, altFingerPrint,
            deviceId, packageId, gameId;

    /**
     * Error names for which a non-2xx response is returned as is instead of being retried.
     */
    private static final String[] NO_RETRY_ERRORS = {
            "JOIN_NEEDS_FULL_REG",
            "INVALID_JOINTOURNAMENT_REQUEST",
            "JOIN_ALREADY_PLAYING_SYNC",
            "JOIN_INSUFFICIENT_FUND",
            "DEPOSIT_ERROR",
            "DEPOSIT_DUPLICATE_PAYMENT_INFO",
            "OFFER_EXPIRED",
            "DEPOSIT_BAD_OFFER",
            "DEPOSIT_PROMO_INVALID",
            "DEPOSIT_PENDING_WITHDRAWAL",
            "CREDIT_CARD_DEPOSIT_DISABLED",
            "INVALID_USER_ID",
            "PARAMETER_VALIDATION_ERROR"
    };

    public static class Creator implements NetworkInterceptorCreator {
        private static LanravoInterceptor sLanravoInterceptor;

        public Creator() {}

        @Override
        public Interceptor create() {
            // Every call after the first returns the same instance.
            if (sLanravoInterceptor == null) {
                sLanravoInterceptor = new LanravoInterceptor();
            }
            return sLanravoInterceptor;
        }
    }

    public LanravoInterceptor() { }

    /**
     * This method takes the request, adds a token, fingerprints, versions, location, gameId,
     * platform, OS/Device Info - To the headers for retrofit.
     * @param request Request to intercept for retrofit.
     */
    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", getAuthHeader());

        String location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
        if (location != null) {
            request.addHeader("X-Lanravo-Location", location);
        }

        LanravoPreferences prefGlobal = LanravoPreferences.instance();
        request.addHeader("X-Lanravo-Fingerprint", fingerPrint);
        if (altFingerPrint != null) {
            request.addHeader("X-Lanravo-Alternate-Fingerprint", altFingerPrint);
        }
        request.addHeader("X-Lanravo-Ota-Version", prefGlobal.getOTAVersion());
        request.addHeader("X-Lanravo-Sdk-Version", "22.0.18.1077");
        request.addHeader("X-Lanravo-Device-Id", deviceId);
        request.addHeader("X-Lanravo-Platform", "Android");
        request.addHeader("X-Lanravo-OS-Version", Build.VERSION.RELEASE);
        request.addHeader("X-Lanravo-Device", Build.MODEL);
        request.addHeader("X-Lanravo-Game", gameId);
        request.addHeader("X-Lanravo-Android-Package-Id", packageId);
        request.addHeader("Accept-Language", acceptLanguage);
    }

    /**
     * Intercepts okhttp requests, adding the Lanravo headers and retrying failed requests.
     * @param chain The chain of requests.
     * @return The response, or a failure response with code 0.
     * @throws IOException If the request still fails after the allowed attempts.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        Response response = null;
        Request request = chain.request();

        String url = request.url().host();
        // Empty hosts and the literal strings "null" or "undefined" get a synthetic code-0
        // response without any network call.
        if (request.url() == null || url.equals("") || url.equals("null") || url.equals("undefined")) {
            ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Invalid request, please try again");
            return new Response.Builder()
                    .code(0)
                    .protocol(Protocol.HTTP_1_1)
                    .message("LanravoInterceptor Failure")
                    .body(body)
                    .request(request).build();
        }

        // Hosts outside this domain are sent once without the extra headers; if that throws, the
        // exception is passed on to the caller.
        if (!url.endsWith(".gameservice.example")) {
            try {
                response = chain.proceed(request);
                ContraUtils.log(getClass().getSimpleName(), "d", String.format("REQUEST %s", request.url().toString()));
                ContraUtils.log(getClass().getSimpleName(), "d", String.format("RESPONSE %d", response.code()));
                if (response != null) {
                    return response;
                } else {
                    ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again");
                    return new Response.Builder()
                            .code(0)
                            .protocol(Protocol.HTTP_1_1)
                            .message("LanravoInterceptor Failure")
                            .body(body)
                            .request(request).build();
                }
            } catch (IOException io) {
                throw io;
            }
        }

        int server_attempts = 1;
        int api_attempts = 1;
        int retryLimit = RETRY_DEFAULT;

        while (server_attempts <= MAX_SERVER_ATTEMPTS && api_attempts <= MAX_API_ATTEMPTS) {
            try {
                // Captured before sending, so a 401 can tell whether another thread changed the
                // token in the meantime.
                String saveAuthToken = getAuthHeader();
                // Each attempt sends a freshly built copy of the original request
                Request newRequest = addLanravoHeaders(request);

                response = chain.proceed(newRequest);
                if (response.headers() == null) {
                    break;
                }
                if (response.header("X-Lanravo-Retry-After") != null) {
                    // A value that is not an integer throws NumberFormatException, which the catch
                    // below counts as a failed server attempt.
                    retryLimit = Integer.valueOf(response.header("X-Lanravo-Retry-After"));
                }
                int resCode = response.code();
                if ((resCode >= 200 && resCode < 300) ||
                        isDeclinedDepositResponse(response) || isNonRetryErrorResponse(response)) {
                    // Response ok, or the error shouldn't be retried
                    break;
                } else if (response.code() == 401) {
                    // If the saveAuthToken sent with the request is unchanged (i.e. the request hasn't been
                    // sent with the new token yet) lets renew out token and
                    // try again with this new token
                    if (saveAuthToken.equals(getAuthHeader())) {
                        // Only the thread that still holds the rejected token refreshes it; a
                        // thread whose token already changed just resends.
                        apiCommon.refreshToken();
                        api_attempts++;
                    }
                    continue;
                } else if (response.code() != 403 && isStaleLocationResponse(response)) {
                    ContraUtils.log(getClass().getSimpleName(), "i", "Received Stale Location Error");
                    // The first thread to win the permit starts the forced update, and the
                    // callback returns the permit. acquireUninterruptibly then blocks every thread
                    // until that happens, so each one reads the updated location.
                    if (sLocationSemaphore.tryAcquire()) {
                        LanravoApplicationDelegate.getLocationUtils().getForceUpdatedLocation( location -> {
                            sLocationSemaphore.release();
                        });
                    }
                    sLocationSemaphore.acquireUninterruptibly();
                    location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
                    sLocationSemaphore.release();
                    ContraUtils.log(getClass().getSimpleName(), "i", String.format("Retry Location Header: %s", request.header("X-Lanravo-Location")));
                    // Rebuilt so the new location header is sent; whatever this single resend
                    // returns ends the loop.
                    request = addLanravoHeaders(request);
                    response = chain.proceed(request);
                    api_attempts++;
                    break;
                } else {
                    break;
                }
            } catch (Exception e) {
                // Any exception costs one server attempt. Example: three throwing sends with a
                // 1500 ms sleep before each resend, after which an IOException wrapping the last
                // cause is raised. An interrupt during the sleep raises it at once.
                ContraUtils.log(getClass().getSimpleName(), "e", e, "Request failed; request: " + request.toString());
                // If we haven't made more than two requests, try again
                if (++server_attempts <= MAX_SERVER_ATTEMPTS) {
                    try {
                        Thread.sleep(retryLimit);
                        continue;
                    } catch (InterruptedException e1) {
                        ContraUtils.log(getClass().getSimpleName(), "e", e1, "Interrupted Exception");
                    }
                }
                throw new IOException(e.getMessage(), e);
            }
        }

        // Fallback so this method never returns null.
        if (response == null) {
            ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again");
            response = new Response.Builder()
                    .code(0)
                    .protocol(Protocol.HTTP_1_1)
                    .body(body)
                    .message("LanravoInterceptor Failure")
                    .request(request).build();
        }
        return response;
    }

    /**
     * This adds a bunch of headers to the specific request that is set.
     * @param request The request that is going to be intercepted by our code.
     * @return A newly built request with the headers that we just set.
     */
    private Request addLanravoHeaders(Request request) {
        // header() replaces existing values, so re-running this on an already-decorated request
        // does not duplicate headers.
        LanravoPreferences prefGlobal = LanravoPreferences.instance();
        Request.Builder builder = request.newBuilder();

        String location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
        if (location != null) {
            builder = builder.header("X-Lanravo-Location", location);
        }

        if (altFingerPrint != null) {
            builder = builder.header("X-Lanravo-Alternate-Fingerprint", altFingerPrint);
        }

        Request finalRequest = builder
                .header("Authorization", getAuthHeader())
                .header("X-Lanravo-Fingerprint", fingerPrint)
                .header("X-Lanravo-Sdk-Version", "22.0.18.1077")
                .header("X-Lanravo-Ota-Version", prefGlobal.getOTAVersion())
                .header("X-Lanravo-Device-Id", deviceId)
                .header("X-Lanravo-Platform", "Android")
                .header("X-Lanravo-OS-Version", Build.VERSION.RELEASE)
                .header("X-Lanravo-Device", Build.MODEL)
                .header("Content-Type", "application/json")
                .header("X-Lanravo-Game", gameId)
                .header("X-Lanravo-Android-Package-Id", packageId)
                .header("Accept-Language", acceptLanguage)
                .build();

        ContraUtils.log(TAG, "d", String.format(Locale.getDefault(), "addLanravoHeaders complete -> [Game: %s, %s]", gameId, finalRequest.url()));

        return finalRequest;
    }

    private boolean isStaleLocationResponse(Response response) {
        // Only 409 bodies are parsed; the error name decides.
        if (response.code() != 409) {
            return false;
        } else {
            com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);
            if (error == null) {
                return false;
            } else {
                return "JOIN_STALE_LOCATION".equals(error.name) ||
                        "JOIN_NO_LOCATION".equals(error.name) ||
                        "JOIN_NO_CASH_LOCATION".equals(error.name);
            }
        }
    }

    private boolean isDeclinedDepositResponse(Response response) {
        if (response.code() != 422) {
            return false;
        } else {
            com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);
            if (error == null) {
                return false;
            } else {
                return "DEPOSIT_ERROR".equals(error.name);
            }
        }
    }

    /**
     * Checks whether the response carries an error that should not be retried.
     * @param response The response from the request.
     * @return True if the request shouldn't be retried, false otherwise.
     */
    private boolean isNonRetryErrorResponse(Response response) {
        // Parses the body whatever the status code; an unparseable body means "may retry".
        com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);
        if (error == null) {
            return false;
        }
        String errorName = error.name;
        for (String noRetryErrorName : NO_RETRY_ERRORS) {
            if (errorName.equals(noRetryErrorName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the authorization token and is thread-safe.
     * @param aAuth The authorization token in String format.
     */
    public synchronized void setAuthHeader(String aAuth) {
        mAuth = aAuth;
    }

    /**
     * Synchronized with the setter so the before/after token comparison in intercept(Chain) sees
     * the latest value.
     */
    public synchronized String getAuthHeader() {
        return mAuth;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setAltFingerPrint(String altFingerPrint) {
        this.altFingerPrint = altFingerPrint;
    }

    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    /**
     * The setter for the apiCommon variable that is taking care of the token for this Interceptor.
     * @param newApiCommon the object to use to manage our token.
     */
    public void setApiCommon(ApiCommon newApiCommon) { apiCommon = newApiCommon; }

    /**
     * Sends the stored ETag of a URL as if-none-match and stores the ETag of each response.
     */
    @Singleton
    public static class ETagInterceptor implements okhttp3.Interceptor {
        /**
         * Header names are case-insensitive in HTTP, so the lowercase spelling is valid.
         */
        private static final String IF_NONE_MATCH = "if-none-match";
        private static final String E_TAG = "ETag";

        @Inject
        @NonNull
        LanravoAssetManager mAssetManager;

        @Inject
        @NonNull
        PreferencesManager.LanravoManager mLanravoManager;

        @Inject
        ETagInterceptor() {
        }

        @Override
        public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // The full URL, including the query string, is the key, so URLs that differ only in
            // their query keep separate ETags.
            String key = request.url().toString();
            if (mLanravoManager.hasETag(key)) {
                request = request.newBuilder().addHeader(IF_NONE_MATCH, mLanravoManager.getETag(key)).build();
            }
            Response response = chain.proceed(request);
            String eTag = response.header(E_TAG);
            // A missing or empty ETag leaves any stored value for the key unchanged.
            if (!(null == eTag || eTag.equals(""))) {
                mLanravoManager.updateETag(key, eTag);
            }
            return response;
        }
    }
}
