/*
 * Asks the applicant whether to show the predictor for a field and, if given, a school, and logs
 * both the question and the answer as events. setData must run before any click. It logs the
 * "Show" event at once and builds eventContent, a template with an [Answer] placeholder. onClick
 * fills that placeholder with true or false, logs the result, and passes the answer to the
 * listener stored in setData.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;

public class PredictorSuggestionPopup extends GTDialogFragment
{


    gtDialogAnswerListener gtDialogAnswerListener;
    ListItem predictorField, targetSchool;

    /**
     * Body of the answer event, built in setData. It stays null until setData runs, so onClick
     * depends on that call having been made.
     */
    String eventContent;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setView(R.layout.predictor_suggestion_popup, inflater);



        return super.onCreateView(inflater, container, savedInstanceState);

    }



    public void setData(final gtDialogAnswerListener gtDialogAnswerListener, ListItem predictorField, ListItem targetSchool)
    {

        this.gtDialogAnswerListener = gtDialogAnswerListener;


        // The show event is logged when setData runs, not when the dialog becomes visible.
        // predictorField must be non-null. School ID and name are added only when targetSchool is
        // non-null.
        Globals.saveEvent(6, "AskToShowPredictor", "{ EventName: \"AskToShowPredictor\", " +
                "Action: \"Show\", " +
                "FieldID: " + predictorField.ID + ", " +
                "FieldName: \"" + predictorField.Name + "\"" +
                ((targetSchool != null) ? ", SchoolID: " + targetSchool.ID + ", SchoolName: \"" + targetSchool.Name+"\"" : "") +
                ", Platform: \"Android\""+
                "}");


        // onClick swaps the placeholder, so "Answer: [Answer]" becomes "Answer: true" for btOK and
        // "Answer: false" for btCancel.
        eventContent = "{ EventName: \"AskToShowPredictor\", " +
                "Action: \"Answer\", " +
                " Answer: [Answer]" +
                ", FieldID: " + predictorField.ID + ", " +
                "FieldName: \"" + predictorField.Name + "\"" +
                ((targetSchool != null) ? ", SchoolID: " + targetSchool.ID + ", SchoolName: \"" + targetSchool.Name + "\"" : "") +
                ", Platform: \"Android\"" + "}";



    }


    @Override
    public void onClick(View v)
    {

        // With no listener, nothing is logged and no answer is delivered, but the dialog is still
        // dismissed below.
        if (gtDialogAnswerListener != null)
            switch (v.getId())
            {

                case R.id.btOK:


                    Globals.saveEvent(6, "AskToShowPredictor_Answer_Yes", eventContent.replace("[Answer]", "true"));



                    gtDialogAnswerListener.onPositiveAnswer();
                    break;

                case R.id.btCancel:

                    Globals.saveEvent(6, "AskToShowPredictor_Answer_No", eventContent.replace("[Answer]", "false"));

                    gtDialogAnswerListener.onNegativeAnswer();
                    break;

            }

        // Runs for any click, including ids the switch does not handle.
        dismiss();
    }


}
