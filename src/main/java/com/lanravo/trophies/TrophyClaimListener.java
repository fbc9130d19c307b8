package com.lanravo.trophies;

import com.lanravo.model.Trophy;

/**
 * Told when the user closes TrophyClaimedDialog, by OK or Back, for the trophy it showed.
 */
public interface TrophyClaimListener {
    void onTrophyClaimClicked(Trophy aTrophy);
}
