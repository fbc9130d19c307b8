package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;

import java.util.List;

/**
 * A tournament, read from the server JSON (id, name, max_players, z_fee, cash, synchronous,
 * tutorial_image_url, prizes, custom_prizes).
 */
public class Tournament {

    /**
     * The JavaScript side hands over the tournament record it got from the server.
     */
    public static Tournament createFromReadableMap(ReadableMap aTournament) {
        return ReadableMapJson.toModel(aTournament, Tournament.class);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    /**
     * The entry fee in Z.
     */
    public int getZFee() {
        return zFee;
    }

    /**
     * True for a tournament played for cash.
     */
    public boolean isCash() {
        return cash;
    }

    /**
     * True when the players play the match at the same time, connected through the sync client.
     */
    public boolean isSynchronous() {
        return synchronous;
    }

    /**
     * Whether the synchronous match of this tournament has ended on the sync client. This is
     * state of this device only and is not sent or read as JSON.
     */
    public boolean isSyncCompleted() {
        return syncCompleted;
    }

    public void setSyncCompleted() {
        syncCompleted = true;
    }

    public String getTutorialImageUrl() {
        return tutorialImageUrl;
    }

    /**
     * The list itself is returned, so callers may sort it in place.
     */
    public List<CustomPrize> getCustomPrizes() {
        return customPrizes;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * A rule of play that the game reads by name, such as a time limit.
     */
    public static class Rule implements Parcelable {

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public Rule() {
            super();
        }

        protected Rule(Parcel in) {
            name = in.readString();
            value = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
        }

        public static final Parcelable.Creator<Rule> CREATOR = new Parcelable.Creator<Rule>() {
            @Override
            public Rule createFromParcel(Parcel in) {
                return new Rule(in);
            }

            @Override
            public Rule[] newArray(int size) {
                return new Rule[size];
            }
        };

        private String name;
        private String value;
    }

    /**
     * A cash prize for a finishing position (1 for the winner).
     */
    public static class Prize {

        public double getCashPrize() {
            return cashPrize;
        }

        public int getPosition() {
            return position;
        }

        private double cashPrize;
        private int position;
    }

    /**
     * A prize given by name, such as an item, for a finishing position.
     */
    public static class CustomPrize {

        public String getName() {
            return name;
        }

        public int getPosition() {
            return position;
        }

        private String name;
        private int position;
    }

    private String id;
    private String name;
    private int maxPlayers;
    private int zFee;
    private boolean cash;
    private boolean synchronous;
    private String tutorialImageUrl;
    private List<Prize> prizes;
    private List<CustomPrize> customPrizes;

    private transient boolean syncCompleted;
}
