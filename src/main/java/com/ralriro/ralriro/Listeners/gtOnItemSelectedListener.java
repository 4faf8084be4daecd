package com.ralriro.ralriro.Listeners;

public interface gtOnItemSelectedListener {

    /**
     * action is best passed as the view id of the button tied to the action.
     */
    void onItemSelected(Object item, int action);

    /*
    Receive the selected item from the container and the action associated with the item.
    If the action and item are already known to the container it is good practice to pass the view ID of the
    button associated with the action.
     */

}
