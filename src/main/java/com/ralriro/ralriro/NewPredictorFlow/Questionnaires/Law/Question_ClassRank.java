/*
 * Builds a radio list from the model's ClassRankOptions and stores the chosen option in the
 * model's ClassRank. setOptions runs after the base view is created. It adds one GTRadioButton per
 * option, carrying that ListItem as its data, checks the saved choice by ID and then registers the
 * listener. onCheckedChanged reads the data back from the checked button.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.GuiElements.GTRadioButton;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.R;

public class Question_ClassRank  extends GTFullScreenItem implements RadioGroup.OnCheckedChangeListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setView(R.layout.question_class_rank, inflater);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setOptions();
        return view;
    }

    private void setOptions() {

        PredictorLawModel predictorLawModel = ((PredictorLawModel)getModel().get());
        RadioGroup radioGroupList = findItemById(R.id.classRankList);

        for (ListItem option : predictorLawModel.ClassRankOptions) {

            GTRadioButton radioButton = new GTRadioButton(getContext());
            radioGroupList.addView(radioButton);
            radioButton.setData(option);

            // A null ClassRank leaves every button unchecked; otherwise the option whose ID equals
            // the saved one is checked, after its button has joined the group.
            if (predictorLawModel.ClassRank != null && option.ID == predictorLawModel.ClassRank.ID)
                radioGroupList.check(radioButton.getId());

        }

        // Attached after the loop, so checking the saved option does not write it back to the
        // model.
        radioGroupList.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        GTRadioButton rdoClassRank = findItemById(radioGroup.getCheckedRadioButtonId());
        PredictorLawModel predictorLawModel = ((PredictorLawModel)getModel().get());
        predictorLawModel.ClassRank = (ListItem)rdoClassRank.getData();

    }
}
