/*
 * Builds the additional-information wizard page from the shared predictor model. It shows one
 * section only when the campaign flag and the citizenship flag allow it. It binds a dynamic list
 * of recommenders to the model. It shows an email section only when the current user has neither
 * an id nor an email address. Each of these choices is made while the view is created.
 */
package com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTDynamicUIContainer;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.DynamicUIModel;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class WizardAdditionalInfo extends GTPageFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_additional_information_page, inflater, true);
        PredictorBusinessAndEngineeringModel pbm = (PredictorBusinessAndEngineeringModel) getModel().get();
        // The flag counts as not from the campaign only when it is explicitly false; a null flag
        // is treated like true, as on the other wizard pages.
        boolean notFromCampaign = pbm.isFromEducationDynamicsCampaign != null && !pbm.isFromEducationDynamicsCampaign;

        // Example: a null flag plus an extra-data model with IsUnitedStatesCitizen true gives
        // VISIBLE. A false flag gives GONE whatever the citizenship. A missing extra-data model
        // also gives GONE.
        findItemById(R.id.EdDySection).setVisibility(!notFromCampaign && pbm.PredictorExtraDataEducationDynamicsModel != null && pbm.PredictorExtraDataEducationDynamicsModel.IsUnitedStatesCitizen ? View.VISIBLE : View.GONE);

        GTDynamicUIContainer listRecommenders = (GTDynamicUIContainer) findItemById(R.id.Recommenders);
        DynamicUIModel addItemButtonTextModel = new DynamicUIModel("RecommenderSelection.Name", "[Recommender]", "RecommendersForUser", true);
        DynamicUIModel userInputModel = new DynamicUIModel("Description", "[Name]");
        listRecommenders.setData(getModel().get(), null, addItemButtonTextModel, userInputModel);

        // The email is asked for only when there is no user id and the stored email address is
        // null or empty.
        findItemById(R.id.emailSection).setVisibility(
                !CurrentUserManager.getInstance().hasUserId() && GuiFunctions.IsNullOrEmptyString(CurrentUserManager.getInstance().getEmailAddress())
                        ? View.VISIBLE : View.GONE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
