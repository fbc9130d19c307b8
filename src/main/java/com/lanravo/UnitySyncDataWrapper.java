package com.lanravo;

/**
 * Game data received during a synchronous match, wrapped for a Unity game, whose delegate takes
 * an object rather than a byte array.
 */
public class UnitySyncDataWrapper {

    private final byte[] mData;

    public UnitySyncDataWrapper(byte[] aData) {
        mData = aData;
    }

    /**
     * The bytes the opponent sent.
     */
    public byte[] getData() {
        return mData;
    }
}
