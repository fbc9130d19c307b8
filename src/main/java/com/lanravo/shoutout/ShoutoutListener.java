package com.lanravo.shoutout;

import com.lanravo.model.Shoutout;

/**
 * Told of a shoutout the user picked in the list, or bought through ShoutoutPurchaseDialog.
 */
public interface ShoutoutListener {
    void onShoutoutPicked(Shoutout aShoutout);
}
