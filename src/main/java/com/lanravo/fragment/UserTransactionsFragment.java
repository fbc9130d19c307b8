/*
 * Fills mRows with balance rows from the cached user as soon as the view exists. On each resume it
 * asks UserUtils to refresh the user and rebuilds the rows from the stored copy once the refresh
 * answers. showBalances clears mRows before adding anything, so repeated rebuilds replace the rows
 * instead of stacking them. addRow inflates one BalanceItemView per BalanceItem and appends it.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.UserUtils;
import com.lanravo.userBalance.BalanceItem;
import com.lanravo.userBalance.BalanceItemView;
import com.lanravo.util.NumberUtils;

import java.util.Date;

/**
 * The account balance: one BalanceItemView row each for cash, Z and ticketz, formatted as a
 * transaction's balance item is. The rows show the stored user at once and are redone when the
 * fetched user arrives.
 */
public class UserTransactionsFragment extends BaseHomeFragment {

    /**
     * Set in onCreateView, so showBalances may only run once the view exists.
     */
    private LinearLayout mRows;

    public UserTransactionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_transactions, container, false);
        mRows = byId(view, R.id.skz_user_transactions_rows);
        showBalances(LanravoUserPreferences.instance(getContext()).getUser());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh can answer after the fragment was removed; isAdded skips the rebuild then,
        // when getContext and the views are no longer usable.
        UserUtils.updateUser(getActivity(), () -> {
            if (isAdded()) {
                showBalances(LanravoUserPreferences.instance(getContext()).getUser());
            }
        });
    }

    private void showBalances(User aUser) {
        mRows.removeAllViews();
        // With no stored user the list is left empty rather than showing zero balances.
        if (aUser == null) {
            return;
        }
        // One timestamp is shared by every row of this rebuild.
        Date now = new Date();
        // No amount moved, so the amount column shows "-" as an unmatched transaction's does.
        addRow(new BalanceItem(null, getString(R.string.skz_user_transactions_cash), now, "-",
                "$" + String.format("%.2f", aUser.getCashBalance()), false, false, "Cash"));
        // Z is shown unformatted through String.valueOf, so 1500 stays "1500". Cash above is fixed
        // to two decimals in the default locale, so 3.5 becomes "$3.50".
        addRow(new BalanceItem(null, getString(R.string.skz_user_transactions_z), now, "-",
                String.valueOf(aUser.getZBalance()), true, false, "Z"));
        // The ticketz row appears only when the user carries ticketz info; otherwise just the cash
        // and Z rows show.
        if (aUser.getTicketzInfo() != null) {
            addRow(new BalanceItem(null, getString(R.string.skz_user_transactions_ticketz), now, "-",
                    NumberUtils.formatTicketz(aUser.getTicketzInfo().getBalance()), true, true, "TicketZ"));
        }
    }

    private void addRow(BalanceItem aItem) {
        // Each rebuild inflates fresh row views, because showBalances has already removed the
        // previous ones.
        BalanceItemView row = BalanceItemView.inflate(mRows);
        row.setBalanceItem(aItem);
        mRows.addView(row);
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_user_transactions_title);
    }
}
