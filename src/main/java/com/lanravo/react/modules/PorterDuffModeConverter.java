/*
 * Turns integer blend codes sent from JavaScript into PorterDuff.Mode values through a table
 * filled once in the constructor and read by convert.
 */
package com.lanravo.react.modules;

import android.graphics.PorterDuff;
import android.util.SparseArray;

/**
 * This class makes it so we can invoke PorterDuff.Mode enum values with Java primitives,
 * allowing interoperability with Javascript since it cannot pass non-primitives directly.
 */
class PorterDuffModeConverter {
    private SparseArray<PorterDuff.Mode> modeMap;

    PorterDuffModeConverter() {
        // The capacity of 18 matches the 18 entries stored below.
        modeMap = new SparseArray<>(18);
        // Porter-Duff
        modeMap.put(0, PorterDuff.Mode.SRC_OVER);

        // Separable
        modeMap.put(1, PorterDuff.Mode.MULTIPLY);
        // Codes 0 to 5 cover the separable modes.
        modeMap.put(2, PorterDuff.Mode.SCREEN);
        modeMap.put(3, PorterDuff.Mode.OVERLAY);
        modeMap.put(4, PorterDuff.Mode.DARKEN);
        modeMap.put(5, PorterDuff.Mode.LIGHTEN);

        // Porter-Duff
        modeMap.put(0x10, PorterDuff.Mode.CLEAR);
        modeMap.put(0x11, PorterDuff.Mode.SRC);
        modeMap.put(0x12, PorterDuff.Mode.SRC_IN);
        modeMap.put(0x13, PorterDuff.Mode.SRC_OUT);
        modeMap.put(0x14, PorterDuff.Mode.SRC_ATOP);
        modeMap.put(0x15, PorterDuff.Mode.DST_OVER);
        modeMap.put(0x16, PorterDuff.Mode.DST_IN);
        modeMap.put(0x17, PorterDuff.Mode.DST_OUT);
        modeMap.put(0x18, PorterDuff.Mode.DST_ATOP);
        modeMap.put(0x19, PorterDuff.Mode.XOR);
        modeMap.put(0x1a, PorterDuff.Mode.ADD);

        // Special/Others
        modeMap.put(0x1b, PorterDuff.Mode.ADD);
    }

    PorterDuff.Mode convert(int mode) {
        // convert(3) gives OVERLAY, while convert(6) is not stored and gives SRC_IN.
        return modeMap.get(mode, PorterDuff.Mode.SRC_IN);
    }
}
