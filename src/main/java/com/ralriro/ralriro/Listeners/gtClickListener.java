package com.ralriro.ralriro.Listeners;

import android.view.View;

/* This interface is used to expose the private OnClickListener for any class.

  */

public interface gtClickListener {

    /**
     * Returns the listener so other classes can attach it to their views.
     */
    View.OnClickListener getOnClickListener();

}
