/*
 * A vertical list of reorderable entries: a title label followed by one GTSortableMultiSelectItem
 * per JsonSourceObject. setLayout rebuilds the views and keeps the given list itself as itemList.
 * swapModelItems moves an object within that list without touching the views.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Models.JsonSourceObject;

import java.util.ArrayList;

public class GTSortableMultiSelect extends LinearLayout {
    ArrayList<JsonSourceObject> itemList = new ArrayList<>();

    public GTSortableMultiSelect(Context context) {
        super(context);
    }

    public GTSortableMultiSelect(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GTSortableMultiSelect(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayout(ArrayList<JsonSourceObject> items, String labelText, String flagKey, String labelKey) {
        // The list is stored by reference, so later swaps also change the caller's list.
        this.itemList = items;
        removeAllViews();
        this.setOrientation(VERTICAL);
        TextView label = new TextView(getContext());
        label.setText(labelText);
        addView(label);
        for (JsonSourceObject o : items) {
            GTSortableMultiSelectItem msItem = new GTSortableMultiSelectItem(getContext());
            msItem.setModel(o, flagKey, labelKey);
            // addView gives the child layout params if it had none, so reading them right after is
            // valid.
            addView(msItem);
            ((LayoutParams) msItem.getLayoutParams()).weight = 1.0f;
        }
    }

    /**
     * Removes the object, then reinserts it; a position past the end appends. With [A, B, C],
     * moving A to 5 gives [B, C, A] and moving C to 0 gives [C, A, B]. A negative position throws
     * IndexOutOfBoundsException after the removal.
     */
    public void swapModelItems(JsonSourceObject sourceObj, int newPosition) {
        itemList.remove(sourceObj);
        if (newPosition > itemList.size()) {
            itemList.add(sourceObj);
        } else {
            itemList.add(newPosition, sourceObj);
        }
    }
}
