package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shout-out a user can buy with Z, read from the server JSON (id, text, price, owned). Also the
 * body of a purchase request.
 */
public class Shoutout implements Parcelable {

    /**
     * The body of a purchase: only owned is set, so no other field is sent.
     */
    public static Shoutout createBuyShoutOut() {
        final Shoutout s = new Shoutout();
        s.owned = true;
        return s;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * The price in Z.
     */
    public int getPrice() {
        return price == null ? 0 : price;
    }

    public boolean isOwned() {
        return owned != null && owned;
    }

    public Shoutout() {
        super();
    }

    protected Shoutout(Parcel in) {
        id = in.readString();
        text = in.readString();
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        owned = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeValue(price);
        dest.writeValue(owned);
    }

    public static final Parcelable.Creator<Shoutout> CREATOR = new Parcelable.Creator<Shoutout>() {
        @Override
        public Shoutout createFromParcel(Parcel in) {
            return new Shoutout(in);
        }

        @Override
        public Shoutout[] newArray(int size) {
            return new Shoutout[size];
        }
    };

    private String id;
    private String text;
    private Integer price;
    private Boolean owned;
}
