/*
 * Stand-in for React Native's ReadableMapKeySetIterator (the real engine needs native code that
 * cannot load on the JVM).
 */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
