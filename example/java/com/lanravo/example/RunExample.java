package com.lanravo.example;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.backend.GameServer;

/**
 * The start: runs the example game under Robolectric against the backend stand-in, prints the SDK
 * screen that opened and saves a screenshot of it. The job is chosen with -Dexample.job (see the
 * README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {
    @Test
    public void run() throws Exception {
        String job = System.getProperty("example.job", "new");
        GameServer server = new GameServer();
        server.start();
        try {
            Host.installGameMetaData(Host.gameMetaData(server.getUrl()));
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Host.launch(ExampleGameActivity.class, launch);
            Host.runUntil(() -> Host.top() != null && Host.top().getClass().getName().startsWith("com.lanravo.activity"), 30000);
            Host.runUntil(() -> false, 3000);
            Activity top = Host.top();
            System.out.println("SDK screen: " + (top == null ? "none" : top.getClass().getSimpleName()));
            if (top instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                    System.out.println("  showing " + fragment.getClass().getSimpleName());
                }
            }
            if (top != null) {
                File png = Host.screenshot(top, new File("target/screenshots/" + job + ".png"));
                System.out.println("Screenshot: " + png.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }
}
