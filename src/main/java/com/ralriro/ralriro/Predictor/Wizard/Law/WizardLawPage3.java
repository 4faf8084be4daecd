/*
 * A wizard page that loads the third law layout and binds three repeatable containers to the
 * page's law model. They hold volunteer entries with a description, awards given as a single
 * description, and professional experience with a year count and a description. Only the last
 * container gets an item label; the other two pass null.
 */
package com.ralriro.ralriro.Predictor.Wizard.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTDynamicUIContainer;
import com.ralriro.ralriro.Models.DynamicUIModel;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.R;

public class WizardLawPage3 extends GTPageFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_law_page_3,inflater,true);

        // As on the other law pages, the model must be a PredictorLawModel, and the year field
        // passes 1 and 120 as its two floats, the same pair used for assistantship years on page
        // two.
        PredictorLawModel predictorLawModel = (PredictorLawModel)getModel().get();
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawVolunteerSelections)).setData(predictorLawModel,null, new DynamicUIModel("Volunteer.Name", "[Volunteer]", "PredictorLawVolunteer", true, true),
                new DynamicUIModel("Description","[Description]"));
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawUnrelatedAwards)).setData(predictorLawModel,null, new DynamicUIModel("Description","[Award]",true));
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawProfessionalExperienceSelections)).setData(predictorLawModel,"[LawOtherProfessionalExperienceItemLabel]",
                new DynamicUIModel("NumberOfYears","[NumberOfYears]", GTEnumerators.componentType.NUMBER_FIELD,1f,120f,true), new DynamicUIModel("Description","[As]",true));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
