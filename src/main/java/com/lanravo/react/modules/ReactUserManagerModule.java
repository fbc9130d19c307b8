/*
 * Exposes user identity, stored credentials, analytics tracking and avatar upload to JavaScript
 * under the name SKZReactUserManager. Callback methods use the error-first convention: the first
 * argument is an error or null, and the second is the result. User data comes from
 * LanravoPreferences and LanravoUserPreferences, while credentials live in AccountAuthController
 * keyed by username, so a rename has to touch both. Avatar upload has three steps: rotate the
 * image, write it as a JPEG to a local file, then post that file through the Retrofit UserApi and
 * report back through the JavaScript callback.
 */
package com.lanravo.react.modules;

import android.graphics.Bitmap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.ContraUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class ReactUserManagerModule extends ReactContextBaseJavaModule {

    public ReactUserManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under this name, so renaming it
        // breaks every caller.
        return "SKZReactUserManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Maps each event name constant to the tracker's event identifier, and JavaScript reads
        // the whole map as SKZReactUserManager.Event.
        Map<String, Object> eventsMap = new HashMap<>();
        eventsMap.put(TrackManager.SKZ_KOCHAVA_EVENT_NAME_DEPOSIT, TrackManager.SKZ_KOCHAVA_EVENT_DEPOSIT);
        eventsMap.put(TrackManager.SKZ_KOCHAVA_EVENT_NAME_VIRTUAL_PURCHASE, TrackManager.SKZ_KOCHAVA_EVENT_VIRTUAL_PURCHASE);
        eventsMap.put(TrackManager.SKZ_KOCHAVA_EVENT_NAME_IDENTITY_USERID, TrackManager.SKZ_KOCHAVA_IDENTITY_USERID);
        eventsMap.put(TrackManager.SKZ_KOCHAVA_EVENT_NAME_LEVELS_ADD_NEW_GAME, TrackManager.SKZ_KOCHAVA_EVENT_LEVELS_ADD_NEW_GAME);
        Map<String, Object> constants = new HashMap<>();
        constants.put("Event", eventsMap);
        return constants;
    }

    @ReactMethod
    public void getUserId(Callback callback) {
        // A null first argument means success; the id is passed as it comes from preferences, with
        // no check that a user exists.
        String userId = LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId();
        callback.invoke(null, userId);
    }

    @ReactMethod
    public void getUserIdentifier(Promise promise) {
        // Promise form of getUserId: it resolves with the same stored id and has no reject path.
        String userId = LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId();
        promise.resolve(userId);
    }

    @ReactMethod
    public void updateStoredUsername(String oldUsername, String newUsername) {
        // The account entry is renamed first, and getUserPass later looks the credential up by the
        // stored User's username, so the User saved below must carry the same new name or that
        // lookup would miss.
        AccountAuthController.getInstance(getReactApplicationContext()).updateUserName(oldUsername, newUsername);
        User user = LanravoUserPreferences.instance(getReactApplicationContext()).getUser();
        user.setUsername(newUsername);
        // Writing the changed User back through updateUser is what keeps the new name in user
        // preferences.
        LanravoUserPreferences.instance(getReactApplicationContext()).updateUser(user);
    }

    @ReactMethod
    public void getUserPass(Callback callback) {
        // The credential is found by the stored user's username, so this relies on
        // updateStoredUsername having kept the account entry and the User in step.
        User user = LanravoUserPreferences.instance(getReactApplicationContext()).getUser();
        String userName = user.getUsername();
        String genPassword = AccountAuthController.getInstance(getReactApplicationContext()).getUserCredential(userName);
        // A missing credential is reported as a string error in the first slot, with a null
        // result.
        if (genPassword == null) {
            callback.invoke("Could not get password", null);
            return;
        }
        callback.invoke(null, genPassword);
    }


    /////////////////////////////////////////////////////////////
    /// Analytics Methods                                     ///
    /////////////////////////////////////////////////////////////

    @ReactMethod
    public void trackEventForUser(String eventName, ReadableMap attributes, ReadableMap metrics) {
        ContraUtils.log(getClass().getSimpleName(), "d", String.format("trackEventForUser: %s", eventName));
        // Null maps from JavaScript become empty HashMaps, so the tracker always gets non-null
        // attribute and metric maps; toHashMap turns nested ReadableMaps into plain Java values.
        HashMap attributesMap = attributes == null ? new HashMap<>() : attributes.toHashMap();
        HashMap metricsMap = metrics == null ? new HashMap<>() : metrics.toHashMap();
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(eventName, attributesMap, metricsMap);
    }

    /**
     * Sends an event through the TrackManager
     *
     * @param eventName  Name of the event being tracked
     * @param jsonString Payload sent with the event
     */
    @ReactMethod
    public void trackEvent(String eventName, String jsonString) {
        TrackManager.sendEvent(eventName, jsonString);
    }

    @ReactMethod
    public void updateDefaultAnalyticsAttributes(ReadableMap attributes) {
        ContraUtils.log(getClass().getSimpleName(), "d", "updateDefaultAnalyticsAttributes");
    }

    @ReactMethod
    public void updateDefaultAnalyticsMetrics(ReadableMap metrics) {
        ContraUtils.log(getClass().getSimpleName(), "d", "updateDefaultAnalyticsMetrics");
    }

    @ReactMethod
    public static void sendIdentityLinkEvent(String identifier) {
        TrackManager.sendIdentityLinkEvent(identifier);
    }

    @ReactMethod
    public void uploadAvatar(String avatarURIPath, String avatarURI, final Callback reactCallback) {
        // The upload is keyed by the current user id from LanravoPreferences, not by the User held
        // in user preferences.
        String userId = LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId();
        UserApi userApi = LanravoApplicationDelegate.getApiClient().user();

        // The image is decoded and rotated from avatarURI, then written over the file at
        // avatarURIPath, so the rotated copy is what gets uploaded rather than the original.
        Bitmap properlyRotatedImageBitmap = LanravoApplicationDelegate.getImageUtils()
                .getProperlyRotatedBitmap(avatarURI);
        final File finalImageFile = saveBitmapToFile(new File(avatarURIPath), properlyRotatedImageBitmap);

        // A failed write reports status 0, the same code used for network errors with no response,
        // so JavaScript can't tell the two apart by status.
        if (finalImageFile == null) {
            uploadAvatarError(0, "Unable to process image file.", reactCallback);
            return;
        }

        // Labelled image/jpeg, which matches the JPEG output of saveBitmapToFile.
        final TypedFile imageTypedFile = new TypedFile("image/jpeg", finalImageFile);

        // Retrofit calls one of these methods once the asynchronous setAvatar request finishes,
        // and each path invokes the JavaScript callback exactly once.
        retrofit.Callback<User> callback = new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The updated User is serialised with Gson and passed to JavaScript as a JSON
                // string in the result slot.
                String json = new Gson().toJson(user);
                reactCallback.invoke(null, json);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Network errors carry no response
                if (retrofitError.getResponse() == null) {
                    uploadAvatarError(0, retrofitError.getMessage(), reactCallback);
                    return;
                }
                // The body is read only for logging; JavaScript gets the HTTP status and reason
                // phrase, so a 500 response yields status 500 with its reason text.
                TypedByteArray responseBody = (TypedByteArray) retrofitError.getResponse().getBody();
                String strMsg = new String(responseBody.getBytes());
                ContraUtils.log(getClass().getSimpleName(), "d", "error message: " + strMsg);
                uploadAvatarError(retrofitError.getResponse().getStatus(),
                        retrofitError.getResponse().getReason(), reactCallback);
            }
        };
        userApi.setAvatar(userId, imageTypedFile, callback);
    }

    private void uploadAvatarError(int status, String reason, Callback reactCallback) {
        // Errors reach JavaScript as a map holding status and reason in the error slot, with a
        // null result.
        WritableMap errorData = new WritableNativeMap();
        errorData.putInt("status", status);
        errorData.putString("reason", reason);
        reactCallback.invoke(errorData, null);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns the same File, or null on any
     * IOException; the output stream truncates an existing file, so old contents are replaced.
     */
    public File saveBitmapToFile(File file, Bitmap bitmap) {
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                // Closing in finally releases the stream even if compress throws.
                fos.close();
            }
            return file;
        } catch (IOException e) {
            ContraUtils.log(getClass().getSimpleName(), "d", "save bitmap to file failed with exception " + e);
            return null;
        }
    }
}
