package com.lanravo.tracking;

import android.content.Context;

import com.kochava.base.Tracker;
import com.lanravo.storage.LanravoPreferences;

/**
 * All state is static, so the init flag and counters are shared across the process and reset only
 * when it restarts.
 */
public class TrackManager {
  /**
   * Kochava Event names for Identities, Deposits, Virtual Goods Purchases
   */
  public static String SKZ_KOCHAVA_EVENT_NAME_DEPOSIT = "Deposit";
  public static String SKZ_KOCHAVA_EVENT_NAME_VIRTUAL_PURCHASE = "VirtualPurchase";
  public static String SKZ_KOCHAVA_EVENT_NAME_IDENTITY_USERID = "IdentityUserId";
  public static String SKZ_KOCHAVA_EVENT_NAME_LEVELS_ADD_NEW_GAME = "PlayerLevelsAddNewGame";

  /**
   * Kochava Event Alternate Names for Identities, Deposits, Virtual Goods Purchases
   */
  public static String SKZ_KOCHAVA_EVENT_DEPOSIT = "deposit";
  public static String SKZ_KOCHAVA_EVENT_VIRTUAL_PURCHASE = "virtual_purchase";
  public static String SKZ_KOCHAVA_IDENTITY_USERID = "lanravo_userId";
  public static String SKZ_KOCHAVA_EVENT_LEVELS_ADD_NEW_GAME = "player_levels_add_new_game";

  /**
   * Other Kochava constants
   */
  private static String SKZ_KOCHAVA_PARTNER_NAME = "lanravo";
  private static String SKZ_KOCHAVA_GAME_ID = "partnerId";

  /**
   * Counters
   */
  private static Integer eventsAttempted = 0;
  private static Integer identityLinksSkipped = 0;
  private static Integer eventsSkipped = 0;
  private static Integer identityLinksMade = 0;

  /**
   * Stays "0" until the first successful identity link.
   */
  private static String lastLinkedId = "0";

  /**
   * Tracking members
   */
  private static boolean isInited = false;

  /**
   * @param context context used to configure Kochava
   */
  public static void initTracker(Context context) {
    // Configures only once, and only in production. Elsewhere isInited stays false, so every link
    // and event is counted as skipped.
    if (!isInited && LanravoPreferences.instance(context).isProductionEnvironment()) {
      Tracker.configure(new Tracker.Configuration(context).setPartnerName(SKZ_KOCHAVA_PARTNER_NAME)
          // This stores the gameId as the partner ID
          .addCustom(SKZ_KOCHAVA_GAME_ID,
              LanravoPreferences.instance(context).getGameId())
          .setLogLevel(3));
      isInited = true;
    }
  }

  /**
   * Links the user id to the Kochava identity.
   *
   * @param userId pass in the user id NOT username
   */
  public static void sendIdentityLinkEvent(String userId) {
    // A link needs an initialized tracker and a non-empty id. Anything else only increments
    // identityLinksSkipped.
    if (isInited && userId != null && userId.length() != 0) {
      Tracker.setIdentityLink(
          new Tracker.IdentityLink().add(SKZ_KOCHAVA_IDENTITY_USERID, userId));
      identityLinksMade++;
      lastLinkedId = userId;
    } else {
      identityLinksSkipped++;
    }
  }

  /**
   * @param eventName The name of the event we are tracking
   * @param eventData Any extra data we want to send along with it
   */
  public static void sendEvent(String eventName, String eventData) {
    // Events sent before initialization are dropped, not queued.
    if (!isInited) {
      eventsSkipped++;
      return;
    }
    Tracker.sendEvent(eventName, eventData);
    // Counts calls handed to Tracker, not confirmed deliveries.
    eventsAttempted++;
  }

  /**
   * @return Kochava device ID
   */
  public static String getKochavaID() {
    // Called without checking isInited.
    return Tracker.getDeviceId();
  }

  /**
   * @return boolean of whether or not the tracker has been initialized
   */
  public static Boolean getIsKochavaInitialized() {
    return isInited;
  }

  public static Integer getSkippedLinks() {
    return identityLinksSkipped;
  }

  public static Integer getSkippedEvents() {
    return eventsSkipped;
  }

  public static String getAttributionData() {
    return Tracker.getAttribution();
  }

  public static Integer getEventsAttempted() {
    return eventsAttempted;
  }

  public static String getLastLinkedId() {
    return lastLinkedId;
  }

  public static Integer getIdentityLinksMade() {
    return identityLinksMade;
  }
}
