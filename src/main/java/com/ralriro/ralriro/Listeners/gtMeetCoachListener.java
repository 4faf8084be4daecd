package com.ralriro.ralriro.Listeners;

import com.ralriro.ralriro.Models.UserDataModel;

/**
 * Interface to implement when someone clicks meet coach button
 */

public interface gtMeetCoachListener {

    /**
     * Receives the coach whose meet button was clicked.
     */
    void onMeetCoach(UserDataModel coach);
}
