/*
 * Backs a list of stored accounts. Each row has a radio button and a tappable body for choosing
 * the account, plus a swipe-revealed delete action. Selection is tracked by account identity
 * together with the previously checked button, and each change is reported to the handler's
 * onSelected. The first row is selected automatically once, and deleting asks for confirmation
 * before removing the account by name and calling onDeleted.
 */
package com.lanravo.sso.LanravoAccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.lanravo.R;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;

/**
 * Lists the stored accounts, each with a radio button for selection and a swipe-to-delete action.
 */
public class AccountPickerAdapter extends ArrayAdapter<LanravoAccount> {

    // Constants
    public static final float SLIDE_THRESHOLD           = 0.5f;
    /**
     * A slide whose peak offset stays below this value and then closes is treated as a click on
     * the row.
     */
    public static final float SLIDE_TO_CLICK_THRESHOLD  = 0.3f;
    /**
     * Offsets below this count as closed; maxSlide is also reset to this value after each gesture.
     */
    public static final float LAYOUT_CLOSED_THRESHOLD   = 0.01f;            // EPSILON
    public static final float LAYOUT_OPEN_THRESHOLD     = 0.99f;

    /**
     * Compared by reference, so only this exact object from the adapter's list is treated as
     * selected.
     */
    private LanravoAccount lastSelectedAccount = null;
    /**
     * The button checked by the last selection, passed as the previous button on the next one.
     */
    private RadioButton prevButton = null;
    /**
     * Keeps the automatic first-row selection from repeating when row 0 is redrawn.
     */
    private boolean hasSelectedDefault = false;

    /**
     * The largest offset seen in the current slide; one field is shared by every row.
     */
    private float maxSlide;


    public AccountPickerAdapter(Context context,
                                ArrayList<LanravoAccount> objects,
                                AccountPickerAdapterHandler actionListener) {
        super(context, R.layout.account_picker_cell, objects);
        mActionListener = actionListener;
        mInflater = LayoutInflater.from(context);

        binderHelper = new ViewBinderHelper();
        // Only one row's delete action can be revealed at a time.
        binderHelper.setOpenOnlyOne(true);
    }


    @Override
    public View getView(final int sPosition, View convertView, ViewGroup parent) {
        final LanravoAccount account = getItem(sPosition);   // This may be null, so we are careful about that

        ViewHolder viewHolder;

        // New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
        // reuse that lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.account_picker_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.account_picker_radio_button);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.account_picker_name);
            viewHolder.deleteView = convertView.findViewById(R.id.account_picker_delete_layout);
            viewHolder.swipeLayout = (SwipeRevealLayout) convertView.findViewById(R.id.account_picker_swipe_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This selects the view as the default, but makes clicking another option account that option
        if (sPosition == 0 && !viewHolder.radioButton.isChecked() && !hasSelectedDefault) {
            // Reached once, the first time row 0 is drawn unchecked, making the first account the
            // selection and reporting it as a click would. The per-row reset below keeps this
            // check because account then equals lastSelectedAccount.
            hasSelectedDefault = true;
            lastSelectedAccount = account;

            viewHolder.radioButton.setChecked(true);
            mActionListener.onSelected(account, viewHolder.radioButton, prevButton);
            prevButton = viewHolder.radioButton;
        }

        // Only the last selected account is shown as checked
        viewHolder.radioButton.setChecked(account != null && account == lastSelectedAccount);

        if (account != null) {
            // Keyed by user id, so the helper restores each account's open or closed state when a
            // row view is reused for it.
            binderHelper.bind(viewHolder.swipeLayout, account.getUserId());
            // Listeners are reattached on every call so a reused row never acts on the account it
            // showed before.
            viewHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onSlide(SwipeRevealLayout swipeLayout, float offset) {
                    super.onSlide(swipeLayout, offset);
                    registerSlideToClick(swipeLayout, offset, account);
                }
            });
            viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onAccountClick(v, account);
                }
            });
            ViewHolder vh = viewHolder;
            viewHolder.swipeLayout.findViewById(R.id.account_picker_cell_layout).setOnClickListener(v -> onAccountClick(v, account));
            viewHolder.textView.setText(account.getName());

            // The delete button asks for confirmation before removing the account
            viewHolder.deleteView.setOnClickListener(v -> confirmAccountDelete(getContext(), account, vh));

        }

        return convertView;
    }


    // Private Methods
    //
    // A short slide that closes again without passing the click threshold
    // counts as a click on the account.
    //
    private void registerSlideToClick(SwipeRevealLayout swipeLayout, float offset, LanravoAccount account) {
        // Example: offsets 0.1, 0.2, 0.15, then 0.005 leave maxSlide at 0.2, which is below 0.3,
        // so the close counts as a click. A peak of 0.5 only resets it.
        if (offset > LAYOUT_CLOSED_THRESHOLD && offset >= maxSlide) {
            maxSlide = offset;
        } else if (offset < LAYOUT_CLOSED_THRESHOLD) {
            ContraUtils.log("MAX_SLIDE", "i", "" + maxSlide);
            // The inequality skips closes with no slide since the last reset, when maxSlide still
            // holds the closed value.
            if (maxSlide < SLIDE_TO_CLICK_THRESHOLD && maxSlide != LAYOUT_CLOSED_THRESHOLD) {
                onAccountClick(swipeLayout.findViewById(R.id.account_picker_radio_button), account);
            }
            maxSlide = LAYOUT_CLOSED_THRESHOLD;
        }
    }

    private void onAccountClick(View v, LanravoAccount account) {
        // v is either the radio button or a view containing it, as passed by the row tap and the
        // slide path.
        RadioButton radioButton = (RadioButton) (v instanceof RadioButton ? v : v.findViewById(R.id.account_picker_radio_button));
        // Re-clicking the selected account just re-checks its button and notifies no one.
        if (lastSelectedAccount == account) {
            radioButton.setChecked(true);
            prevButton = radioButton;
        } else {
            lastSelectedAccount = account;
            mActionListener.onSelected(account, radioButton, prevButton);
            prevButton = radioButton;
        }
    }

    private void confirmAccountDelete(final Context context, final LanravoAccount account, final ViewHolder target) {
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Delete Account")
                .setMessage("Are you sure you want to delete this account?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removal goes through the controller by name, which looks the account up
                        // again in the freshly loaded file; this adapter's own list is left
                        // unchanged here.
                        AccountAuthController.getInstance(context).deleteAccount(account.getName());
                        mActionListener.onDeleted();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // no actions
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }


    /**
     * Callback for account selection and deletion
     */
    public interface AccountPickerAdapterHandler {

        /**
         * prevButton is the button checked by the previous selection, and newButton belongs to the
         * chosen account.
         */
        void onSelected(LanravoAccount account, RadioButton newButton, RadioButton prevButton);

        void onDeleted();
    }


    // Members
    private final ViewBinderHelper binderHelper;
    private final LayoutInflater mInflater;                             // Shared view tool
    private final AccountPickerAdapterHandler mActionListener;     // Update owner on state change


    private class ViewHolder {
        RadioButton radioButton;
        TextView textView;
        View deleteView;
        SwipeRevealLayout swipeLayout;
    }

}
