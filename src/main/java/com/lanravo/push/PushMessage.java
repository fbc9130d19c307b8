/*
 * Holds one push notification's content and routing target, and can be carried in intents as a
 * Parcelable. parsePush builds it from a Firebase data map. The icon comes from the app info, and
 * badge, title and message come from their keys. When deepLinkUrl is present, the URL's host
 * becomes the action, which is mapped to a navigation name. writeToParcel and CREATOR must keep
 * the same field order, or the message is garbled when passed to PushJobIntentService or
 * HomeActivity.
 */
package com.lanravo.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Map;

public class PushMessage implements Parcelable {

    public static final String PLAYER_LEVEL = "PLAYER_LEVEL";
    public static final String PUSH_MESSAGE = "PushMessage";

    // Deep linking
    public static final String ACTION= "action";

    private static final String MESSAGE = "message";
    private static final String DEEP_LINK_URL = "deepLinkUrl";
    /**
     * -1 when the payload has no badge key.
     */
    public int badgeCount;
    public String title;
    public int smallIcon;
    public String message;
    public int icon;
    public String id;
    public String action;
    public String navigation;
    /**
     * Starts non-null, but may come back null from a parcel; toString covers both cases.
     */
    public String deepLinkUrl = "";

    public static final String BADGE = "badge";
    private static final String TITLE = "title";

    /**
     * Values matched against the deep link's host. Only SHOW_CHAT is public; the rest are visible
     * within this package.
     */
    public static class Type {
        public static final String SHOW_CHAT = "showChat";
        static final String SHOW_STORE = "showStore";
        static final String SHOW_LEADERBOARDS = "showLeaderboards";
        static final String GET_PROMO = "redeemPromoCode";
        static final String SHOW_TROPHIES = "showTrophies";
        static final String SHOW_MATCH = "matchSelect";
        static final String SHOW_INVITE_FRIENDS = "showInviteFriend";
        static final String NEWS = "showNews";
    }

    /**
     * Route names written to navigation once an action has been matched.
     */
    public static class Navigation {
        public static final String CHAT = "chat";
        public static final String STORE = "store";
        public static final String LEADERBOARD = "leaderboard";
        public static final String PROMO = "promo";
        public static final String TROPHY = "trophies";
        public static final String TOURNAMENT = "tournament";
        public static final String INVITE = "invite";
        public static final String NEWS = "news";
    }

    /**
     * Only the action is set here; parsePush and createFromParcel fill in the remaining fields.
     */
    public PushMessage(String action) {
        this.action = action;
    }

    static PushMessage parsePush(Context context, Map<String, String> data) {
        PushMessage msg = new PushMessage("");
        // The initial 0 is never read, because the first switch assigns nav in every case.
        int nav = 0;

        //icon
        try {
            // If the package lookup throws, the trace is printed and icon stays 0, which
            // handlePushIcon later replaces.
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
            msg.icon = ai.icon;
            msg.smallIcon = msg.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //other
        msg.badgeCount = data.containsKey(BADGE) ? Integer.parseInt(data.get(BADGE)) : -1;
        msg.title = data.get(TITLE);
        msg.message = data.get(MESSAGE);
        msg.id = "";

        // Deep Linking
        if (data.keySet().contains(PushMessage.DEEP_LINK_URL)) {
            msg.deepLinkUrl = data.get(PushMessage.DEEP_LINK_URL);
            Uri uri = Uri.parse(msg.deepLinkUrl);
            // Example: a deepLinkUrl whose host is showStore gives action showStore, nav 1, and
            // navigation "store".
            msg.action = uri.getHost();
            // With no host in the URL, an action value of "chat" in any letter case falls back to
            // SHOW_CHAT.
            if (msg.action == null && data.get(ACTION) != null && data.get(ACTION).equalsIgnoreCase("chat")) {
                msg.action = Type.SHOW_CHAT;
            }
            if (msg.action != null) {
                // PLAYER_LEVEL overrides the host. It matches no Type constant, so nav becomes -1
                // and navigation stays null.
                if (data.get(ACTION) != null && data.get(ACTION).equals(PLAYER_LEVEL)) {
                    msg.action = PLAYER_LEVEL;
                }

                // Unknown actions reach the default and get -1.
                switch (msg.action) {
                    case Type.SHOW_CHAT:
                        nav = 0;
                        break;
                    case Type.SHOW_STORE:
                        nav = 1;
                        break;
                    case Type.SHOW_LEADERBOARDS:
                        nav = 2;
                        break;
                    case Type.SHOW_TROPHIES:
                        nav = 3;
                        break;
                    case Type.SHOW_INVITE_FRIENDS:
                        nav = 4;
                        break;
                    case Type.SHOW_MATCH:
                        nav = 5;
                        break;
                    case Type.GET_PROMO:
                        nav = 6;
                        break;
                    case Type.NEWS:
                        nav = 7;
                        break;
                    default:
                        nav = -1;
                }

                // -1 matches no case, so navigation is left null. Without a deepLinkUrl key,
                // action stays "" and navigation null.
                switch (nav) {
                    case 0:
                        msg.navigation = Navigation.CHAT;
                        break;
                    case 1:
                        msg.navigation = Navigation.STORE;
                        break;
                    case 2:
                        msg.navigation = Navigation.LEADERBOARD;
                        break;
                    case 3:
                        msg.navigation = Navigation.TROPHY;
                        break;
                    case 4:
                        msg.navigation = Navigation.INVITE;
                        break;
                    case 5:
                        msg.navigation = Navigation.TOURNAMENT;
                        break;
                    case 6:
                        msg.navigation = Navigation.PROMO;
                        break;
                    case 7:
                        msg.navigation = Navigation.NEWS;
                        break;
                }

            }
        }
        return msg;
    }

    @Override
    public String toString() {
        String aMessage, aDeepLink;
        // Only message and deepLinkUrl are printed as "None" when null; other null strings print
        // as "null".
        aMessage = (message == null) ? "None" : message;
        aDeepLink = (deepLinkUrl == null) ? "None" : deepLinkUrl;
        return String.format(Locale.getDefault(), "PushMessage: action: %s[id: %s]: nav: %s\nContent: %s: %s | deepLinkUrl: %s | Badge: %d\n smallIcon: %d, icon: %d",
                action, id, navigation, title, aMessage, aDeepLink, badgeCount, smallIcon, icon);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: action, id, icon, badgeCount,
     * smallIcon, title, message, navigation, deepLinkUrl.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {

        @Override
        public PushMessage createFromParcel(Parcel source) {
            String action = source.readString();
            PushMessage msg = new PushMessage(action);
            msg.id = source.readString();
            msg.icon = source.readInt();
            msg.badgeCount = source.readInt();
            msg.smallIcon = source.readInt();
            msg.title = source.readString();
            msg.message = source.readString();
            msg.navigation = source.readString();
            msg.deepLinkUrl = source.readString();
            return msg;
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }

    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order, or any added field, needs the same change in createFromParcel.
        dest.writeString(action);
        dest.writeString(id);
        dest.writeInt(icon);
        dest.writeInt(badgeCount);
        dest.writeInt(smallIcon);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(navigation);
        dest.writeString(deepLinkUrl);
    }

}
