package com.ralriro.ralriro.NewPredictorFlow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.GuiElements.GTCategoryButton;
import com.ralriro.ralriro.Models.FieldOfStudyModel;

/**
 * Grid adapter showing each field of study as a GTCategoryButton; a tap on a button goes to the
 * click listener with the button as the view, and the button's getModel gives the field.
 */
public class FieldsListAdapter extends BaseAdapter {

    /**
     * Never null, because setItems swaps a null list for an empty one. So getCount and getItem can
     * read it directly.
     */
    GTList<FieldOfStudyModel> items = new GTList<>();
    /**
     * getView reads this only when it binds a button. A listener set later reaches only buttons
     * bound after that, such as after the next setItems.
     */
    View.OnClickListener onClickListener;

    /**
     * Replaces the shown fields and redraws the grid.
     */
    public void setItems(GTList<FieldOfStudyModel> items) {
        this.items = items != null ? items : new GTList<>();
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after setItems the same id can belong to another field.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled buttons are rebound to the field at this position
        GTCategoryButton button = convertView instanceof GTCategoryButton ? (GTCategoryButton) convertView : new GTCategoryButton(parent.getContext());
        button.setModel(items.get(position));
        button.setOnClickListener(onClickListener);
        return button;
    }
}
