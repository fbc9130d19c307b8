package com.lanravo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;

import org.junit.After;
import org.junit.Before;

import stubs.backend.GameServer;

/**
 * What the job tests share: the backend stand-in, the game's meta-data pointing at it, and the
 * example game that launches the SDK. Each test class runs in its own JVM (see the pom), since the
 * SDK keeps its state in static fields.
 */
public abstract class SdkTest {
    protected GameServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new GameServer();
        mServer.start();
        Host.installGameMetaData(Host.gameMetaData(mServer.getUrl()));
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Starts the example game, which calls Lanravo.launch, and runs until the given screen is in front. */
    protected <T extends Activity> T launchUntil(Class<T> screen) {
        Host.launch(ExampleGameActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return runUntilScreen(screen);
    }

    protected <T extends Activity> T runUntilScreen(Class<T> screen) {
        Host.runUntil(() -> screen.isInstance(Host.top()), 20000);
        return screen.cast(Host.top());
    }

    /** The fragment of that class in the activity in front, once it shows, else null. */
    protected <T extends Fragment> T runUntilFragment(Class<T> fragmentClass) {
        Host.runUntil(() -> findFragment(fragmentClass) != null, 20000);
        return findFragment(fragmentClass);
    }

    protected static <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        Activity top = Host.top();
        if (!(top instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment) && fragment.isAdded()) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }

    /** Runs the main looper and the backend until the condition holds. */
    protected static boolean runUntil(java.util.function.BooleanSupplier done) {
        return Host.runUntil(done, 20000);
    }
}
