/*
 * Stand-in for React Native's IllegalViewOperationException (the real engine needs native code that
 * cannot load on the JVM): unchecked.
 */
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {

    public IllegalViewOperationException(String message) {
        super(message);
    }
}
