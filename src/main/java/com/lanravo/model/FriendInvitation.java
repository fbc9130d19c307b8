package com.lanravo.model;

/**
 * A friend invitation as the preferences keep it (Gson). The SDK reads no field of it.
 */
public class FriendInvitation {
}
