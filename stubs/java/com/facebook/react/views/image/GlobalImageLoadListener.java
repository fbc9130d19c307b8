/*
 * Stand-in for React Native's GlobalImageLoadListener (the real engine needs native code that
 * cannot load on the JVM). No image loads are reported here.
 */
package com.facebook.react.views.image;

public interface GlobalImageLoadListener {
}
