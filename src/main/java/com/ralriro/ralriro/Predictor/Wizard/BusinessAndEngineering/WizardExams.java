/*
 * Builds the exams page and shows the English proficiency field unless the model's campaign flag
 * is explicitly false.
 */
package com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.R;

public class WizardExams extends GTPageFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_exams_page, inflater, true);
        PredictorBusinessAndEngineeringModel pbm = (PredictorBusinessAndEngineeringModel) getModel().get();
        // Only Boolean.FALSE hides the field; a null flag counts as from the campaign.
        boolean isFromCampaign = pbm.isFromEducationDynamicsCampaign == null || pbm.isFromEducationDynamicsCampaign;


        findItemById(R.id.PredictorExtraDataEducationDynamicsModel_EnglishProficiency_Name).setVisibility(isFromCampaign ? View.VISIBLE : View.GONE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
