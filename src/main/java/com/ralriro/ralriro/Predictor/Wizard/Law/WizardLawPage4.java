/*
 * A wizard page that loads the fourth law layout, binds recommender entries to the law model,
 * fills a sortable multi-select with personal statement choices and decides whether an email
 * section is shown. The multi-select reads its items from the model value
 * PredictorLawPersonalStatementSelection, cast to a raw ArrayList. It is also given a question
 * label plus the IsSelected and PredictorLawPersonalStatement.Name strings.
 */
package com.ralriro.ralriro.Predictor.Wizard.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTDynamicUIContainer;
import com.ralriro.ralriro.GuiElements.GTSortableMultiSelect;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.DynamicUIModel;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;

public class WizardLawPage4 extends GTPageFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_law_page_4,inflater,true);

        PredictorLawModel predictorLawModel = (PredictorLawModel)getModel().get();
        ((GTDynamicUIContainer)findItemById(R.id.PredictorLawRecommendersSelections)).setData(predictorLawModel,"[LawRecommendersItemLabel]",
                new DynamicUIModel("Recommender.Name","[Recommender]", "PredictorLawRecommenders",true,true),
                new DynamicUIModel("Description","[Name]"),
                new DynamicUIModel("LetterQuality","[PredictorLawRecommendationLetterStrength]", GTEnumerators.componentType.NUMBER_FIELD,1f,10f,true));

        ((GTSortableMultiSelect)findItemById(R.id.personalStatement)).setLayout((ArrayList)getModel().get().getValue("PredictorLawPersonalStatementSelection"),
                GuiFunctions.GetLabel("PersonalStatementQuestion"),"IsSelected", "PredictorLawPersonalStatement.Name");

        // The email section is hidden when the current user has an id or already has a non-empty
        // email address, and shown only when both are missing; a user with no id but a stored
        // email does not see it.
        findItemById(R.id.emailSection).setVisibility(CurrentUserManager.getInstance().hasUserId() || !(GuiFunctions.IsNullOrEmptyString(CurrentUserManager.getInstance().getEmailAddress()))
                ? View.GONE : View.VISIBLE);
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
