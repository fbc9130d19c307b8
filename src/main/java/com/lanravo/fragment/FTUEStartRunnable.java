/*
 * Captures a fragment, button, activity and two view groups at construction and, when run, passes
 * them unchanged and in that order to FTUEFragment.addVideoOverlay. Nothing happens until run is
 * called, so the call executes on whatever thread or queue runs it.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Holds the arguments for FTUEFragment.addVideoOverlay so that call can be posted or
 * run as a plain Runnable.
 */
public final class FTUEStartRunnable implements Runnable {
    private final FTUEFragment fragment;
    private final Button button;
    private final Activity activity;
    private final ViewGroup firstGroup;
    private final ViewGroup secondGroup;

    public FTUEStartRunnable(FTUEFragment fragment, Button button, Activity activity, ViewGroup firstGroup, ViewGroup secondGroup) {
        this.fragment = fragment;
        this.button = button;
        this.activity = activity;
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
    }

    @Override
    public final void run() {
        this.fragment.addVideoOverlay(this.button, this.activity, this.firstGroup, this.secondGroup);
    }
}
