package com.lanravo.trophies;

/**
 * Told when the user taps the button of TrophyTutorialDialog.
 */
public interface TrophyTutorialListener {
    void onTrophyTutorialClicked();
}
