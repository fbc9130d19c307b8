package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;

/**
 * What a claimed promo code granted (cash_amount, z_amount); an amount not granted is 0.
 */
public class PromoCode implements Parcelable {

    /**
     * The JavaScript side hands over the promo code results it got from the server.
     */
    public static PromoCode createFromReadableMap(ReadableMap aPromoCode) {
        return ReadableMapJson.toModel(aPromoCode, PromoCode.class);
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public int getZAmount() {
        return zAmount;
    }

    public PromoCode() {
        super();
    }

    protected PromoCode(Parcel in) {
        cashAmount = in.readDouble();
        zAmount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(cashAmount);
        dest.writeInt(zAmount);
    }

    public static final Parcelable.Creator<PromoCode> CREATOR = new Parcelable.Creator<PromoCode>() {
        @Override
        public PromoCode createFromParcel(Parcel in) {
            return new PromoCode(in);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };

    private double cashAmount;
    private int zAmount;
}
