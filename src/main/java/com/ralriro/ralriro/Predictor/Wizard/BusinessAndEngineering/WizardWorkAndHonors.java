/*
 * Builds the work-and-honors page and shows the funding status field only when the campaign flag
 * is null or true and the extra-data model marks the user as a United States citizen.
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

public class WizardWorkAndHonors extends GTPageFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_work_and_honors_page, inflater, true);
        PredictorBusinessAndEngineeringModel pbm = (PredictorBusinessAndEngineeringModel) getModel().get();
        // Both conditions must hold. Example: a null flag with no extra-data model gives GONE, and
        // a true flag with IsUnitedStatesCitizen true gives VISIBLE.
        findItemById(R.id.PredictorExtraDataEducationDynamicsModel_FundingStatus_Name).setVisibility((pbm.isFromEducationDynamicsCampaign == null || pbm.isFromEducationDynamicsCampaign) &&
                (pbm.PredictorExtraDataEducationDynamicsModel != null && pbm.PredictorExtraDataEducationDynamicsModel.IsUnitedStatesCitizen) ? View.VISIBLE : View.GONE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
