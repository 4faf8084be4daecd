/*
 * Shows two checkboxes built in code, one for volunteering and one for club membership or hobby,
 * and maps them onto the law predictor model. Their checked states come from the model:
 * volunteering is checked when PredictorLawVolunteerSelections is non-empty, and club/hobby when
 * ClubHobbyActivityYears is above zero. onCheckedChanged writes the reverse. The volunteer box
 * sets that list to one entry or none, and the club box sets the years to 5 or 0.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralriro.ralriro.GuiElements.GTCheckBox;
import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawVolunteerModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class Question_OtherActivities extends GTFullScreenItem implements CompoundButton.OnCheckedChangeListener {

    GTCheckBox chkVolunteer, chkClubMemberOrHobby;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setView(R.layout.question_other_activities, inflater);
        setAnswersContainer();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setAnswersContainer() {

        final PredictorLawModel predictorLawModel = (PredictorLawModel) getModel().get();
        LinearLayout answersContainer = findItemById(R.id.answersContainer);

        chkVolunteer = new GTCheckBox(getContext());
        chkClubMemberOrHobby = new GTCheckBox(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the first checkbox gets this 16 dp bottom margin, which spaces it from the second.
        params.bottomMargin = GuiFunctions.getDP(16);
        chkVolunteer.setLayoutParams(params);

        answersContainer.addView(chkVolunteer);
        answersContainer.addView(chkClubMemberOrHobby);

        chkVolunteer.setText(GuiFunctions.GetLabel("VolunteerOption"));
        chkClubMemberOrHobby.setText(GuiFunctions.GetLabel("ClubMemberOrHobbyOption"));

        // Checked state is restored on a 1 ms delayed post rather than directly, so it runs after
        // the current setup pass completes. The listeners are attached after the restore, so it
        // does not write the saved answers over.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A saved volunteer list of any length shows as one checked box.
                chkVolunteer.setChecked(predictorLawModel.PredictorLawVolunteerSelections.size() > 0);
                chkClubMemberOrHobby.setChecked(predictorLawModel.ClubHobbyActivityYears > 0);

                chkVolunteer.setOnCheckedChangeListener(Question_OtherActivities.this);
                chkClubMemberOrHobby.setOnCheckedChangeListener(Question_OtherActivities.this);
            }
        }, 1);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        PredictorLawModel predictorLawModel = (PredictorLawModel) getModel().get();

        if (compoundButton == chkVolunteer)
        {
            // The list is cleared on every toggle, so checking leaves exactly one entry and
            // unchecking leaves an empty list, whatever was saved before.
            predictorLawModel.PredictorLawVolunteerSelections.clear();
            if (b)
            {
                PredictorLawVolunteerModel volunteerModel = new PredictorLawVolunteerModel();
                // The entry's Description is the checkbox's visible text, as set from the
                // VolunteerOption label.
                volunteerModel.Description = chkVolunteer.getText().toString();
                predictorLawModel.PredictorLawVolunteerSelections.add(volunteerModel);
            }
        }

        if (compoundButton == chkClubMemberOrHobby)
            predictorLawModel.ClubHobbyActivityYears = b ? 5 : 0;

    }
}
