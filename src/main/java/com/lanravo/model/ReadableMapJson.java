package com.lanravo.model;

import com.facebook.react.bridge.ReadableMap;
import com.lanravo.Lanravo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a record handed over from React Native into a model through the same Gson naming as the
 * server JSON ({@link Lanravo#GSON}, lower case with underscores), so a record that JavaScript got
 * from the server reads back into the model it was made from.
 */
final class ReadableMapJson {

    private ReadableMapJson() {
    }

    /**
     * Returns null for a null map.
     */
    static <T> T toModel(ReadableMap aMap, Class<T> aType) {
        if (aMap == null) {
            return null;
        }
        return Lanravo.GSON.fromJson(Lanravo.GSON.toJsonTree(normalize(aMap.toHashMap())), aType);
    }

    /**
     * JavaScript numbers arrive as doubles, so a whole number such as an id 42 would read back as
     * the text "42.0". Whole doubles are turned into longs before Gson sees them.
     */
    private static Object normalize(Object aValue) {
        if (aValue instanceof Double) {
            double d = (Double) aValue;
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < Long.MAX_VALUE) {
                return (long) d;
            }
            return aValue;
        }
        if (aValue instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) aValue).entrySet()) {
                result.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return result;
        }
        if (aValue instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) aValue) {
                result.add(normalize(item));
            }
            return result;
        }
        return aValue;
    }
}
