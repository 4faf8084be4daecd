/*
 * List adapter that shows fields of study as GSCheckBox rows. A row is checked when its model's
 * Value is in intChecked. The constructor copies the initial checked set and updateIntChecked
 * replaces it. Check changes from every row are forwarded to the one listener given at
 * construction.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralriro.ralriro.Listeners.gtOnItemChecked;
import com.ralriro.ralriro.Models.GSNew.FieldsOfStudyDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CheckBoxListViewAdapter extends ArrayAdapter<FieldsOfStudyDataModel>
{

    gtOnItemChecked mListener;

    /**
     * Every model in the list
     */
    List<FieldsOfStudyDataModel> models;

    /**
     * item id that have been checked
     */
    ArrayList<Integer> intChecked;

    public CheckBoxListViewAdapter(@NonNull Context context, int resource, @NonNull List<FieldsOfStudyDataModel> objects, Set<Integer> intChecked, gtOnItemChecked onItemChecked) {
        super(context, resource, objects);
        models = objects;
        // A copy, so later changes to the caller's set do not show here; a null set means nothing
        // is checked.
        this.intChecked = new ArrayList<>();

        if (intChecked != null) {
            this.intChecked.addAll(intChecked);
        }
        mListener = onItemChecked;
    }

    @NonNull
    @Override
    public GSCheckBox getView(int position, View convertView, ViewGroup parent) {
        Boolean checkValue = false;

        // Membership is tested on the model's Value, not on the list position.
        if (intChecked.contains(models.get(position).Value)) {
            checkValue = true;
        }

        GSCheckBox row;
        // A reused row keeps the listener attached when it was created, and that listener reads
        // mListener at call time, so only new rows need one.
        if (convertView != null && convertView instanceof  GSCheckBox) {
            row = (GSCheckBox) convertView;
        } else {
            row = new GSCheckBox(getContext());
            row.setOnCheckedListener(new gtOnItemChecked() {
                @Override
                public void onCheckChanged(int value, boolean checked) {
                    if (mListener != null) {
                        mListener.onCheckChanged(value, checked);
                    }
                }
            });
        }

        row.update(models.get(position), checkValue);
        return row;
    }


    public void updateIntChecked(ArrayList<Integer> checked) {
        // Keeps the caller's list itself, not a copy, and does not redraw; rows pick it up on
        // their next getView.
        this.intChecked = checked;
    }
}
