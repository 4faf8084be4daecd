/*
 * Edits the model's list of professional experience entries, showing one child fragment per entry.
 * layoutItems empties the container and adds a Question_Internship_Work_Item for each entry. Each
 * item gets its entry as its model and the whole list, so it can delete itself. The Add button
 * appends a fresh entry and rebuilds the whole container.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawProfessionalExperienceModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class Question_Internship_Work extends GTFullScreenItem {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setView(R.layout.question_internship_work, inflater);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        layoutItems();
        findItemById(R.id.btAdd).setOnClickListener(this);
        return  view;
    }

    private void layoutItems(){

        // Clearing first keeps the container at exactly one fragment per list entry each time this
        // runs, instead of stacking a second set on top of the first.
        GuiFunctions.clearViews((ViewGroup) findItemById(R.id.professionalExperienceContainer));
        PredictorLawModel predictorLawModel = ((PredictorLawModel)getModel().get());

        for (PredictorLawProfessionalExperienceModel professionalExperience : predictorLawModel.PredictorLawProfessionalExperienceSelections){
            Question_Internship_Work_Item f = new Question_Internship_Work_Item();
            f.setModel(professionalExperience);
            f.setParentList(predictorLawModel.PredictorLawProfessionalExperienceSelections);
            addFragment(R.id.professionalExperienceContainer, f);
        }

    }

    @Override
    public void onClick(View view) {

        PredictorLawProfessionalExperienceModel professionalExperience =  new PredictorLawProfessionalExperienceModel();
        PredictorLawModel predictorLawModel = ((PredictorLawModel)getModel().get());
        // A new empty entry goes to the end of the list, so after the rebuild it shows as the last
        // item.
        predictorLawModel.PredictorLawProfessionalExperienceSelections.add(professionalExperience);
        layoutItems();

    }
}
