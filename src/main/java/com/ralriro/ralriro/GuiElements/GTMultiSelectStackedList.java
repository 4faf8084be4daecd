/*
 * A wrapping layout of toggle buttons, one per ListItem, stacked vertically in rows as each row
 * fills up. layoutContent rebuilds all views from the items list. Each toggle joins the current
 * horizontal row until that row measures at least as wide as this view; then the toggle moves into
 * a new centered row.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.List;

public class GTMultiSelectStackedList extends LinearLayout {
    GTList<ListItem> items = new GTList<ListItem>();
    public int itemMargin = GuiFunctions.getDP(4);
    int itemPadding = GuiFunctions.getDP(8);

    public GTMultiSelectStackedList(Context context) {
        super(context);
    }

    public GTMultiSelectStackedList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GTMultiSelectStackedList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only appends; the toggles are not rebuilt until layoutContent runs.
     */
    public void addItem(ListItem i) {
        items.add(i);
    }

    /**
     * Copies the given items into a fresh list and lays them out again.
     */
    public void setItems(List<ListItem> items) {
        this.items = new GTList<>();
        for (ListItem li: items) {
            addItem(li);
        }
        layoutContent();
    }

    /**
     * Returns the live list; changes to it show only after layoutContent.
     */
    public GTList<ListItem> getItems() {
        return items;
    }

    public void layoutContent() {
        GuiFunctions.clearViews(this);
        LinearLayout currentSubLayout = createSubLayout();
        for (ListItem li : items) {
            GTToggleButton tb = createToggle(li);
            currentSubLayout.addView(tb);
            currentSubLayout.invalidate();
            currentSubLayout.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Before this view is laid out, getWidth() is 0, so every toggle moves to a new row
            // and the first row stays empty.
            if (currentSubLayout.getMeasuredWidth() >= getWidth()) {
                currentSubLayout.removeView(tb);
                currentSubLayout = createSubLayout();
                currentSubLayout.addView(tb);
            }
        }
    }

    private GTToggleButton createToggle(ListItem li) {
        GTToggleButton button = new GTToggleButton((getContext()));
        button.setListItem(li);
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        button.setLayoutParams(p);
        // Clearing the minimum sizes lets each toggle shrink to its label plus padding.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        return button;
    }

    private LinearLayout createSubLayout() {
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(HORIZONTAL);
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        l.setLayoutParams(p);
        // Each new row is added below the earlier ones as it is created.
        addView(l);
        return l;
    }
}
