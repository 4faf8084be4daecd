/*
 * Collects the coach's summary, match description and languages on the shared coach model from
 * CoachFlowActivity. When the view is built, the languages field is filled from that model. On
 * Next, the fields are copied into the model, the language text is turned into LanguageModel
 * items, and everything is saved through CoachWrapper; the flow moves to the next step only after
 * that succeeds.
 */
package com.ralriro.ralriro.FlowCoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTMultiAutoCompleteTextView;
import com.ralriro.ralriro.Models.LanguageModel;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.CoachWrapper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Coach step describing who the coach fits: summary, match description and languages (comma
 * separated); Next saves them and moves on.
 */
public class FitToApplicants extends GTPageFragment {

    UserDataModel coachModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.coach_fit_to_applicants, inflater);
        setModel(((CoachFlowActivity) getActivity()).coachObject);
        coachModel = (UserDataModel) getModel().get();

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The field shows the model's languages as text, and saveData later splits this text on
        // commas to rebuild the list.
        GTMultiAutoCompleteTextView languages = findItemById(R.id.txtLanguages);
        languages.dismissDropDown();
        languages.setText(coachModel.getLanguages());

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNext:
                saveData();
                break;
        }
    }

    private void saveData() {
        // The model is changed before the request, so it keeps these values even if the save
        // fails.
        coachModel.Summary = (String) getValueFromView("Summary");
        coachModel.MatchDescription = (String) getValueFromView("MatchDescription");

        // The language list is rebuilt from scratch on each save. For example, "English, ,
        // French," gives English and French: blanks are dropped, and a repeated name is kept
        // twice.
        coachModel.Languages = new ArrayList<>();
        for (String name : ((String) getValueFromView("txtLanguages")).split(",")) {
            if (name.trim().length() > 0) {
                LanguageModel language = new LanguageModel();
                language.Name = name.trim();
                coachModel.Languages.add(language);
            }
        }

        // Moves on only when the request succeeds
        CoachWrapper.saveFitForm(coachModel, getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                ((CoachFlowActivity) getActivity()).Next();
                return null;
            }
        });
    }
}
