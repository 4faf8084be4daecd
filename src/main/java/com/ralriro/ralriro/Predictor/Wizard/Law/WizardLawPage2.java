/*
 * A wizard page that loads the second law layout and binds five repeatable input containers to the
 * law model held by the page. Each setData call passes the same model, an item label string or
 * null, and one DynamicUIModel per input. The number inputs carry a pair of floats after
 * NUMBER_FIELD: 1 and 120 for years, and 1 and 100 for the count of honors.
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

public class WizardLawPage2 extends GTPageFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_law_page_2,inflater,true);

        // The cast requires getModel().get() to hold a PredictorLawModel; any other type throws
        // ClassCastException before any container is bound. All binding happens before
        // super.onCreateView, so the containers are filled by the time the view is returned.
        PredictorLawModel predictorLawModel = (PredictorLawModel)getModel().get();
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawResearchTeachingAssistantSelections)).setData(predictorLawModel,"[LawTA/RAItemLabel]",
                new DynamicUIModel("IsResearchAssistant","[TypeOfAssistancy]", GTEnumerators.componentType.RADIO_FIELD,"[ResearchAssistancy]","[TeachingAssistancy]"),
                new DynamicUIModel("NumberOfYears","[NumberOfYears]", GTEnumerators.componentType.NUMBER_FIELD,1f,120f,true));
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawPublicationSelections)).setData(predictorLawModel,null,new DynamicUIModel("Publication.Name","[Publication]", "PredictorLawPublication",true,true));
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawPositionsInJournalSelections)).setData(predictorLawModel,null,new DynamicUIModel("PositionInJournal.Name","[PositionInLawSchoolJournal]", "PredictorLawPositionsInJournal",false,true));
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawOtherAcademicExperienceSelections)).setData(predictorLawModel, null, new DynamicUIModel("Description", "[AcademicExperience]", true));
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawHonorSelections)).setData(predictorLawModel,"[LawHonorsDuringStudiesItemLabel]",
                new DynamicUIModel("Honor.Name","[Honor]", "PredictorLawHonor",false,true),
                new DynamicUIModel("Description","[Description]"),
                new DynamicUIModel("NumberOfWinnings","[HowMany]", GTEnumerators.componentType.NUMBER_FIELD,1f,100f,true));

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
