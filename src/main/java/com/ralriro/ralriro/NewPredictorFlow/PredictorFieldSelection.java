/*
 * Lets the user pick a field of study for the predictor and opens the matching questionnaire. On
 * creation it wires its four buttons to onClick and then acts on pending deep-link state. The
 * first time, a user without a user ID is sent to AccountPage, and a URL in Globals.intentData
 * opens a WebViewPage; the intent data is then reset. A button press maps to a predictorFields
 * value through buttonId2Field. A known field goes through getQuestionnaire, which records the
 * field with currentPredictorManager before building the questionnaire, while any other button
 * opens FieldsSearchCollection.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Managers.currentPredictorManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.IntentDataModel;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.BusinessAndEngineering.BusinessEngineeringQuestionnaire;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.FullPageQuestionnaire;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.GenericFieldQuestionnaire;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law.LawQuestionnaire;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class PredictorFieldSelection extends GTPageFragment implements View.OnClickListener {

    /**
     * Set after the first onCreateView so returning to this page from the back stack does not send
     * a signed-out user to AccountPage again.
     */
    boolean inBackStack= false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_field_selection, inflater, true);


        findItemById(R.id.btBusiness).setOnClickListener(this);
        findItemById(R.id.btEngineering).setOnClickListener(this);
        findItemById(R.id.btLaw).setOnClickListener(this);
        findItemById(R.id.btOther).setOnClickListener(this);

        // Both redirects can fire in one call, the web page being switched to last.
        boolean containsUrl = !GuiFunctions.IsNullOrEmptyString(Globals.intentData.url);
        if (!inBackStack && !CurrentUserManager.getInstance().hasUserId()) {
            this.switchToFragment(new AccountPage());
        }
        if (containsUrl) {
            WebViewPage f = new WebViewPage();
            f.setUrl(Globals.intentData.url);
            switchToFragment(f);
        }
        inBackStack = true;
        // Resets the deep-link data so the URL is opened only once.
        Globals.intentData = new IntentDataModel();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        GTEnumerators.predictorFields pF = buttonId2Field(v.getId());
        if (pF != null) { //predictor is one of the top 3 known fields
            // continueWith runs even when the task failed, and on the UI thread, where the
            // fragment switch is made.
            getQuestionnaire(pF).continueWith(new Continuation<FullPageQuestionnaire, Object>() {
                @Override
                public Object then(Task<FullPageQuestionnaire> task) {
                    switchToFragment(task.getResult());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else { //predictor is none of the top 3 known fields
            switchToFragment(new FieldsSearchCollection());
        }
    }

    /**
     * Only the three known field buttons map to a value; btOther and any other ID give null, which
     * onClick treats as a field search.
     */
    private GTEnumerators.predictorFields buttonId2Field(int id) {
        switch (id) {
            case R.id.btBusiness:
                return GTEnumerators.predictorFields.Business;
            case R.id.btEngineering:
                return GTEnumerators.predictorFields.Engineering;
            case R.id.btLaw:
                return GTEnumerators.predictorFields.Law;
            default:
                return null;
        }
    }


    /**
     * The questionnaire is built in continueWithTask, which runs whether or not
     * setPredictorFieldID succeeded. Law gets LawQuestionnaire, Business and Engineering share
     * BusinessEngineeringQuestionnaire, and any other field gets GenericFieldQuestionnaire.
     */
    public static Task<FullPageQuestionnaire> getQuestionnaire(final GTEnumerators.predictorFields predictorField) {
        return currentPredictorManager.getInstance().setPredictorFieldID(predictorField).continueWithTask(new Continuation<PredictorDataModel, Task<FullPageQuestionnaire>>() {
            @Override
            public Task<FullPageQuestionnaire> then(Task<PredictorDataModel> task) {
                FullPageQuestionnaire questionnare;
                if (predictorField == GTEnumerators.predictorFields.Law) {
                    questionnare = new LawQuestionnaire();
                } else {
                    if (predictorField==GTEnumerators.predictorFields.Engineering || predictorField== GTEnumerators.predictorFields.Business)
                        questionnare=new BusinessEngineeringQuestionnaire();
                    else {
                        questionnare=new GenericFieldQuestionnaire();
                    }
                }
                // The questionnaire receives the field as the number from getValue, not as the
                // enum.
                questionnare.predictorFieldID = predictorField.getValue();

                return Task.forResult(questionnare);
            }
        });

    }

}
