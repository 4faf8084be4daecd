/*
 * Contract for an activity-level container: besides the shared container operations and click
 * handling, it places a fragment in a layout, optionally on the back stack, and sets its content
 * layout with optional model, back and hamburger flags.
 */
package com.ralriro.ralriro.Interfaces;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralriro.ralriro.Models.JsonSourceObject;

public interface IGTActivityContainer extends IGTContainer, View.OnClickListener {

    void ShowFragment(Fragment fragment, int layoutId, boolean addToBackStack);

    void setView(int layoutId);

    void setView(int layoutId, Object model);

    void setView(int layoutId, boolean showBackButton);

    void setView(int layoutId, boolean showBackButton, JsonSourceObject model);

    void setView(int layoutId, boolean showBackButton, JsonSourceObject model, boolean showHamburgerButton);
}
