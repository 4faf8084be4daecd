/*
 * Shows a sortable multi-select over the model's personal statement selections, prompted by the
 * PersonalStatementQuestion label.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.GuiElements.GTSortableMultiSelect;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;

public class Question_PersonalStatement extends GTFullScreenItem {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setView(R.layout.question_personal_statement, inflater);

        GTSortableMultiSelect personalStatement = findItemById(R.id.personalStatement);
        // The list is read by name through getValue and cast to a raw ArrayList, so its element
        // type is not checked here; the two remaining strings are passed to setLayout unchanged.
        personalStatement.setLayout((ArrayList)getModel().get().getValue("PredictorLawPersonalStatementSelection"),
                GuiFunctions.GetLabel("PersonalStatementQuestion"),
                "IsSelected",
                "PredictorLawPersonalStatement.Name");

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
