/*
 * Stand-in for React Native's WritableNativeArray (the real engine needs native code that cannot
 * load on the JVM: libreactnativejni): a WritableArray backed by an ArrayList.
 * Numbers are kept as Double, as JavaScript would see them.
 */
package com.facebook.react.bridge;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {

    private final List<Object> mValues = new ArrayList<>();

    public WritableNativeArray() {
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mValues) {
            result.add(Arguments.toJava(value));
        }
        return result;
    }

    @Override
    public void pushBoolean(boolean value) {
        mValues.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mValues.add(value);
    }

    @Override
    public void pushString(@Nullable String value) {
        mValues.add(value);
    }

    @Override
    public void pushMap(@Nullable ReadableMap map) {
        mValues.add(map);
    }

    @Override
    public void pushArray(@Nullable ReadableArray array) {
        mValues.add(array);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
