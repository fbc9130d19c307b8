package com.lanravo.api;

import com.lanravo.model.User;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The OAuth calls, sent with the game's Basic credentials: token grants, guest user creation and
 * password reset.
 */
public interface OAuthApi {

    @FormUrlEncoded
    @POST("/oauth/token")
    void token(@FieldMap Map<String, String> fields, Callback<Grant> callback);

    @FormUrlEncoded
    @POST("/oauth/token")
    Grant token(@FieldMap Map<String, String> fields);

    @POST("/users")
    void createUser(@Body UserApi.UserPatch user, Callback<User> callback);

    @POST("/users/password_reset")
    void resetPassword(@Body UserApi.ResetData resetData, Callback<Response> callback);

    /**
     * The token grant; stored as JSON by LanravoPreferences.updateGrant.
     */
    class Grant {
        public String accessToken;
        public String refreshToken;
    }
}
