/*
 * Stand-in for React Native's ReadableArray (the real engine needs native code that cannot load on
 * the JVM): a JavaScript array. Numbers are doubles, as in JavaScript.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableMap getMap(int index);

    /**
     * The array as Java collections: nested maps as HashMaps, arrays as ArrayLists, numbers as
     * Double.
     */
    ArrayList<Object> toArrayList();
}
