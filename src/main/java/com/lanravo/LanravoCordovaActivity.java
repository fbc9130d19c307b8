/*
 * Redirects content-view installation so that, unless mPassThrough is set, a view is first
 * attached normally and then, on a later pass of the main loop, detached from its parent and
 * handed to setContentViewDelegate. Every setContentView overload funnels into the single-View
 * form, and findViewById falls back to searching that detached view. The two Internal methods call
 * the superclass directly, so they bypass this redirection.
 */
package com.lanravo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.LanravoBaseCordovaActivity;

public class LanravoCordovaActivity extends LanravoBaseCordovaActivity {

    public static final String MATCH_DATA_INTENT_EXTRA = "com.lanravo.sdk.MATCH_DATA";
    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
    public static final String RECORD_REPLAY_INTENT_EXTRA = "com.lanravo.sdk.RECORD_REPLAY";

    private View mContentView;

    @Override
    public void onCreate(Bundle savedInstance) {
        // Both preference singletons are set up with the application context before
        // super.onCreate, so later calls to instance() without a context, as in LanravoPlayer,
        // find them ready.
        LanravoPreferences.instance(getApplicationContext());
        LanravoUserPreferences.instance(getApplicationContext());
        super.onCreate(savedInstance);
    }

    private void postSetContentView() {
        if (!mPassThrough) {
            ((ViewGroup)mContentView.getParent()).removeView(mContentView);
            setContentViewDelegate(mContentView);
        }
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Once the content view has left the window hierarchy, the superclass no longer finds its
        // children, so the lookup falls back to searching that view directly.
        if(!mPassThrough && v == null) {
            v = mContentView.findViewById(id);
        }
        return v;
    }

    @Override
    public void setContentView(View _view) {
        if (mPassThrough) {
            super.setContentView(_view);
            return;
        }

        // override full screen canvas
        mContentView = _view;
        super.setContentView(_view);
        mContentView.invalidate();

        // The Handler binds to the calling thread's looper, and a zero delay still defers the move
        // until the current message has finished and the view is attached.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postSetContentView();
            }
        }, 0);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mPassThrough) {
            super.setContentView(view, params);
            return;
        }
        // The layout params are dropped on this path.
        setContentView(view);
    }

    @Override
    public void setContentView(int resId) {
        if (mPassThrough) {
            super.setContentView(resId);
            return;
        }
        // A null root leaves the inflated view unattached, so it can be passed on.
        View v = getLayoutInflater().inflate(resId, null);
        setContentView(v);
    }

    @Override
    public View findViewByIdInternal(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }

}
