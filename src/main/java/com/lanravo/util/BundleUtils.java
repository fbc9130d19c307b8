/*
 * Copies a Bundle's top-level entries into a new PersistableBundle, which accepts fewer value
 * types.
 */
package com.lanravo.util;

import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

public class BundleUtils {

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static PersistableBundle toPersistable(@Nullable Bundle bundle) {
        PersistableBundle persistableBundle = new PersistableBundle();
        // Can't copy null Bundles, so return empty PersistableBundle
        if(bundle == null) {
            return persistableBundle;
        }

        // Strings, Integers, Longs and Doubles keep their types, while Booleans are stored as the
        // strings "true" or "false". A null value matches no branch, so it throws like any other
        // unsupported type, such as a nested Bundle, and no partial result is returned.
        for(String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if(value instanceof String) {
                persistableBundle.putString(key, (String) value);
            } else if(value instanceof Boolean) {
                persistableBundle.putString(key, String.valueOf(value));
            } else if(value instanceof Integer) {
                persistableBundle.putInt(key, (Integer) value);
            }else if(value instanceof Long) {
                persistableBundle.putLong(key, (Long) value);
            }else if(value instanceof Double) {
                persistableBundle.putDouble(key, (Double) value);
            } else {
                // Any other value type can't be stored in a PersistableBundle
                throw new UnsupportedOperationException("Unhandled type for PersistableBundle conversion");
            }
        }

        return persistableBundle;
    }
}
