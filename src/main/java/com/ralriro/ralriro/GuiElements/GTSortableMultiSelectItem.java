package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Utils.GuiFunctions;

/**
 * One row of a GTSortableMultiSelect: a check box bound to the model's flag, the model's label,
 * and up and down buttons that move the row and its model through the parent's swapModelItems.
 */
public class GTSortableMultiSelectItem extends LinearLayout implements View.OnClickListener {

    JsonSourceObject model;
    CheckBox checkBox;
    TextView label;
    Button btUp, btDown;

    public GTSortableMultiSelectItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        checkBox = new CheckBox(context);
        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        btUp = createButton("\u25B2");
        btDown = createButton("\u25BC");

        addView(checkBox);
        addView(label);
        addView(btUp);
        addView(btDown);
    }

    private Button createButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        // Both minimums are cleared so the fixed 44dp width isn't widened by the button's default
        // minimum.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setLayoutParams(new LayoutParams(GuiFunctions.getDP(44), LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(this);
        return button;
    }

    /**
     * flagKey names the boolean the check box edits; labelKey is the path of the text shown,
     * e.g. "PredictorLawPersonalStatement.Name".
     */
    public void setModel(final JsonSourceObject model, final String flagKey, String labelKey) {
        this.model = model;
        Object text = model.getValue(labelKey);
        label.setText(text != null ? text.toString() : "");
        // Detached before setChecked so loading a model doesn't write its flag back, or into the
        // row's previous model.
        checkBox.setOnCheckedChangeListener(null);
        // Only Boolean true checks the box; null or anything else leaves it unchecked.
        checkBox.setChecked(Boolean.TRUE.equals(model.getValue(flagKey)));
        checkBox.setOnCheckedChangeListener((button, checked) -> model.setValue(flagKey, checked));
    }

    /**
     * The parent's first child is its label, so a row's model index is its child index minus one.
     */
    @Override
    public void onClick(View v) {
        if (!(getParent() instanceof GTSortableMultiSelect))
            return;
        GTSortableMultiSelect parent = (GTSortableMultiSelect) getParent();
        // e.g. label plus three rows is 4 children: the first row is index 0, and Up there gives
        // -1 and is refused; Down from index 2 gives 3, not below 3, and is refused.
        int index = parent.indexOfChild(this) - 1;
        int newIndex = v == btUp ? index - 1 : index + 1;
        if (newIndex < 0 || newIndex >= parent.getChildCount() - 1)
            return;

        // The model list is swapped first, then the view goes to newIndex + 1, past the label, to
        // match.
        parent.swapModelItems(model, newIndex);
        parent.removeView(this);
        parent.addView(this, newIndex + 1);
    }
}
