/*
 * Stand-in for React Native's ReactTextView (the real engine needs native code that cannot load on
 * the JVM): the TextView behind JavaScript's Text.
 */
package com.facebook.react.views.text;

import android.content.Context;
import android.widget.TextView;

public class ReactTextView extends TextView {

    public ReactTextView(Context context) {
        super(context);
    }
}
