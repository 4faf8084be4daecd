/*
 * Callbacks from a coach browser: a coach picked at a list position, and the start and end of a
 * search.
 */
package com.ralriro.ralriro.Listeners;

import com.ralriro.ralriro.Models.UserDataModel;

public interface gtCoachBrowserListener {

    void onCoachSelected(UserDataModel coach, int position);


    void onSearchStarted();

    void onSearchFinished();
}
