package com.lanravo.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Service used to detect when the user removes the game's task, e.g. by swiping it away
public class LanravoTerminateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AbortObserver abortObserver = AbortObserver.getInstance();
        abortObserver.onTerminate();
    }
}
