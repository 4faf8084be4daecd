/*
 * Row view that inflates a checkbox layout and shows one field-of-study model, with its Label as
 * text and a given checked state. The check listener reports the Value of whichever model update
 * set last, so a reused row reports its current model.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Listeners.gtOnItemChecked;
import com.ralriro.ralriro.Models.GSNew.FieldsOfStudyDataModel;
import com.ralriro.ralriro.R;

public class GSCheckBox extends LinearLayout {


    final CheckBox mCheckBox;

    FieldsOfStudyDataModel mModel;

    public GSCheckBox(Context context) {
        super(context);
        inflate(context, R.layout.gs_checkbox, this);
        mCheckBox = (CheckBox) findViewById(R.id.gs_checkbox_checkbox);
    }


    public void update(FieldsOfStudyDataModel model, Boolean checked) {
        mModel = model;
        mCheckBox.setText(mModel.Label);
        // setChecked fires the attached listener when the state changes, so rebinding a recycled
        // row reports the new model's state.
        mCheckBox.setChecked(checked);
    }

    public void setOnCheckedListener(gtOnItemChecked listener) {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads mModel at call time rather than capturing it, which keeps recycled rows
                // correct.
                listener.onCheckChanged(mModel.Value, mCheckBox.isChecked());
            }
        });
    }
}
