package com.ralriro.ralriro.Listeners;

/*
    The gtDialogResultListener interface is used to notify the host activity or fragment when
    the user makes a dialog choice.
*/
public interface gtDialogResultListener {
    /**
     * The result type depends on the dialog, so the receiver must cast it.
     */
    void onResult( Object result);
}
