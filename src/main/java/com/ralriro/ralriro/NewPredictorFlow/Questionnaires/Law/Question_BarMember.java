/*
 * Shows a yes/no question and keeps the law predictor model's BarMember flag in step with it.
 * onCreateView inflates the layout and checks the radio button that matches the current flag, and
 * only then attaches itself as the group's listener. onCheckedChanged then writes each later
 * choice back to the same model object that getModel returns.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.R;

public class Question_BarMember extends GTFullScreenItem implements RadioGroup.OnCheckedChangeListener {

    RadioGroup answerSet;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setView(R.layout.question_bar_member, inflater);
        answerSet = findItemById(R.id.answerSet);
        PredictorLawModel predictorLawModel = ((PredictorLawModel)getModel().get());

        RadioButton rdoNo = (RadioButton) findItemById(R.id.rdoNo);
        // Both buttons are set from the saved flag before the listener is attached, so this
        // restore does not call onCheckedChanged.
        rdoNo.setChecked(!predictorLawModel.BarMember);

        RadioButton rdoYes = (RadioButton) findItemById(R.id.rdoYes);
        rdoYes.setChecked(predictorLawModel.BarMember);


        View fullScreenContainer = super.onCreateView(inflater, container, savedInstanceState);

        answerSet.setOnCheckedChangeListener(this);

        return fullScreenContainer;

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        PredictorLawModel predictorLawModel = ((PredictorLawModel)getModel().get());
        // Reads the checked id from the group rather than using i; an id that matches neither
        // button leaves the flag unchanged.
        switch(radioGroup.getCheckedRadioButtonId()){
            case R.id.rdoYes:
                predictorLawModel.BarMember = true;
                break;
            case R.id.rdoNo:
                predictorLawModel.BarMember = false;
                break;
        }
    }
}
