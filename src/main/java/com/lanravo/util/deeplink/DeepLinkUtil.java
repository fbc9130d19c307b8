/*
 * Routes incoming deep-link intents, including push and local notifications that carry a deep-link
 * URL, to home-screen destinations or React Native device events. processDeepLinkIntent(Intent)
 * picks the URL and applies skipFTUE at once. It then keeps the intent as pending until
 * setHomeScreenMounted(true) has been called, and processDeepLinkIntent() or
 * processPendingDeepLinkIntent replay it later. A ready URL is tested against the
 * tournament-template, promo-code and chat-room patterns in that order; otherwise its last
 * parameter goes through mapWebLink to a fragment tag or event. handleWrongGameDeepLink builds a
 * friend-tournament intent for another game, falling back to a store page or web URL when no
 * installed app resolves it.
 */
package com.lanravo.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.push.PushMessage;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Singleton-scoped, so the pending intent, the pending host and the ready flag are shared by every
 * caller that injects this class.
 */
@Singleton public class DeepLinkUtil {
	private static final String MATCH_CODE = "matchCode";
	private static final String SKZ_DEEP_LINK_SKIP_FTUE = "skipFTUE";
	private static final String SKZ_DEEP_LINK_TROPHIES = "showTrophies";
	private static final String SKZ_DEEP_LINK_INVITE = "showInviteFriend";
	private static final String SKZ_DEEP_LINK_STORE = "showStore";
	private static final String SKZ_DEEP_LINK_MATCH_SELECT = "matchSelect";
	private static final String SKZ_DEEP_LINK_LEADERBOARDS = "showLeaderboards";
	private static final String SKZ_DEEP_LINK_FRIEND_TOURNAMENT = "showFriendTournament";
	private static final String SKZ_DEEP_LINK_CHAT = "showChat";
	private static final String SKZ_DEEP_LINK_CHAT_FRIENDS = "showChatFriends";
	private static final String SKZ_DEEP_LINK_NEWS = "showNews";
	public static final String INVITED_USER_ID_REACT = "userId";
	// Friend tournament intent extra keys
	public static final String INVITED_USER_ID = "user_id";
	public static final String MATCH_ID_REACT = "matchId";
	public static final String MATCH_ID = "tournament_id";
	private static final String TYPE = "type";
	public static final String INVITE = "invite";
	public static final String JOIN = "join";
	// Wrong game deep link type flags
	public static final int WRONG_GAME_DEEP_LINK_FT_INVITE = 0;
	public static final int WRONG_GAME_DEEP_LINK_FT_JOIN = 1;
	private static final String HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK = "HighlightTournamentFromDeepLink";
	private static final Pattern PROMO_CODE_PATTERN = Pattern.compile("\\?link=.*\\?code=");
	private static final Pattern CHAT_ROOM_PATTERN = Pattern.compile("\\?link=.*\\?roomName=");
	/**
	 * The two string parts join into "\?link=.+?\?templateId=.+?\&text=.*", which needs a
	 * non-empty link value and template id and then "&text=". For example
	 * "?link=t?templateId=42&text=Hi" matches.
	 */
	private static final Pattern TOURNAMENT_TEMPLATE_PATTERN = Pattern.compile("\\?link=.+" +
			"?\\?templateId=.+?\\&text=.*");

	/**
	 * Last intent handed in; mapWebLink and launchIntent clear it after each dispatch.
	 */
	private Intent deepLinkIntent;
	/**
	 * Public and consumed only by processPendingDeepLinkHost, which passes the string to
	 * mapWebLink as the parameter value.
	 */
	public String pendingDeepLinkHost;
	/**
	 * Intent held while the home screen isn't ready; a newer intent replaces an older one.
	 */
	public Intent pendingDeepLinkIntent;
	/**
	 * Gates every dispatch; stays false until setHomeScreenMounted(true).
	 */
	private boolean isHomeScreenReady = false;
	
	@Inject @NonNull Context mContext;
	@Inject @NonNull PreferencesManager.LanravoManager mLanravoPreferences;
	@Inject @NonNull PreferencesManager.UserManager mUserPreferences;
	/**
	 * Resolved on each use, and the result is null-checked before use.
	 */
	@Inject @Nullable Provider<HomeActivity> mHomeActivity;

	@Inject DeepLinkUtil() { }
	
	/**
	 * Handles an incoming deep link intent, deferring it until the home screen is ready.
	 */
	public void processDeepLinkIntent(Intent intent) {
		deepLinkIntent = intent;
		String intentData = deepLinkIntent.getDataString();
		// For notification intents, the PushMessage URL replaces the data string; if no
		// PushMessage parcel is present, the data string is kept.
		if (intent.getBooleanExtra("LANRAVO_LOCAL_NOTIFICATION", false) || intent
				.hasExtra("pushMessage")){
			PushMessage pm = intent.getParcelableExtra("pushMessage");
			if(pm != null)
				intentData = pm.deepLinkUrl;
		}

		ContraUtils.log(getClass().getSimpleName(), "d", "Deep link intent data: " + intentData);

		// FTUE is always handled natively
		if(SKZ_DEEP_LINK_SKIP_FTUE.equals(parseParam(intentData))) {
			ContraUtils.log(getClass().getSimpleName(), "d", "Deep link skip ftue check");
			mapWebLink(parseParam(intentData), intent);
		}

		// Not ready: keep the intent for a later processDeepLinkIntent() replay and return without
		// dispatching.
		if(!isHomeScreenReady){
			ContraUtils.log(getClass().getSimpleName(), "d", "Deep link home screen isn't ready");
			pendingDeepLinkIntent = intent;
			return;
		}

		HomeActivity.emitRCTDeviceEvent("closeOpenModals");
		// Cleared before dispatch so a later replay can't repeat this link.
		pendingDeepLinkIntent = null;

		// Only the first matching pattern is handled; a template URL is tested first so it isn't
		// taken as another kind.
		if(TOURNAMENT_TEMPLATE_PATTERN.matcher(intentData).find()){
			ContraUtils.log(getClass().getSimpleName(), "d", "Deep link tournament template pattern");
			highlightTournamentWithDeepLink(intentData);
		} else if (PROMO_CODE_PATTERN.matcher(intentData).find()){
			ContraUtils.log(getClass().getSimpleName(), "d", "Deep link promo code pattern");
			// For "?link=redeem?code=AB12", this emits event "redeem" with payload "AB12".
			String listener = parsePromoCodeData(intentData)[0];
			String promoCode = parsePromoCodeData(intentData)[1];
			HomeActivity.emitRCTDeviceEvent(listener, promoCode);
		} else if (CHAT_ROOM_PATTERN.matcher(intentData).find()){
			ContraUtils.log(getClass().getSimpleName(), "d", "Deep link chat room pattern");
			showChatMenuWithRoom(intentData);
		} else {
			ContraUtils.log(getClass().getSimpleName(), "d", "Deep link other pattern");
			mapWebLink(parseParam(intentData), intent);
		}
	}

	private void showChatMenuWithRoom(String intentData) {
		// Room name is the text after the last '='; for "?link=c?roomName=lobby" it is "lobby".
		String roomName = intentData.substring(intentData.lastIndexOf("=") + 1);

		WritableMap map = new WritableNativeMap();
		map.putString("chatRoomName", roomName);
		HomeActivity.emitRCTDeviceEvent("ShowChatMenu", map);
	}

	private String[] parsePromoCodeData(String intentData) {
		// Element 0 is the listener name ("" when nothing matches), element 1 is the code.
		String[] data = new String[2];

		String listener = "";

		// The lazy group stops before an optional '/', so "?link=redeem/?code=X" gives "redeem".
		// The loop keeps the last match.
		Pattern p = Pattern.compile(Pattern.quote("?link=") + "(.*?)" + "/?" + Pattern.quote("?code="));
		Matcher m = p.matcher(intentData);
		while (m.find()) {
			listener = m.group(1);
		}

		// Code is the text after the last '=', so it includes any '&' that comes before it.
		String promoCode = intentData.substring(intentData.lastIndexOf("=") + 1);

		data[0] = listener;
		data[1] = promoCode;

		return data;
	}

	private void highlightTournamentWithDeepLink(String intentData) {
		// Home fragments are cleared, when the activity is available, before the highlight event
		// is sent.
		HomeActivity homeActivity = mHomeActivity.get();
		if (homeActivity != null) {
			homeActivity.clearFragments();
		}

		String templateId = "";

		// Captures the text between "?templateId=" and "&text="; "?templateId=42&text=Win%20big"
		// gives "42".
		Pattern p = Pattern.compile("/?" + Pattern.quote("?templateId=") + "(.*?)" + Pattern.quote("&text="));
		Matcher m = p.matcher(intentData);
		while (m.find()) {
			templateId = m.group(1);
		}

		// Banner text is the text after the last '='; for the example above it is "Win%20big",
		// which decodes to "Win big".
		String bannerText = intentData.substring(intentData.lastIndexOf("=") + 1);

		// just in case this wasn't already URL decoded
		try {
			bannerText = URLDecoder.decode(bannerText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int id;
		try {
			// An empty or non-numeric id logs and returns, so no highlight event is emitted.
			id = Integer.parseInt(templateId);
		} catch (NumberFormatException e) {
			ContraUtils.log(getClass().getSimpleName(), "d", "Deep link invalid template id: " + templateId);
			return;
		}

		WritableMap map = new WritableNativeMap();
		map.putInt("id", id);
		map.putString("text", bannerText);
		HomeActivity.emitRCTDeviceEvent(HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK, map);
	}

	/**
	 * Processes the pending deep link intent if the home screen is ready.
	 */
	public void processDeepLinkIntent() {
		// Replays only when both conditions hold; otherwise it just logs which one failed.
		if (isHomeScreenReady && pendingDeepLinkIntent != null) {
			ContraUtils.log(getClass().getSimpleName(), "d", "Process pending deep link, home screen is ready" +
					" and we have an intent");
			// we're ready and have an intent, so do the things
			processDeepLinkIntent(pendingDeepLinkIntent);
		} else {
			ContraUtils.log(getClass().getSimpleName(), "d", "Process pending deep link, home screen ready: " +
					isHomeScreenReady);
			ContraUtils.log(getClass().getSimpleName(), "d", "Process pending deep link, pending intent is null: " +
					(pendingDeepLinkIntent == null));
			// we're either not ready or don't have an intent :(
		}
	}

	private static String parseParam(String url) {
		if (url.contains("=")) {
			return url.substring(url.lastIndexOf("=") + 1);
		}
		else {
			return url.substring(url.lastIndexOf("/") + 1);
		}
	}

	private void mapWebLink(String data, @Nullable Intent intent){
		ContraUtils.log(getClass().getSimpleName(), "d", "Deep link map web link with param: " + data);

		// Any value not listed, including "", falls to default and returns to home.
		switch (data) {
			case SKZ_DEEP_LINK_FRIEND_TOURNAMENT:
				if (intent == null) {
					ContraUtils.log(getClass().getSimpleName(), "d", "Deep link friend tournament intent " +
							"is null");
					return;
				}
				ContraUtils.log(getClass().getSimpleName(), "d", "Deep link friend tournament");
				// A missing type gives -1, which getTypeAsString maps to "", so the tag becomes
				// plain "FT".
				int tournamentType = intent.getIntExtra(TYPE, -1);
				String invitedUserId = "";
				if (intent.hasExtra(INVITED_USER_ID)) {
					invitedUserId = intent.getStringExtra(INVITED_USER_ID);
				}
				String matchId = "";
				if (intent.hasExtra(MATCH_ID)) {
					matchId = intent.getStringExtra(MATCH_ID);
				}
				String matchCode = "";
				if (intent.hasExtra(MATCH_CODE)) {
					matchCode = intent.getStringExtra(MATCH_CODE);
				}

				WritableNativeMap writableMap = new WritableNativeMap();
				writableMap.putString(INVITED_USER_ID_REACT, invitedUserId);
				writableMap.putString(MATCH_ID_REACT, matchId);
				writableMap.putString(MATCH_CODE, matchCode);

				// Type 0 gives tag "FTinvite" and type 1 gives "FTjoin"; the three ids travel as
				// React params, with "" for any missing extra.
				launchIntent("FT" + getTypeAsString(tournamentType), null, writableMap);
				break;
			case SKZ_DEEP_LINK_STORE:
				launchIntent("Store");
				break;
			// Only records the flag; no navigation follows.
			case SKZ_DEEP_LINK_SKIP_FTUE:
				mUserPreferences.setSeenFTUE(true);
				break;
			case SKZ_DEEP_LINK_TROPHIES:
				launchIntent("Trophies");
				break;
			case SKZ_DEEP_LINK_INVITE:
				launchIntent("Friends");
				break;
			case SKZ_DEEP_LINK_MATCH_SELECT:
				launchIntent("Play");
				break;
			case SKZ_DEEP_LINK_LEADERBOARDS:
				launchIntent("Leagues");
				break;
			case SKZ_DEEP_LINK_CHAT:
				WritableMap map = new WritableNativeMap();
				HomeActivity.emitRCTDeviceEvent("ShowChatMenu", map);
				break;
			case SKZ_DEEP_LINK_CHAT_FRIENDS:
				WritableMap chatFriendsMap = new WritableNativeMap();
				HomeActivity.emitRCTDeviceEvent("ShowChatFriends", chatFriendsMap);
				break;
			case SKZ_DEEP_LINK_NEWS:
				HomeActivity.emitRCTDeviceEvent("LaunchLanravoNews");
				break;
			default:
				HomeActivity homeActivity = mHomeActivity.get();
				if (homeActivity != null) {
					homeActivity.gotoHome();
				}
				break;
		}

		// reset any pending deep link intent now that it's 'used'
		pendingDeepLinkIntent = null;
		deepLinkIntent = null;
	}

	private void launchIntent(String fragmentTag) {
		launchIntent(fragmentTag, null, null);
	}

	private void launchIntent(final String fragmentTag, final ReadableMap frameToUse, final ReadableMap
			params) {
		// While the activity is missing or finishing, the same call is reposted every 200 ms on a
		// Handler for the calling thread's Looper, with no retry limit.
		if (HomeActivity.getHomeActivity() == null || HomeActivity.getHomeActivity().isFinishing()) {
			// retry until the home activity is available
			Handler h = new Handler();
			final Runnable r = new Runnable() {
				public void run() {
					launchIntent(fragmentTag, frameToUse, params);
				}
			};
			h.postDelayed(r, 200);
		} else {
			// Pops the React stack to home before opening the destination fragment.
			HomeActivity.emitRCTDeviceEvent("popToHome");
			HomeActivity.getHomeActivity().gotoDestination(fragmentTag, frameToUse, params);
		}

		// reset any pending deep link intent now that it's 'used'
		pendingDeepLinkIntent = null;
		deepLinkIntent = null;
	}

	/**
	 * Must be set to true before any pending intent can be replayed.
	 */
	public void setHomeScreenMounted(boolean homeScreenMounted){
		this.isHomeScreenReady = homeScreenMounted;
	}
	
	/**
	 * Delayed path: if an intent is pending, shows a progress dialog and waits 1 s when ready or 3
	 * s when not, then replays it. The replay still requires readiness at that moment. With no
	 * pending intent the delayed path does nothing.
	 */
	public void processPendingDeepLinkIntent(boolean shouldDelayExecution){
		if(shouldDelayExecution){
			if(pendingDeepLinkIntent != null){
				ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
						processDeepLinkIntent();
					}
				}, isHomeScreenReady ? 1000 : 3000);
			}
		} else {
			processDeepLinkIntent();
		}
	}

	public boolean hasPendingDeepLinkHost(){
		return pendingDeepLinkHost != null;
	}

	/**
	 * Host values go to mapWebLink with a null intent, so "showFriendTournament" logs and returns.
	 * The runnable re-checks for null because the host may be consumed during the delay.
	 */
	public void processPendingDeepLinkHost(boolean shouldDelayExecution){
		if(shouldDelayExecution){
			if(pendingDeepLinkHost != null){
				ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
						if(pendingDeepLinkHost != null) {
							mapWebLink(pendingDeepLinkHost, null);
							pendingDeepLinkHost = null;
						}
					}
				}, isHomeScreenReady ? 1000 : 3000);
			}
		} else {
			if(pendingDeepLinkHost != null) {
				mapWebLink(pendingDeepLinkHost, null);
				pendingDeepLinkHost = null;
			}
		}
	}

	/**
	 * Handles lauching deep links per game for all phones, if the game is not owned and the user is using Samsung
	 * device, redirect to the specific app in Samsung Galaxy Apps.
	 * @param applicationId
	 * @param matchId
	 * @param matchCode
	 * @param type
	 */
	public void handleWrongGameDeepLink(String applicationId, String matchId, String matchCode,
										int type) {
		// The direct game intent is tried first; only when no installed activity resolves it is a
		// store or web intent used instead.
		Intent gameIntent = getDirectIntent(applicationId, matchId, matchCode, type);
		if(!isAppInstalled(gameIntent)) {
			// Manufacturer match is case-insensitive.
			if(Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
				//Open the game in the samsung app store
				gameIntent = getSamsungIntent(applicationId);
			} else {
				gameIntent = getWebIntent(matchId, matchCode, type);
			}
		}
		// NEW_TASK is required when starting an activity from a non-Activity Context.
		gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(gameIntent);
	}

	@NonNull public Intent getDirectIntent(String applicationId, String matchId, String matchCode, int
			type) {
		String uri = String.format(Locale.getDefault(), "lanravo.gamelinks.%s://lanravo.com/?link=%s", applicationId, "showFriendTournament");
		return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri))
				.putExtra(TYPE, type)
				.putExtra(INVITED_USER_ID, mUserPreferences.getUser().getId())
				.putExtra(MATCH_ID, matchId)
				.putExtra(MATCH_CODE, matchCode);
	}

	private boolean isAppInstalled(Intent intent) {
		// resolveActivity returns null when no installed app handles the intent.
		return intent.resolveActivity(mContext.getPackageManager()) != null;
	}

	@NonNull private Intent getWebIntent(String matchId, String matchCode, int wrongGameDeepLinkType) {
		// Locale.US keeps %d in ASCII digits. The query carries the user, tournament id, match
		// code and "invite"/"join" type.
		String uri = String.format(
				Locale.US,
				"http://dl.skillz.com/invite/%d?%s=%s&%s=%s&%s=%s&%s=%s",
				mLanravoPreferences.getGameId(),
				INVITED_USER_ID, mUserPreferences.getUser().getId(),
				MATCH_ID,matchId,
				MATCH_CODE,matchCode,
				TYPE,getTypeAsString(wrongGameDeepLinkType)
		);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@NonNull private Intent getSamsungIntent(String applicationId) {
		String uri = "samsungapps://ProductDetail/" + applicationId;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@NonNull private String getTypeAsString(int wrongGameDeepLinkType) {
		// 0 maps to "invite", 1 to "join", and any other value to "".
		switch(wrongGameDeepLinkType) {
			case WRONG_GAME_DEEP_LINK_FT_INVITE:
				return INVITE;
			case WRONG_GAME_DEEP_LINK_FT_JOIN:
				return JOIN;
		}
		return "";
	}
}
