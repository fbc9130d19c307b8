package com.lanravo.sso.LanravoAccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanravo.R;
import com.lanravo.sso.AccountAuthController;

/**
 * The dialog that lets the user pick one of the accounts saved on the device. Each account is a
 * row of {@link AccountPickerAdapter}: tap to select it, swipe it to delete it. Log in hands the
 * selected account to the handler; cancelling, or deleting every account, hands it null.
 */
public class LanravoAccountPicker {

    /**
     * Told once, with the chosen account or with null when none was chosen.
     */
    public interface AccountPickerHandler {
        void completion(LanravoAccount account);
    }

    private final AccountPickerHandler mHandler;
    private AlertDialog mDialog;
    private LanravoAccount mSelectedAccount;
    private boolean mDidComplete;

    private LanravoAccountPicker(AccountPickerHandler handler) {
        mHandler = handler;
    }

    public static void displayAccountPicker(Activity activity, AccountPickerHandler handler) {
        new LanravoAccountPicker(handler).show(activity);
    }

    private void show(final Activity activity) {
        final AccountAuthController controller = AccountAuthController.getInstance(activity);
        final ListView listView = new ListView(activity);

        // The adapter selects the first row as it draws it, so one account is always selected.
        final AccountPickerAdapter adapter = new AccountPickerAdapter(activity,
                controller.getLanravoAccounts(),
                new AccountPickerAdapter.AccountPickerAdapterHandler() {
                    @Override
                    public void onSelected(LanravoAccount account, RadioButton newButton, RadioButton prevButton) {
                        mSelectedAccount = account;
                        if (prevButton != null && prevButton != newButton) {
                            prevButton.setChecked(false);
                        }
                        newButton.setChecked(true);
                    }

                    @Override
                    public void onDeleted() {
                        AccountPickerAdapter current = (AccountPickerAdapter) listView.getAdapter();
                        current.clear();
                        current.addAll(controller.getLanravoAccounts());
                        if (current.isEmpty()) {
                            mSelectedAccount = null;
                            mDialog.dismiss();
                            complete(null);
                        } else if (mSelectedAccount != null && !contains(current, mSelectedAccount)) {
                            // The selected account was the one deleted.
                            mSelectedAccount = null;
                        }
                    }
                });
        listView.setAdapter(adapter);

        mDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.skz_account_picker_title)
                .setView(listView)
                .setPositiveButton(R.string.skz_account_picker_log_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complete(mSelectedAccount);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complete(null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        complete(null);
                    }
                })
                .create();
        mDialog.show();
    }

    /**
     * After a delete the rows are new objects read from the file, so accounts are matched by name.
     */
    private static boolean contains(AccountPickerAdapter adapter, LanravoAccount account) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getName().equalsIgnoreCase(account.getName())) {
                return true;
            }
        }
        return false;
    }

    private void complete(LanravoAccount account) {
        if (mDidComplete) {
            return;
        }
        mDidComplete = true;
        mHandler.completion(account);
    }
}
