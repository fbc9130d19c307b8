package com.lanravo.sso.LanravoAccount;

import android.content.Context;

/**
 * An account saved on the device: the user's name, id and password. {@link LanravoAccountManager}
 * keeps the list of them as JSON in its encrypted file, so every field here is written there.
 */
public class LanravoAccount {

    /**
     * Renamed in place by {@link LanravoAccountManager#renameAccount}.
     */
    String name;

    private String userId;
    private String password;

    /**
     * The context is not kept: an account is plain data that goes into the accounts file.
     */
    public LanravoAccount(String name, String userId, Context context) {
        this.name = name;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
