/*
 * Question item that asks whether the applicant uses GMAT or GRE. It shows the choice stored in
 * the business-and-engineering model, writes each new choice back into that model, and reports it
 * as a boolean (true for GRE) to the action listener. BusinessEngineeringQuestionnaire uses that
 * report to hide whichever score question does not apply.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.GuiElements.GTRadioGroup;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.R;

public class Question_GMAT_GRE extends GTFullScreenItem implements RadioGroup.OnCheckedChangeListener {
    /**
     * Looked up from the inflated layout in setRadioGroup, so it is null until onCreateView has
     * run.
     */
    GTRadioGroup radioGroup;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.question_be_gmat_gre, inflater);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setRadioGroup();
        return view;
    }

    private void setRadioGroup(){
        // The cast requires the shared model to be a PredictorBusinessAndEngineeringModel.
        PredictorBusinessAndEngineeringModel model = (PredictorBusinessAndEngineeringModel) getModel().get();
        radioGroup = (GTRadioGroup) findItemById(R.id.GMAT_GRE_RadioGroup);
        radioGroup.setGravity(Gravity.LEFT);
        // The listener is registered before the initial check. A check that changes the selection
        // therefore goes through onCheckedChanged and reaches onAnswer.
        radioGroup.setOnCheckedChangeListener(this);
        // The stored flag picks the initial button: true checks rdoGRE and false checks rdoGMAT.
        radioGroup.check((model.GMAT_0_Or_GRE_1) ? R.id.rdoGRE : R.id.rdoGMAT);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        PredictorBusinessAndEngineeringModel model = (PredictorBusinessAndEngineeringModel) getModel().get();
        // Any id other than rdoGRE counts as GMAT, including the -1 that RadioGroup reports when
        // the selection is cleared.
        boolean isGre =  (checkedId == R.id.rdoGRE);
        model.GMAT_0_Or_GRE_1 = isGre;
        // The answer is not reported when no action listener is set or its get() returns null.
        if (onFullScreenItemAction != null && onFullScreenItemAction.get() != null)
            onFullScreenItemAction.get().onAnswer(this, isGre);

    }
}
