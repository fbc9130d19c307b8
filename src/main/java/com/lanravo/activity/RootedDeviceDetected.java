package com.lanravo.activity;

import android.os.Bundle;

import com.lanravo.R;

/**
 * Shown by Lanravo.launch instead of the SDK's screens when the device is blocked. It only tells
 * the user that the device is not supported; back returns to the game.
 */
public class RootedDeviceDetected extends LanravoInternalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooted_device_detected);
    }
}
