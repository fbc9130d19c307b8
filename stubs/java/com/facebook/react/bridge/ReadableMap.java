/*
 * Stand-in for React Native's ReadableMap (the real engine needs native code that cannot load on
 * the JVM): a JavaScript object's keys and values. Numbers are doubles, as in JavaScript.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    /**
     * The map as Java collections: nested maps as HashMaps, arrays as ArrayLists, numbers as
     * Double.
     */
    HashMap<String, Object> toHashMap();
}
