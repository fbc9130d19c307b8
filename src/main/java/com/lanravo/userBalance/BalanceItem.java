package com.lanravo.userBalance;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the user's balance history, as {@link BalanceItemView} shows it.
 */
public class BalanceItem {

    public final String gameAvatarURL;
    public final String eventType;
    /**
     * The date as shown, M/d/yy; empty when the transaction's date could not be read.
     */
    public final String date;
    public final String amount;
    public final String balance;
    public final boolean zVisible;
    public final boolean isTicketz;
    /**
     * "Cash", "Z" or "TicketZ"; picks the gradient of the amounts.
     */
    public final String type;

    public BalanceItem(String gameAvatarURL, String eventType, Date date, String amount, String balance,
                       boolean zVisible, boolean isTicketz, String type) {
        this.gameAvatarURL = gameAvatarURL;
        this.eventType = eventType;
        this.date = date != null ? new SimpleDateFormat("M/d/yy", Locale.ENGLISH).format(date) : "";
        this.amount = amount;
        this.balance = balance;
        this.zVisible = zVisible;
        this.isTicketz = isTicketz;
        this.type = type;
    }
}
