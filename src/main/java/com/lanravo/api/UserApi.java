/*
 * Retrofit declarations of the per-user endpoints: {user} segments take the id of the user
 * addressed, models travel as JSON bodies, and the nested classes are request and reply bodies
 * built from their public fields. Most calls are asynchronous and answer through a Callback; two
 * return their result directly.
 */
package com.lanravo.api;

import com.lanravo.model.CognitoIdentity;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Shoutout;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.push.PushToken;

import java.math.BigDecimal;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * The signed-in user's calls: the user, check-in, avatar, support tickets, shout-outs, matches,
 * scores, heartbeats, push token, badge count and Cognito identity.
 */
public interface UserApi {

    /**
     * /users/me addresses the signed-in user without an id; the overload below takes an explicit
     * id.
     */
    @GET("/users/me")
    void getUser(Callback<User> callback);

    @GET("/users/{user}")
    void getUser(@Path("user") String userId, Callback<User> callback);

    @GET("/users/{user}/profile")
    void getUserProfile(@Path("user") String userId, Callback<UserProfile> callback);

    /**
     * The reply is handed back as the raw Response, without parsing into a model.
     */
    @POST("/users/{user}/checkin")
    void userCheckin(@Path("user") String userId, @Body DummyRequest request, Callback<Response> callback);

    @PATCH("/users/{user}")
    void updateUser(@Path("user") String userId, @Body UserPatch patch, Callback<User> callback);

    /**
     * Multipart upload: the file goes in the part named avatar, and the updated User comes back.
     */
    @Multipart
    @PUT("/users/{user}/avatar")
    void setAvatar(@Path("user") String userId, @Part("avatar") TypedFile avatar, Callback<User> callback);

    @GET("/users/{user}/support_tickets")
    void getSupportTickets(@Path("user") String userId, Callback<SupportTicket[]> callback);

    @POST("/users/{user}/support_tickets")
    void sendSupportTicket(@Path("user") String userId, @Body SupportTicket ticket, Callback<SupportTicket> callback);

    /**
     * The comments of one ticket are parsed into SupportTicket objects, not comment objects.
     */
    @GET("/users/{user}/support_tickets/{ticket}/comments")
    void getSupportTicketComments(@Path("user") String userId, @Path("ticket") String ticketId,
            Callback<SupportTicket[]> callback);

    @POST("/users/{user}/support_tickets/{ticket}/comments")
    void addSupportTicketComment(@Path("user") String userId, @Path("ticket") String ticketId,
            @Body SupportTicketComment comment, Callback<SupportTicket> callback);

    @POST("/users/{user}/shoutouts/{shoutout}")
    void purchaseShoutout(@Path("user") String userId, @Path("shoutout") String shoutoutId,
            @Body Shoutout shoutout, Callback<Shoutout> callback);

    @GET("/users/{user}/matches/{match}")
    void getMatch(@Path("user") String userId, @Path("match") String matchId, Callback<Match> callback);

    /**
     * The transaction id travels as a header, outside the MatchPatch body; the reply is parsed
     * into a raw HashMap rather than a model.
     */
    @PATCH("/users/{user}/matches/{match}/players/{player}")
    void updateScore(@Path("user") String userId, @Path("match") String matchId, @Path("player") String playerId,
            @Header("X-Lanravo-Transaction-Id") String transactionId, @Body MatchPatch patch,
            Callback<HashMap> callback);

    /**
     * Posts a score and the time it was reported for one player of one match, and gets the created
     * Heartbeat back.
     */
    @POST("/users/{user}/matches/{match}/players/{player}/heartbeats")
    void createHeartbeatScore(@Path("user") String userId, @Path("match") String matchId,
            @Path("player") String playerId, @Body HeartbeatScore score, Callback<Heartbeat> callback);

    @PATCH("/users/{user}/notification_count")
    void updateNotificationCount(@Path("user") String userId, @Body NotificationCountPatch patch,
            Callback<Response> callback);

    @GET("/users/me/deferred_friend_tournament")
    void getUserDeferredFriendTournament(Callback<DeferredTournamentResponse> callback);

    /**
     * No Callback: this call and getUserIdentity run synchronously, blocking the calling thread
     * until the reply, so they must not run on Android's main thread; an HTTP error is thrown from
     * the call instead of reaching a failure callback.
     */
    @POST("/users/{user}/push_tokens")
    Response registerPushToken(@Path("user") String userId, @Body PushToken token);

    @GET("/users/{user}/identities")
    CognitoIdentity[] getUserIdentity(@Path("user") String userId);

    /**
     * Username, or password with the old password; only the fields set are sent. Also the body of
     * the guest user creation.
     */
    class UserPatch {
        public String username;
        public String password;
        public String old_password;
    }

    class ResetData {
        public String email_or_username;
    }

    /**
     * The empty body of a check-in.
     */
    class DummyRequest {
    }

    /**
     * score is a BigDecimal, so the reported value keeps its exact decimal digits.
     */
    class MatchPatch {
        public String state;
        public BigDecimal score;
        public String matchmakerMatchId;
        public String abort_state;
    }

    /**
     * reportedAt carries the report time as text, in whatever form the caller writes.
     */
    class HeartbeatScore {
        public BigDecimal score;
        public String reportedAt;
    }

    /**
     * count is a primitive, so a patch always carries it, as 0 when never set.
     */
    class NotificationCountPatch {
        public int count;
    }

    /**
     * Reply of the deferred friend tournament call: the id and the code of that match.
     */
    class DeferredTournamentResponse {
        public String match_id;
        public String match_code;
    }
}
