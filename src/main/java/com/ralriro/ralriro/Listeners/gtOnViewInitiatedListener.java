package com.ralriro.ralriro.Listeners;

public interface gtOnViewInitiatedListener {
    /* This is used to notify the host that the view has been initiated and
        setup
     */

    void viewInitiated();
}
