package com.lanravo.fragment;

import com.lanravo.fragment.dialog.TrophyClaimedDialog;
import com.lanravo.fragment.dialog.TrophyTutorialDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.UserUtils;

import java.util.List;

/**
 * The signed-in user's trophies. A trophy whose prize is still to claim shows a gift; tapping it
 * shows the claimed trophy and its prize. The first time a gift is there, a tutorial points at it.
 */
public class TrophyHomeFragment extends GeneralTrophiesFragment implements TrophyTutorialListener, TrophyClaimListener {

    private static final String TROPHY_TUTORIAL_TAG = "TrophyTutorial";
    private static final String TROPHY_CLAIMED_TAG = "TrophyClaimed";

    private Trophy mFirstTrophy;

    public TrophyHomeFragment() {
    }

    @Override
    protected String getUserId() {
        User user = LanravoUserPreferences.instance(getContext()).getUser();
        return user != null ? user.getId() : null;
    }

    @Override
    protected boolean showsGifts() {
        return true;
    }

    @Override
    protected void onTrophiesShown(List<Trophy> aTrophies) {
        mFirstTrophy = aTrophies.isEmpty() ? null : aTrophies.get(0);
        if (mFirstTrophy != null && mFirstTrophy.getPrize() != null
                && !LanravoUserPreferences.instance(getContext()).hasSeenTrophies()
                && getFragmentManager().findFragmentByTag(TROPHY_TUTORIAL_TAG) == null) {
            TrophyTutorialDialog tutorial = TrophyTutorialDialog.newInstance();
            tutorial.setTargetFragment(this, 0);
            tutorial.show(getFragmentManager(), TROPHY_TUTORIAL_TAG);
        }
    }

    /**
     * The tutorial's button sits on the first trophy's gift.
     */
    @Override
    public void onTrophyTutorialClicked() {
        onGiftClicked(mFirstTrophy);
    }

    @Override
    protected void onGiftClicked(Trophy aTrophy) {
        TrophyClaimedDialog claimed = TrophyClaimedDialog.newInstance(aTrophy);
        claimed.setTargetFragment(this, 0);
        claimed.show(getFragmentManager(), TROPHY_CLAIMED_TAG);
    }

    /**
     * The prize is claimed on the JavaScript side, which TrophyClaimedDialog tells; the user's
     * balance and trophy case are fetched again to show it.
     */
    @Override
    public void onTrophyClaimClicked(Trophy aTrophy) {
        UserUtils.updateUser(getActivity());
        loadTrophies();
    }
}
