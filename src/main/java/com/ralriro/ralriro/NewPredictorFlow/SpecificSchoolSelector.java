/*
 * A dialog for choosing one school of a field through an autocomplete box. setFieldID must be
 * called before the view is created, because onCreateView requests the field's schools. On the UI
 * thread, the response's "Value" and "Label" pairs become ListItems for the autocomplete. Submit
 * closes the dialog with the chosen item; other clicks go to the base dialog.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.GuiElements.GTAutoCompleteTextView;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.PredictorWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecificSchoolSelector extends GTDialogFragment {

    GTAutoCompleteTextView acSchools;
    int fieldID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.specific_school_selector, inflater);
        acSchools = (GTAutoCompleteTextView)findItemById(R.id.acSchool);
        findItemById(R.id.btSubmit).setOnClickListener(this);
        findItemById(R.id.btClose).setOnClickListener(this);

        GetSchoolsForField();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setFieldID(int fieldId) {
        this.fieldID = fieldId;
    }

    private void GetSchoolsForField() {

        Task<JSONArray> schoolList = PredictorWrapper.GetSchoolsForField(fieldID);
        schoolList.continueWith(new Continuation<JSONArray, Void>() {
            @Override
            public Void then(Task<JSONArray> task) {
                // On an error or a null result, the autocomplete stays empty and no message is
                // shown.
                if(task.getError()==null && task.getResult()!=null) {
                    JSONArray list = task.getResult();
                    GTList<ListItem> items = new GTList<>();
                    JSONObject object;
                    for (int i = 0; i < list.length(); i++) {
                        object = list.optJSONObject(i);
                        // optInt gives 0 when "Value" is missing, so such an entry gets id 0.
                        items.add(new ListItem(object.optInt("Value"), object.optString("Label")));
                    }

                    acSchools.set(items);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btSubmit: {
                // Submit does nothing until an item has been chosen, so the dialog stays open.
                if(acSchools.selectedItem != null) {
                    close(acSchools.selectedItem);
                }
                break;
            }

            default: {
                // Every other id, btClose included, goes to the base dialog's click handling.
                super.onClick(v);
            }
        }
    }
}
