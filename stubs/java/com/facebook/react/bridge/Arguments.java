/*
 * Stand-in for React Native's Arguments (the real engine needs native code that cannot load on the
 * JVM): makes maps and arrays backed by Java collections.
 */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /**
     * A stored value as plain Java: maps to HashMaps and arrays to ArrayLists, the rest as kept.
     */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }
}
