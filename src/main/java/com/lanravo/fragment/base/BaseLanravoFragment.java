package com.lanravo.fragment.base;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanravo.util.ViewUtils;

/**
 * Base of the SDK's support fragments, with static view lookups for subclasses and their inner
 * classes.
 */
public class BaseLanravoFragment extends Fragment {

    public static <T extends View> T byId(View aView, @IdRes int aId) {
        return ViewUtils.byId(aView, aId);
    }

    /**
     * Looks up the view and sets its click listener.
     */
    public static <T extends View> T byIdWithClick(View aView, @IdRes int aId, View.OnClickListener aListener) {
        T view = byId(aView, aId);
        view.setOnClickListener(aListener);
        return view;
    }
}
