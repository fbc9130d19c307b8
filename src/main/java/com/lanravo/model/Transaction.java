package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.lanravo.userBalance.BalanceItem;
import com.lanravo.util.NumberUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Model for account transactions, used both as a request body and as a server response. Each
 * factory sets only the fields its kind of request needs, so every other boxed field stays null.
 */
public class Transaction implements Parcelable {

    /**
     * The pattern has no zone field, so the static block below makes every timestamp read as UTC.
     * One formatter is shared by all instances.
     */
    public static final SimpleDateFormat PARSER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    static {
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Creates a Transaction instance for claiming a {@link TicketzPrize}.
     *
     * @param aPrize The {@link TicketzPrize}
     * @return Transaction for claiming the {@link TicketzPrize}
     */
    public static Transaction createClaimTicketzPrize(TicketzPrize aPrize) {
        // Only prize_id and type are set, so a claim body carries no amount or balance fields.
        final Transaction t = new Transaction();
        t.prize_id = aPrize.getId();
        t.type = "TICKETZ_PRIZE";
        return t;
    }

    /**
     * Creates a Transaction instance for claiming free Z.
     */
    public static Transaction claimFreeZ() {
        final Transaction t = new Transaction();
        t.type = "FREE_Z";
        return t;
    }

    /**
     * Creates a Transaction instance for downloading an incentive token
     */
    public static Transaction downloadIncentiveToken(String aOfferId) {
        final Transaction t = new Transaction();
        // No type is set here. The body carries only state and offer_id.
        t.state = "PENDING";
        t.offer_id = aOfferId;
        return t;
    }

    /**
     * Creates a Transaction instance for a withdrawal.
     *
     * @param aAmount The withdrawal amount
     * @param aCode The withdrawal code
     * @return Withdrawal transaction
     */
    public static Transaction createWithdrawalTransaction(double aAmount, String aCode) {
        final Transaction t = new Transaction();
        t.amount = aAmount;
        t.type = "WITHDRAWAL";
        // A null code leaves withdrawal_code null.
        if (aCode != null) {
            t.withdrawal_code = aCode;
        }
        return t;
    }

    /**
     * Creates a Transaction instance for claiming an incentive token
     */
    public static Transaction claimIncentiveZ(String aIncentiveId) {
        final Transaction t = new Transaction();
        t.type = "Z_INCENTIVE";
        t.incentive_id = aIncentiveId;
        return t;
    }

    /**
     * Creates a transaction for the user deposit a credit card.
     */
    public static Transaction createCreditDeposit(
            String aOfferId, String aPromoCode, String aCreditCardNumber, String aExpirationMonth,
            String aExpirationYear, String aVerificationCode, String aZipCode,
            boolean aSavePaymentInfo) {
        final Transaction t = new Transaction();
        t.card_number = aCreditCardNumber;
        // Integer.parseInt throws NumberFormatException on null or non-digit input. This applies
        // to the month, the year and the security code.
        t.exp_month = Integer.parseInt(aExpirationMonth);
        // Takes a two-digit year, so "27" becomes 2027.
        t.exp_year = Integer.parseInt(aExpirationYear) + 2000;
        t.offer_id = aOfferId;
        t.promo_code = aPromoCode;
        // Stored as an int, so leading zeros are dropped: "012" becomes 12.
        t.security_code = Integer.parseInt(aVerificationCode);
        t.store_payment_info = aSavePaymentInfo;
        t.type = "DEPOSIT_CREDIT_CARD";
        t.zip = aZipCode;
        return t;
    }

    public static Transaction createCreditDepositUsingStoredInfo(String aOfferId, String aPromoCode) {
        final Transaction t = new Transaction();
        t.offer_id = aOfferId;
        t.promo_code = aPromoCode;
        // Both flags are true and no card fields are set, so the stored card is used and stays
        // stored.
        t.store_payment_info = true;
        t.type = "DEPOSIT_CREDIT_CARD";
        t.use_stored_payment_info = true;
        return t;
    }

    public static Transaction createPayPalDeposit(String aOfferId, String aPromoCode, String aPaymentId) {
        final Transaction t = new Transaction();
        t.offer_id = aOfferId;
        t.payment_id = aPaymentId;
        t.promo_code = aPromoCode;
        t.type = "DEPOSIT_PAYPAL_CLIENT";
        return t;
    }

    /**
     * Converts a Transaction to a BalanceItem.
     *
     * @return A Balance item with information of the transaction
     */
    public BalanceItem getBalanceItem() {
        // The type, a space, then the match id. With no match id this gives "WITHDRAWAL " with a
        // trailing space.
        final String event = getType() + " " + (getMatchId() != null ? getMatchId() : "");

        isTicketZTransaction();

        isZTransaction();

        // If no branch below matches, the item shows "-" for amount and balance and keeps the
        // "TicketZ" type.
        String amount = "-";
        String balance = "-";
        boolean zVisible = false;
        boolean ticketzVisible = false;
        String balanceType = "TicketZ";

        // Bonus Z must be tested before cash, because every bonus Z transaction is also a cash
        // transaction and would otherwise take the cash branch. Ticketz is tested before Z for the
        // same reason.
        if (isBonusZTransaction()) {
            amount = getZAmount().toString();
            balance = getZBalance().toString();
            balanceType = "Z";
            zVisible = true;
        } else if (isCashTransaction()) {
            // Bonus cash is used only when cash_amount is exactly zero. For example, cash 0.0 and
            // bonus 5.0 give "$5.00". cash_balance is non-null here, because isCashTransaction
            // requires a nonzero balance.
            final Double value = cash_amount == 0.0 ? bonus_cash_amount : cash_amount;
            amount = "$" + String.format("%.2f", value);
            balance = "$" + String.format("%.2f", cash_balance);
            balanceType = "Cash";
        } else if (isTicketZTransaction()) {
            amount = NumberUtils.formatTicketz(getTicketzAmount());
            balance = NumberUtils.formatTicketz(getTicketzBalance());
            ticketzVisible = true;
            balanceType = "TicketZ";
            // Ticketz rows show the Z column as well.
            zVisible = true;
        } else if (isZTransaction()) {
            amount = getZAmount().toString();
            balance = getZBalance().toString();
            balanceType = "Z";
            zVisible = true;
        }

        return new BalanceItem(getGameIconUrl(), event, getCreatedAt(), amount, balance, zVisible,
                ticketzVisible, balanceType);
    }

    /**
     * Returns a Date when the Transaction was created, might return null if it couldn't parse the
     * created_at value to a Date.
     *
     * @return The Date when the Transaction was created, might return null if it couldn't parse the
     *         created_at value to a Date.
     */
    public Date getCreatedAt() {
        if (createdAtDate == null) {
            // The ParsePosition overload returns null instead of throwing when parsing fails. Text
            // after the seconds, such as fractional seconds or a zone letter, is ignored.
            return PARSER.parse(created_at, new ParsePosition(0));
        } else {
            return createdAtDate;
        }
    }

    /**
     * @return Transaction amount
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * @return Bonus cash amount
     */
    public Double getBonusCashAmount() {
        return bonus_cash_amount;
    }

    /**
     * @return Credit card number
     */
    public String getCardNumber() {
        return card_number;
    }

    /**
     * @return Cash amount
     */
    public Double getCashAmount() {
        return cash_amount;
    }

    /**
     * @return Cash balance
     */
    public Double getCashBalance() {
        // A null balance reads as zero. isCashTransaction relies on this to treat a missing
        // balance as "not cash".
        return cash_balance != null ? cash_balance : 0;
    }

    /**
     * @return The expiration month (for a credit card checkout)
     */
    public Integer getExpMonth() {
        return exp_month;
    }

    /**
     * @return The expiration year (for a credit card checkout)
     */
    public Integer getExpYear() {
        return exp_year;
    }

    public String getGameIconUrl() {
        return game_icon_url;
    }

    public String getGameId() {
        return game_id;
    }

    public String getId() {
        return id;
    }

    /**
     * @return The incentive id
     */
    public String getIncentiveId() {
        return incentive_id;
    }

    /**
     * @return The match id
     */
    public String getMatchId() {
        return match_id;
    }

    /**
     * @return The offer id
     */
    public String getOfferId() {
        return offer_id;
    }

    /**
     * @return The payment id (for paypal)
     */
    public String getPaymentId() {
        return payment_id;
    }

    /**
     * @return The prize id
     */
    public String getPrizeId() {
        return prize_id;
    }

    /**
     * @return The user promo code
     */
    public String getPromoCode() {
        return promo_code;
    }

    /**
     * @return The credit card security code
     */
    public Integer getSecurityCode() {
        return security_code;
    }

    /**
     * @return Ticketz amount
     */
    public Integer getTicketzAmount() {
        return ticketz_amount;
    }

    /**
     * @return Ticketz Balance
     */
    public Integer getTicketzBalance() {
        return ticketz_balance;
    }

    /**
     * @return The Transaction type
     */
    public String getType() {
        return type;
    }

    /**
     * @return The user id
     */
    public String getUserId() {
        return user_id;
    }

    /**
     * @return The withdrawal code
     */
    public String getWithdrawalCode() {
        return withdrawal_code;
    }

    /**
     * @return Z amount
     */
    public Integer getZAmount() {
        return z_amount;
    }

    /**
     * @return Z balance
     */
    public Integer getZBalance() {
        return z_balance;
    }

    /**
     * @return Zip code
     */
    public String getZipCode() {
        return zip;
    }

    /**
     * @return boolean to check if the transaction should store the payment info
     */
    public Boolean hasStorePaymentInfo() {
        return store_payment_info;
    }

    /**
     * @return boolean to check if the transaction should use stored payment info
     */
    public Boolean useStoredPaymentInfo() {
        return use_stored_payment_info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue keeps nulls for the boxed fields. The order must match the Parcel constructor
     * field for field, so any added field goes into both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.amount);
        dest.writeValue(this.bonus_cash_amount);
        dest.writeString(this.card_number);
        dest.writeValue(this.cash_amount);
        dest.writeValue(this.cash_balance);
        dest.writeString(this.created_at);
        dest.writeValue(this.exp_month);
        dest.writeValue(this.exp_year);
        dest.writeString(this.game_icon_url);
        dest.writeString(this.game_id);
        dest.writeString(this.id);
        dest.writeString(this.incentive_id);
        dest.writeString(this.match_id);
        dest.writeString(this.offer_id);
        dest.writeString(this.payment_id);
        dest.writeString(this.prize_id);
        dest.writeString(this.promo_code);
        dest.writeValue(this.security_code);
        dest.writeValue(this.store_payment_info);
        dest.writeValue(this.ticketz_amount);
        dest.writeValue(this.ticketz_balance);
        dest.writeString(this.type);
        dest.writeValue(this.use_stored_payment_info);
        dest.writeString(this.user_id);
        dest.writeString(this.withdrawal_code);
        dest.writeValue(this.z_amount);
        dest.writeValue(this.z_balance);
        dest.writeString(this.zip);
        dest.writeString(this.state);
    }

    /**
     * Checks whether the transaction has a ticketz amount or balance.
     *
     * @return true if the transaction is ticketz.
     */
    private boolean isTicketZTransaction() {
        // Unboxes both fields, so ticketz_amount and ticketz_balance must be non-null or this
        // throws NullPointerException.
        return ticketz_amount != 0 || ticketz_balance != 0;
    }

    /**
     * Checks whether the transaction has a Z amount and is not a ticketz type.
     *
     * @return true if the transaction is Z.
     */
    private boolean isZTransaction() {
        // z_amount and type must be non-null. The match ignores case, so "TICKETZ_PRIZE" is
        // excluded.
        return z_amount != 0 && !type.toLowerCase().contains("ticketz");
    }

    /**
     * Checks whether the transaction is both a cash and a Z transaction.
     *
     * @return true if the transaction is bonus Z.
     */
    private boolean isBonusZTransaction() {
        return isCashTransaction() && isZTransaction();
    }

    /**
     * return if the transaction is cash based on the amount or balance.
     *
     * @return true is the transaction is cash.
     */
    private boolean isCashTransaction() {
        // Requires a nonzero amount (cash or bonus) and a nonzero balance. Both amount fields must
        // be non-null; a null balance counts as zero.
        if (bonus_cash_amount != 0 || cash_amount != 0) {
            if (getCashBalance() != 0) {
                return true;
            }
        }
        return false;
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    public Transaction() {
        // Do nothing
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private Transaction(Parcel in) {
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.bonus_cash_amount = (Double) in.readValue(Double.class.getClassLoader());
        this.card_number = in.readString();
        this.cash_amount = (Double) in.readValue(Double.class.getClassLoader());
        this.cash_balance = (Double) in.readValue(Double.class.getClassLoader());
        this.created_at = in.readString();
        this.exp_month = (Integer) in.readValue(Integer.class.getClassLoader());
        this.exp_year = (Integer) in.readValue(Integer.class.getClassLoader());
        this.game_icon_url = in.readString();
        this.game_id = in.readString();
        this.id = in.readString();
        this.incentive_id = in.readString();
        this.match_id = in.readString();
        this.offer_id = in.readString();
        this.payment_id = in.readString();
        this.prize_id = in.readString();
        this.promo_code = in.readString();
        this.security_code = (Integer) in.readValue(Integer.class.getClassLoader());
        this.store_payment_info = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ticketz_amount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ticketz_balance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = in.readString();
        this.use_stored_payment_info = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.user_id = in.readString();
        this.withdrawal_code = in.readString();
        this.z_amount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.z_balance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.zip = in.readString();
        this.state = in.readString();
    }

    @Expose
    private Double amount;
    @Expose
    private Double bonus_cash_amount;
    @Expose
    private String card_number;
    @Expose
    private Double cash_amount;
    @Expose
    private Double cash_balance;
    @Expose
    private String created_at;
    private Date createdAtDate;
    @Expose
    private Integer exp_month;
    @Expose
    private Integer exp_year;
    @Expose
    private String game_icon_url;
    @Expose
    private String game_id;
    @Expose
    private String id;
    @Expose
    private String incentive_id;
    @Expose
    private String match_id;
    @Expose
    private String offer_id;
    @Expose
    private String payment_id;
    @Expose
    private String prize_id;
    @Expose
    private String promo_code;
    @Expose
    private Integer security_code;
    @Expose
    private Boolean store_payment_info;
    @Expose
    private Integer ticketz_amount;
    @Expose
    private Integer ticketz_balance;
    @Expose
    private String type;
    @Expose
    private Boolean use_stored_payment_info;
    @Expose
    private String user_id;
    @Expose
    private String withdrawal_code;
    @Expose
    private Integer z_amount;
    @Expose
    private Integer z_balance;
    @Expose
    private String zip;
    @Expose
    private String state;

}
