package com.lanravo.util;

import android.os.Handler;
import android.os.HandlerThread;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One background thread for short jobs that must not run on the main or the bridge thread.
 */
@Singleton
public class ConcurrencyUtil {

    private static final String BACKGROUND_THREAD = "lanravo.backgroundThread";

    private Handler mBackgroundHandler;

    @Inject ConcurrencyUtil() {
    }

    /**
     * The thread is started on the first call and kept for the life of the process.
     */
    public synchronized Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread(BACKGROUND_THREAD);
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }
}
