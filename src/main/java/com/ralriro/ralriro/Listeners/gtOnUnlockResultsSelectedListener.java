package com.ralriro.ralriro.Listeners;

public interface gtOnUnlockResultsSelectedListener {

    /**
     * Used to let the calling class know that the unlock results button was selected
     */
    void onUnlockResultsClicked();
}
