/*
 * Holds one match player as five text fields, filled either from a React Native record through
 * ReadableMapJson or from a Parcel. The Parcel constructor and writeToParcel must read and write
 * the fields in the same order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;

/**
 * One player of a match, read from the server JSON (id, user_id, name, avatar_url, flag_url).
 * The id is the player's id within the match, a number sent as text.
 */
public class Player implements Parcelable {

    public static Player createFromReadableMap(ReadableMap aPlayer) {
        // Returns null for a null map; whole JavaScript numbers become longs first, so an id of 42
        // reads back as "42".
        return ReadableMapJson.toModel(aPlayer, Player.class);
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    @Override
    public String toString() {
        // The avatar and flag URLs are left out of this text.
        return "Player{" +
                "id=" + id +
                ",userId=" + userId +
                ",name=" + name +
                "}";
    }

    /**
     * Gson can build through this constructor, leaving absent fields null.
     */
    public Player() {
        super();
    }

    /**
     * Mirrors writeToParcel field for field.
     */
    protected Player(Parcel in) {
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        flagUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field goes at the same position here and in the Parcel constructor, or every later
        // read shifts.
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(flagUrl);
    }

    /**
     * Android finds this field by its name when it rebuilds players from a Parcel.
     */
    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    private String id;
    private String userId;
    private String name;
    private String avatarUrl;
    private String flagUrl;
}
