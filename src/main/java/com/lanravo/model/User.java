/*
 * Holds the signed-in user's account data, filled from JSON by Gson through the @Expose fields and
 * copied between Android components as a Parcelable. Boxed numeric and boolean fields stay null
 * when a value is absent, and the getters turn null into 0 or false. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. Nullable numbers are written with a
 * presence byte ahead of them, and nullable booleans use a three-state byte. The nested
 * TicketzInfo carries the ticketz stats in primitives and is written as a single value at the end.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class User implements Parcelable {

    /**
     * Builds a User whose only set field is email; every other field is left null, zero or false,
     * so the object carries just the new email.
     */
    public static User updateEmail(String aEmail) {
        final User u = new User();
        u.email = aEmail;
        return u;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String aUsername) {
        username = aUsername;
    }

    /**
     * Backed by a primitive, so an absent JSON value reads as false.
     */
    public boolean getCanUpdateUsername()
    {
        return canUpdateUsername;
    }

    /**
     * Null reads as 0.0 here instead of failing on unboxing; toString still shows the raw null.
     */
    public double getCashBalance() {
        return cashBalance == null ? 0 : cashBalance;
    }

    /**
     * Storing a boxed value means writeToParcel will emit presence byte 1 followed by this double.
     */
    public void setCashBalance(double aCash) {
        cashBalance = aCash;
    }

    public double getBonusBalance() {
        return bonusBalance == null ? 0 : bonusBalance;
    }

    public int getZBalance() {
        return zBalance == null ? 0 : zBalance;
    }

    public int getUnreadSupportMessageCount() {
        return unreadSupportMessageCount == null ? 0 : unreadSupportMessageCount;
    }

    public void setZBalance(int aZ) {
        zBalance = aZ;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getEmail() {
        return email;
    }

    /**
     * A null value counts as not verified.
     */
    public boolean isEmailVerified() {
        return emailVerified != null && emailVerified;
    }

    public boolean shouldShowSupportMessages() {
        return showSupportMessages == null ? false : showSupportMessages;
    }

    public TicketzInfo getTicketzInfo() {
        return ticketz;
    }

    /**
     * Leaves out canUpdateUsername, avatarUrl, flagUrl, unreadSupportMessageCount,
     * showSupportMessages and ticketz.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ",username=" + username +
                ",cashBalance=" + cashBalance +
                ",bonusBalance=" + bonusBalance +
                ",zBalance=" + zBalance +
                ",email=" + email +
                ",emailVerified=" + emailVerified +
                "}";
    }

    /**
     * All of its fields are primitives, so no null markers are needed; a missing JSON value simply
     * stays 0.
     */
    public static class TicketzInfo implements Parcelable {
        /**
         * Reads balance, multiplier, nextMultiplier, progress and goal in the exact order
         * writeToParcel writes them; a different order would assign values to the wrong fields.
         */
        protected TicketzInfo(Parcel in) {
            balance = in.readLong();
            multiplier = in.readDouble();
            nextMultiplier = in.readDouble();
            progress = in.readLong();
            goal = in.readLong();
        }

        public long getBalance() {
            return balance;
        }

        public double getMultiplier() {
            return multiplier;
        }

        public double getNextMultiplier() {
            return nextMultiplier;
        }

        public long getProgress() {
            return progress;
        }

        public long getGoal() {
            return goal;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(balance);
            dest.writeDouble(multiplier);
            dest.writeDouble(nextMultiplier);
            dest.writeLong(progress);
            dest.writeLong(goal);
        }

        public static final Parcelable.Creator<TicketzInfo> CREATOR = new Parcelable.Creator<TicketzInfo>() {
            @Override
            public TicketzInfo createFromParcel(Parcel in) {
                return new TicketzInfo(in);
            }

            @Override
            public TicketzInfo[] newArray(int size) {
                return new TicketzInfo[size];
            }
        };

        @Expose
        private long balance;
        @Expose
        private double multiplier;
        @Expose
        private double nextMultiplier;
        @Expose
        private long progress;
        @Expose
        private long goal;
    }

    public User() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        // Written as 1 or 0; the constructor maps any nonzero byte back to true.
        dest.writeByte((byte) (canUpdateUsername ? 1 : 0));
        dest.writeString(avatarUrl);
        dest.writeString(flagUrl);
        dest.writeString(email);

        // Nullable numbers use a presence byte: 0 with no payload for null, or 1 followed by the
        // value. For example, cashBalance 12.5 writes 1 then 12.5, while null writes only 0. The
        // constructor reads the flag first and reads the double only when the flag is nonzero.
        if (cashBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(cashBalance);
        }

        if (bonusBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(bonusBalance);
        }

        if (zBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(zBalance);
        }

        if (unreadSupportMessageCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(unreadSupportMessageCount);
        }

        // Three-state encoding so null survives the round trip: 2 means null, 1 means true and 0
        // means false.
        if (emailVerified == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte(emailVerified ? (byte) 1 : (byte) 0);
        }
        if (showSupportMessages == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte(showSupportMessages ? (byte) 1 : (byte) 0);
        }

        // writeValue tags the entry with its type and accepts null, so a missing ticketz object
        // round-trips as null.
        dest.writeValue(ticketz);
    }

    /**
     * Must consume the fields in the same order and with the same markers that writeToParcel
     * produced; any mismatch shifts every later read.
     */
    protected User(Parcel in) {
        id = in.readString();
        username = in.readString();
        canUpdateUsername = in.readByte() != 0;
        avatarUrl = in.readString();
        flagUrl = in.readString();
        email = in.readString();

        cashBalance = in.readByte() == 0 ? null : in.readDouble();
        bonusBalance = in.readByte() == 0 ? null : in.readDouble();
        zBalance = in.readByte() == 0 ? null : in.readInt();
        unreadSupportMessageCount = in.readByte() == 0 ? null : in.readInt();

        byte emailVerifiedVal = in.readByte();
        // Byte 2 restores null, 0 gives false, and 1 gives true.
        emailVerified = emailVerifiedVal == 2 ? null : emailVerifiedVal != 0;
        byte showSupportMessagesVal = in.readByte();
        showSupportMessages = showSupportMessagesVal == 2 ? null : showSupportMessagesVal != 0;

        // The TicketzInfo class loader lets readValue locate the nested CREATOR.
        ticketz = (TicketzInfo) in.readValue(TicketzInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Expose
    private String id;
    @Expose
    private String username;
    @Expose
    private boolean canUpdateUsername;
    @Expose
    private String avatarUrl;
    @Expose
    private String flagUrl;
    @Expose
    private String email;
    /**
     * The balances are boxed so a value missing from JSON stays null, distinct from an explicit 0.
     */
    @Expose
    private Double cashBalance;
    @Expose
    private Double bonusBalance;
    @Expose
    private Integer zBalance;
    @Expose
    private Integer unreadSupportMessageCount;
    @Expose
    private Boolean emailVerified;
    @Expose
    private Boolean showSupportMessages;
    @Expose
    private TicketzInfo ticketz;
}
