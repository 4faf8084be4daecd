/*
 * Contract for a fragment-level container: on top of the shared container operations, it shows a
 * child fragment in a layout, optionally on the back stack with enter and exit animations, and
 * inflates its view.
 */
package com.ralriro.ralriro.Interfaces;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public interface IGTFragmentContainer extends IGTContainer, View.OnClickListener {

    void showFragment(Fragment fragment, int layoutId);

    void showFragment(Fragment fragment, int layoutId, boolean addToBackStack, int enterAnimation, int exitAnimation);

    void setView(int layoutId, LayoutInflater inflater);
    void setView(int layoutId, LayoutInflater inflater, boolean showBackButton);
}
