/*
 * Lays out a horizontal row of equal-width ProgressIndicator views, one per stage, and marks at
 * most one of them as selected at a time.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Utils.GuiFunctions;

public class ProgressIndicatorBar extends LinearLayout {

    ProgressIndicator[] progressIndicators = null;

    public ProgressIndicatorBar(Context context) {
        super(context);
    }

    public ProgressIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressIndicatorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getNumberOfStages()
    {
        // Throws until setNumberOfStages has created the array.
        return progressIndicators.length;
    }

    public void setNumberOfStages(int value, boolean forceRefresh)
    {
        // Needs layout params to be set already, as they are when the view is inflated from a
        // layout.
        getLayoutParams().height = GuiFunctions.getDP(24);
        setOrientation(HORIZONTAL);
        progressIndicators = new ProgressIndicator[value];
        // Replaces any earlier indicators, so calling this again rebuilds the whole row.
        removeAllViewsInLayout();
        for (int i = 0; i < value; i++)
        {
            progressIndicators[i] = new ProgressIndicator(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            progressIndicators[i].setLayoutParams(params);
            addView(progressIndicators[i]);
            // Labels start at 0, so three stages show 0, 1 and 2.
            progressIndicators[i].setText(Integer.toString(i));
        }
    }

    public void selectItem(int index){
        if (progressIndicators != null) {
            for (int i = 0; i < progressIndicators.length; i++) {
                // An index outside the range deselects every indicator; only indicators whose
                // state changes run their animation.
                progressIndicators[i].setSelected(i == index);
            }
        }
    }
}
