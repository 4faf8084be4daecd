package com.ralriro.ralriro.Interfaces;

/* This interface is used by fragments to allow the activity to notify them when the back
button is pressed.
If a fragment is implementing the interface should return true if no other action needs
to take place.
 */

public interface IBackButtonAction {

    /**
     * Return true when the fragment has handled the press and no other action needs to take place.
     */
    boolean backButtonAction();

}
