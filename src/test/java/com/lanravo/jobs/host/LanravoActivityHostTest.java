/*
 * Joins a match and waits until the game's surface exists, then reports a 1080x1920 size for it,
 * which makes the SDK show the game through a Presentation on a display named "lanravo". It then
 * finds the game's button inside that presentation and taps its centre by sending touch events to
 * the activity, not to the presentation. Seeing the example score arrive at the server proves the
 * tap was forwarded.
 */
package com.lanravo.jobs.host;

import android.app.Presentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanravo.Lanravo;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanravoActivityHostTest extends MatchPlay {
    @Test
    public void gameIsPresentedOnAVirtualDisplayAndTouchesReachIt() {
        joinMatch("101");
        runUntil(() -> Host.top() instanceof ExampleGameActivity && Lanravo.isMatchInProgress());
        ExampleGameActivity game = (ExampleGameActivity) Host.top();
        // The surface is added after the game starts, so the search is retried until it appears.
        runUntil(() -> findSurface(game.getWindow().getDecorView()) != null);
        SurfaceView surface = findSurface(game.getWindow().getDecorView());
        // Android sizes the window surface (Robolectric does not): the test plays that part.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // Arguments are format 0, width 1080 and height 1920; every registered callback
            // receives the same size.
            callback.surfaceChanged(surface.getHolder(), 0, 1080, 1920);
        }
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof Presentation);
        Presentation presentation = (Presentation) ShadowDialog.getLatestDialog();
        assertEquals("lanravo", presentation.getDisplay().getName());
        // The game's button is drawn through the presentation; the activity hands the tap on to it.
        Button finish = (Button) find(presentation.getWindow().getDecorView(), Button.class);
        int[] at = new int[2];
        // Screen coordinates are used because the button lives in the presentation's window while
        // the events go to the activity.
        finish.getLocationOnScreen(at);
        // For example, a button at (100, 200) that is 300 wide and 80 high is tapped at (250,
        // 240).
        tap(game, at[0] + finish.getWidth() / 2f, at[1] + finish.getHeight() / 2f);
        runUntil(() -> mServer.getLastScore() != null);
        assertEquals(ExampleGameActivity.EXAMPLE_SCORE, mServer.getLastScore());
    }

    private static SurfaceView findSurface(View root) {
        return (SurfaceView) find(root, SurfaceView.class);
    }

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first view
     * of the type, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(android.app.Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 10 ms apart with meta state 0, make a single tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
