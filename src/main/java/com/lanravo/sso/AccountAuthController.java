/*
 * Gives callers a name-based view of the stored accounts by delegating each operation to the
 * LanravoAccountManager singleton it holds. One shared controller is kept in a static field, and
 * the recreate flag rebuilds it with a new context. Most calls first look the account up by user
 * name, which makes the manager reload its file, and then act on the account that lookup returns.
 */
package com.lanravo.sso;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanravo.model.User;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountManager;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;

/**
 * Controls the connection between the {@link LanravoAccountManager} and the classes that use it
 */
public class AccountAuthController {

    private LanravoAccountManager mAccountManager;
    private static AccountAuthController mInstance = null;
    private Context mContext;


    // Constructors
    private AccountAuthController(Context context) {
        if (mContext == null) {
            mContext = context;
        }
        ;
        mAccountManager = LanravoAccountManager.getInstance(mContext);
    }

    public static AccountAuthController getInstance(@NonNull Context context) {
        if (mInstance == null) {
            // The context is only used on first creation; later calls without recreate return the
            // existing controller and ignore the argument.
            mInstance = new AccountAuthController(context);
        }
        return mInstance;
    }

    public static AccountAuthController getInstance(@NonNull Context context, boolean recreate) {
        if (mInstance == null || recreate) {
            // With recreate true, a new controller replaces the shared one even if it already
            // exists.
            mInstance = new AccountAuthController(context);
        }
        return mInstance;
    }

    public void addAccount(final User user, final String stringPassword) {
        // The lookup ignores case, so a user whose name differs only in case updates the existing
        // account's password instead of creating another.
        LanravoAccount newAcc = mAccountManager.getAccountForName(user.getUsername());
        if (newAcc == null) {
            ContraUtils.log("Account", "i", "addAccount:no account found, create: " + user.getUsername());
            newAcc = mAccountManager.createAccount(user.getUsername(), user.getId(), mContext);
            try {
                mAccountManager.addAccount(newAcc, stringPassword);
            } catch (Exception e) {
                ContraUtils.log(getClass().getSimpleName(), "e", "Failed to encrypt user password");
            }
        } else {
            ContraUtils.log("Account", "i", "addAccount: account found, update password: " + user.getUsername());
            mAccountManager.setPassword(newAcc, stringPassword);
        }

    }

    @Nullable
    public String getUserCredential(String userName) {
        LanravoAccount acc = mAccountManager.getAccountForName(userName);
        if (acc == null) {
            // This shouldn't happen, but this is the only information we have
            ContraUtils.log(getClass().getSimpleName(), "e", "Could not find account for username " + userName);
            // Callers must handle null, returned when no stored account matches the name.
            return null;
        } else {
            return mAccountManager.getPassword(acc);
        }
    }

    public void updateAccountPassword(String userName, String password) {
        LanravoAccount currentAcc = mAccountManager.getAccountForName(userName);
        mAccountManager.setPassword(currentAcc, password);
    }

    public void deleteAccount(String userName) {
        LanravoAccount account = mAccountManager.getAccountForName(userName);
        mAccountManager.deleteAccount(account);
    }

    public void updateUserName(String userName, String newUserName) {
        LanravoAccount acc = mAccountManager.getAccountForName(userName);
        mAccountManager.renameAccount(acc, newUserName);
    }

    public ArrayList<LanravoAccount> getLanravoAccounts() {
        return mAccountManager.getAccounts();
    }

    /**
     * Reports the size of the manager's list as of its last reload; this call does not read the
     * file.
     */
    public int getAccountCount() {
        return mAccountManager.getAccountCount();
    }

    public boolean isAccountValid(String userName) {
        ArrayList<LanravoAccount> savedAccounts = this.getLanravoAccounts();
        for (LanravoAccount a : savedAccounts) {
            // Both names are lowercased before comparing, so this check ignores case the same way
            // the manager's lookup does.
            if (a.getName().toLowerCase().equals(userName.toLowerCase())) {
                ContraUtils.log("Account", "i", "Account is valid: " + a.getName());
                return true;
            }
        }
        ContraUtils.log("Account", "i", "Account is not valid: " + userName);
        return false;
    }

}
