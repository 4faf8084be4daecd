package com.ralriro.ralriro.Listeners;

/*
    The gtDialogAnswerListener interface is used to notify the host activity or fragment when
    the user makes a dialog choice.
*/
public interface gtDialogAnswerListener {
    /**
     * Called when the user picks the positive button.
     */
    void onPositiveAnswer();
    void onNegativeAnswer();
}
