/*
 * Stand-in for swipe-reveal-layout's ViewBinderHelper (not served by any registry here): it keeps
 * each row's open or closed state by id, so a recycled SwipeRevealLayout shows the state of the
 * row it is bound to, and with setOpenOnlyOne(true) opening one row closes the others.
 */
package com.chauthai.swipereveallayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {

    private final Map<String, Boolean> mOpenStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> mLayouts = new HashMap<>();
    private boolean mOpenOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        mOpenOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout layout, final String id) {
        // A recycled layout no longer stands for the row it showed before.
        mLayouts.values().remove(layout);
        mLayouts.put(id, layout);
        layout.restoreState(Boolean.TRUE.equals(mOpenStates.get(id)));
        layout.setStateChangeListener(new SwipeRevealLayout.StateChangeListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout view, boolean opened) {
                mOpenStates.put(id, opened);
                if (opened && mOpenOnlyOne) {
                    closeOthers(id);
                }
            }
        });
    }

    private void closeOthers(String openId) {
        for (String id : new ArrayList<>(mOpenStates.keySet())) {
            if (!id.equals(openId)) {
                mOpenStates.put(id, false);
            }
        }
        for (Map.Entry<String, SwipeRevealLayout> entry : new ArrayList<>(mLayouts.entrySet())) {
            if (!entry.getKey().equals(openId)) {
                entry.getValue().close(true);
            }
        }
    }
}
