package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.Lanravo;

/**
 * A trophy a user has won, read from the server JSON (name, description, picture_url, prize).
 */
public class Trophy implements Parcelable {

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Prize getPrize() {
        return prize;
    }

    /**
     * The trophy as server JSON, which is how it is handed to the JavaScript side.
     */
    @Override
    public String toString() {
        return Lanravo.GSON.toJson(this);
    }

    /**
     * What the trophy grants: a type ("cash", "Z" or "ticketz") and an amount.
     */
    public static class Prize {

        public String getType() {
            return type;
        }

        public float getAmount() {
            return amount;
        }

        private String type;
        private float amount;
    }

    public Trophy() {
        super();
    }

    /**
     * Mirrors writeToParcel. A presence byte of 0 means no prize.
     */
    protected Trophy(Parcel in) {
        name = in.readString();
        description = in.readString();
        pictureUrl = in.readString();
        if (in.readByte() != 0) {
            prize = new Prize();
            prize.type = in.readString();
            prize.amount = in.readFloat();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(pictureUrl);
        if (prize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(prize.type);
            dest.writeFloat(prize.amount);
        }
    }

    public static final Parcelable.Creator<Trophy> CREATOR = new Parcelable.Creator<Trophy>() {
        @Override
        public Trophy createFromParcel(Parcel in) {
            return new Trophy(in);
        }

        @Override
        public Trophy[] newArray(int size) {
            return new Trophy[size];
        }
    };

    private String name;
    private String description;
    private String pictureUrl;
    private Prize prize;
}
