package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

/**
 * Toggle showing a list item's Name. It starts checked when the item's Extra is Boolean true, and
 * every toggle writes the new state back through setExtra, which notifies the item's listener.
 */
public class GTToggleButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener {

    ListItem listItem;

    public GTToggleButton(Context context) {
        super(context);
    }

    public void setListItem(ListItem item) {
        listItem = item;
        // Detached first so setChecked for the new item doesn't call setExtra on either item.
        setOnCheckedChangeListener(null);
        setText(item.Name);
        // ToggleButton shows textOn or textOff by state, so both are the name to keep the text
        // constant.
        setTextOn(item.Name);
        setTextOff(item.Name);
        setAllCaps(false);
        setChecked(Boolean.TRUE.equals(item.Extra));
        // Called here because the listener, which normally does it, is off during setChecked.
        setColors();
        // Set after the initial state so that state is not written back to the item
        setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setColors();
        if (listItem != null)
            listItem.setExtra(isChecked);
    }

    /**
     * Checked: blue with white text; unchecked: light gray with dark text.
     */
    void setColors() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(GuiFunctions.getDP(16));
        gd.setColor(getResources().getColor(isChecked() ? R.color.gtBlue : R.color.gtLightGray));
        setBackground(gd);
        setTextColor(isChecked() ? Color.WHITE : Color.DKGRAY);
    }
}
