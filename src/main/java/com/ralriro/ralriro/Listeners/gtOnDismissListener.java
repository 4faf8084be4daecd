package com.ralriro.ralriro.Listeners;

/*
    The gtOnDismissListener Interface provides a way for a dialog creator to define a function that
    will execute when the dialog is dismissed.
 */

public interface gtOnDismissListener {

    /**
     * Runs after the dialog has been dismissed.
     */
    void onDismiss();
}
