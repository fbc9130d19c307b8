/*
 * getInstance(Activity, ViewGroup) builds a padded, monospaced, white-on-background label, adds it
 * to the parent at wrap size, and records it in a static field. The no-argument getInstance
 * returns that field until clearInstance nulls it. updateOverlay formats one SyncOverlayData into
 * the skz_sync_overlay_text resource. That data is built by chaining Builder setters and calling
 * create. The three static methods synchronize on the class, so they see the same sInstance.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;

/**
 * The connection figures of a synchronous match, drawn over the game view while sync analytics
 * are on. YojimboSyncBridge refreshes it on the main thread.
 */
public class SyncOverlayView extends TextView {

    /**
     * Holds only the newest overlay; an older one stays in its parent but can no longer be reached
     * here.
     */
    private static SyncOverlayView sInstance;

    /**
     * Private, so an overlay is made only through getInstance(Activity, ViewGroup), which also
     * attaches it.
     */
    private SyncOverlayView(Context aContext) {
        super(aContext);
        setTypeface(Typeface.MONOSPACE);
        setTextColor(Color.WHITE);
        setBackgroundColor(aContext.getResources().getColor(R.color.skz_sync_overlay_background));
        // One pixel size from the dimension resource, used on all four sides.
        int padding = aContext.getResources().getDimensionPixelSize(R.dimen.skz_sync_overlay_padding);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Adds a new overlay on top of aParent and makes it the current one.
     */
    public static synchronized View getInstance(Activity aActivity, ViewGroup aParent) {
        // Each call creates a new view; the one held in sInstance is not reused.
        SyncOverlayView overlay = new SyncOverlayView(aActivity);
        // Added as the parent's last child, so it is drawn over the children added before it.
        aParent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        sInstance = overlay;
        return overlay;
    }

    /**
     * The current overlay, or null when none is shown.
     */
    public static synchronized SyncOverlayView getInstance() {
        // null before the first getInstance(Activity, ViewGroup) and after clearInstance.
        return sInstance;
    }

    public static synchronized void clearInstance() {
        // Only drops the reference; the view stays attached to its parent.
        sInstance = null;
    }

    public void updateOverlay(SyncOverlayData aData) {
        // aData must not be null. The ten values are passed in field order, string and ints first
        // then doubles, which the placeholders of the format string have to follow.
        setText(getResources().getString(R.string.skz_sync_overlay_text,
                aData.mServerIp,
                aData.mSleepInterval,
                aData.mLastTickRate,
                aData.mLastRoundTrip,
                aData.mTotalGameDataSent,
                aData.mTotalMessagesSent,
                aData.mNumDisconnects,
                aData.mAvgDisconnectTime,
                aData.mDisconnectTimeLeft,
                aData.mServerTime));
    }

    /**
     * One reading of the figures, made with its Builder.
     */
    public static class SyncOverlayData {
        /**
         * Final and package-private: a fixed reading that only updateOverlay reads.
         */
        final String mServerIp;
        final int mSleepInterval;
        final int mLastTickRate;
        final int mLastRoundTrip;
        final int mTotalGameDataSent;
        final int mTotalMessagesSent;
        final int mNumDisconnects;
        final double mAvgDisconnectTime;
        final double mDisconnectTimeLeft;
        final double mServerTime;

        /**
         * Copies the builder's current values, so later setter calls on the same builder leave
         * this object unchanged.
         */
        private SyncOverlayData(Builder aBuilder) {
            mServerIp = aBuilder.mServerIp;
            mSleepInterval = aBuilder.mSleepInterval;
            mLastTickRate = aBuilder.mLastTickRate;
            mLastRoundTrip = aBuilder.mLastRoundTrip;
            mTotalGameDataSent = aBuilder.mTotalGameDataSent;
            mTotalMessagesSent = aBuilder.mTotalMessagesSent;
            mNumDisconnects = aBuilder.mNumDisconnects;
            mAvgDisconnectTime = aBuilder.mAvgDisconnectTime;
            mDisconnectTimeLeft = aBuilder.mDisconnectTimeLeft;
            mServerTime = aBuilder.mServerTime;
        }

        /**
         * Each setter returns the builder for chaining. A value never set stays null for the IP
         * and 0 for the numbers.
         */
        public static class Builder {
            private String mServerIp;
            private int mSleepInterval;
            private int mLastTickRate;
            private int mLastRoundTrip;
            private int mTotalGameDataSent;
            private int mTotalMessagesSent;
            private int mNumDisconnects;
            private double mAvgDisconnectTime;
            private double mDisconnectTimeLeft;
            private double mServerTime;

            /**
             * Private, so builders come only from getInstance.
             */
            private Builder() {
            }

            /**
             * A new, empty builder.
             */
            public static Builder getInstance() {
                return new Builder();
            }

            public Builder serverIp(String aServerIp) {
                mServerIp = aServerIp;
                return this;
            }

            public Builder sleepInterval(int aSleepInterval) {
                mSleepInterval = aSleepInterval;
                return this;
            }

            public Builder lastTickRate(int aLastTickRate) {
                mLastTickRate = aLastTickRate;
                return this;
            }

            public Builder lastRoundTrip(int aLastRoundTrip) {
                mLastRoundTrip = aLastRoundTrip;
                return this;
            }

            public Builder totalGameDataSent(int aTotalGameDataSent) {
                mTotalGameDataSent = aTotalGameDataSent;
                return this;
            }

            public Builder totalMessagesSent(int aTotalMessagesSent) {
                mTotalMessagesSent = aTotalMessagesSent;
                return this;
            }

            public Builder numDisconnects(int aNumDisconnects) {
                mNumDisconnects = aNumDisconnects;
                return this;
            }

            public Builder avgDisconnectTime(double aAvgDisconnectTime) {
                mAvgDisconnectTime = aAvgDisconnectTime;
                return this;
            }

            public Builder disconnectTimeLeft(double aDisconnectTimeLeft) {
                mDisconnectTimeLeft = aDisconnectTimeLeft;
                return this;
            }

            public Builder serverTime(double aServerTime) {
                mServerTime = aServerTime;
                return this;
            }

            /**
             * The builder can be reused; every create gives a new, independent reading of its
             * values at that moment.
             */
            public SyncOverlayData create() {
                return new SyncOverlayData(this);
            }
        }
    }
}
