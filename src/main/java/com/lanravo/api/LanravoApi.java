/*
 * Declares asynchronous Retrofit GET calls that take no parameters; Retrofit builds the
 * implementation, and each JSON reply is parsed and handed to the passed Callback instead of being
 * returned.
 */
package com.lanravo.api;

import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.TournamentCategory;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * The game's configuration: settings, ad units, replay settings, tournament categories and
 * support ticket subjects.
 */
public interface LanravoApi {

    /**
     * Lists come back as arrays, while replay settings and support info come back as single
     * objects.
     */
    @GET("/settings")
    void getSettings(Callback<SettingCell[]> callback);

    @GET("/ad_units")
    void getMoPubUnits(Callback<MoPubAdUnits[]> callback);

    @GET("/replay_settings")
    void getReplaySettings(Callback<ReplaySettings> callback);

    @GET("/tournament_categories")
    void getTournamentCategories(Callback<TournamentCategory[]> callback);

    @GET("/support/ticket_subjects")
    void getSupportTicketSubjects(Callback<SupportInfo> callback);
}
