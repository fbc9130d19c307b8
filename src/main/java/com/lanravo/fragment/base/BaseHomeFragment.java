package com.lanravo.fragment.base;

import android.support.v4.app.Fragment;

import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;

/**
 * A screen pushed into the home activity's contents container. Subclasses name their screen
 * through getTitle, which is given to the activity on resume.
 */
public class BaseHomeFragment extends BaseLanravoFragment {

    @Override
    public void onResume() {
        super.onResume();
        // A screen without a title leaves the activity's title as it is.
        if (getTitle() != null) {
            getActivity().setTitle(getTitle());
        }
    }

    public String getTitle() {
        return null;
    }

    /**
     * Shows the app-wide progress modal; only one is on screen at a time.
     */
    protected void showProgressModal() {
        ProgressModalDialog.show(getFragmentManager());
    }

    protected void hideProgressModal() {
        ProgressModalDialog.dismiss(getFragmentManager());
    }

    /**
     * Pushes aFragment onto the hosting activity's back stack.
     */
    public void navigateTo(Fragment aFragment) {
        ((LanravoInternalActivity) getActivity()).navigateTo(aFragment);
    }
}
