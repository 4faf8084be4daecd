package com.ralriro.ralriro.GuiElements;

import android.app.Activity;

import com.ralriro.ralriro.Base.GTViewHolder;
import com.ralriro.ralriro.R;

/**
 * The "load more" row of a recycler list: a small spinning progress bar with no model.
 */
public class GTViewHolderProgressBar extends GTViewHolder {

    /**
     * Only the layout is given; this row binds no model.
     */
    public GTViewHolderProgressBar(Activity activity) {
        super(R.layout.view_holder_progress_bar, activity);
    }
}
