/*
 * Holds the predictor field the user is working in and the answer model for it, loads that model
 * from the server when the field changes, and pushes copies of it to listeners after each change.
 * setPredictorFieldID drives loading through getUserData, which builds a model type matched to the
 * field, or falls back to loadEmpty when the request fails. Callers read through getModelCopy,
 * write through updateModel, and send the held model with saveAnswers; clear drops it. Listeners
 * and getModelCopy receive makeClone copies, while the tasks from setPredictorFieldID, loadEmpty
 * and updateModel resolve to the held instance itself.
 */
package com.ralriro.ralriro.Managers;

import android.os.Bundle;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.Server.PredictorWrapper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class currentPredictorManager {

    /**
     * Starts as Empty and changes only through setPredictorFieldID; it decides which model class
     * loadEmpty and getUserData build.
     */
    private GTEnumerators.predictorFields m_predictorFieldID = GTEnumerators.predictorFields.Empty;

    PredictorDataModel m_currentModel;

    private static currentPredictorManager s_instance;
    private List<OnCurrentPredictorDataChanged> m_listeners = new ArrayList<>();

    private currentPredictorManager() {}

    public GTEnumerators.predictorFields getPredictorFieldID() {
        return m_predictorFieldID;
    }

    public Task<PredictorDataModel> setPredictorFieldID(GTEnumerators.predictorFields predictorFieldID) {
        // Calling again with the current field returns the held model once one is loaded; if no
        // model is held yet, the same field is fetched again.
        if (m_predictorFieldID == predictorFieldID && m_currentModel != null) {
            return Task.forResult(m_currentModel);
        }

        this.m_predictorFieldID = predictorFieldID;

        // continueWithTask runs the next step whatever the outcome of the step before it, so the
        // server request in getUserData always follows. m_currentModel is not reset here, so the
        // target school of the model still held from an earlier field is sent with the request.
        return loadCachedData().continueWithTask(new Continuation<PredictorDataModel, Task<PredictorDataModel>>() {
            @Override
            public Task<PredictorDataModel> then(Task<PredictorDataModel> task) throws Exception {
                return getUserData();
            }
        });
    }

    public Task<PredictorDataModel> loadEmpty() {
        // Law gets a PredictorLawModel, Business and Engineering share
        // PredictorBusinessAndEngineeringModel, and Empty or any other value gets the base
        // PredictorDataModel.
        switch (m_predictorFieldID) {
            case Law:
                m_currentModel = new PredictorLawModel();
                break;
            case Business:
            case Engineering:
                    m_currentModel = new PredictorBusinessAndEngineeringModel();
                break;
            default:
                m_currentModel = new PredictorDataModel();
                break;
        }

        notifyListeners();
        return Task.forResult(m_currentModel);
    }

    public Task<PredictorDataModel> getModelCopy() {
        PredictorDataModel predictorDataModel;
        try {
            // With no model loaded, the task succeeds with null rather than failing.
            if (m_currentModel == null) {
                return Task.forResult(null);
            }
            predictorDataModel = m_currentModel.makeClone();
        }
        catch (Exception ex) {

            // A failed clone is logged to analytics with the model's text and returned as a failed
            // task; the held model is left unchanged.
            Bundle data = new Bundle();
            data.putString("exception", ex.getStackTrace().toString());
            data.putString("predictorDataModel", m_currentModel.toString());
            AnalyticsManager.getInstance().logEvent("failed to create PredictorDataModel", data);
            return Task.forError(ex);
        }

        return Task.forResult(predictorDataModel);
    }

    public Task<PredictorDataModel> updateModel(PredictorDataModel newPredictorDataModel) {
        if (checkModel(newPredictorDataModel)) {
            try {
                // The argument is cloned before it is stored, so later edits by the caller do not
                // reach the held model. It is assigned before listeners are told, so if notifying
                // throws, the new model stays stored while the task still fails.
                this.m_currentModel = newPredictorDataModel.makeClone();
                notifyListeners();
                return Task.forResult(this.m_currentModel);
            }
            catch (Exception ex) {
                Bundle data = new Bundle();
                data.putString("exception", ex.getStackTrace().toString());
                if (m_currentModel != null) {
                    data.putString("predictorDataModel", m_currentModel.toString());
                }
                data.putString("newPredictorDataModel", newPredictorDataModel.Stringify());
                AnalyticsManager.getInstance().logEvent("failed to update PredictorDataModel", data);
                return Task.forError(ex);
            }
        }

        Bundle data = new Bundle();
        if (m_currentModel != null) {
            data.putString("predictorDataModel", m_currentModel.toString());
        }
        data.putString("newPredictorDataModel", newPredictorDataModel.Stringify());
        AnalyticsManager.getInstance().logEvent("update to PredictorDataModel failed check", data);

        return Task.forError(new Exception("Invalid Model Data"));
    }

    public Task<JSONObject> saveAnswers(int wizardStepNumber, @Nullable Integer predictorFieldID, @Nullable Integer subFieldOfStudyID, @Nullable Integer targetSchoolID, String answers) {
        return com.ralriro.ralriro.Server.PredictorWrapper.SaveWizardData(wizardStepNumber, predictorFieldID, subFieldOfStudyID, targetSchoolID, answers);
    }

    /**
     * Sends the held model as wizard step 3, with the field's numeric value, the model's
     * "fieldOfStudy" value as the sub field, and no target school.
     */
    public Task<JSONObject> saveAnswers() {
        if (m_currentModel == null) {
            return Task.forError(new Exception("Can't save empty model"));
        }

        // The cast needs the stored value to be an Integer or null.
        Integer subFieldOfStudyID = (Integer)m_currentModel.getValue("fieldOfStudy");

        return com.ralriro.ralriro.Server.PredictorWrapper.SaveWizardData(3, m_predictorFieldID.getValue(), subFieldOfStudyID, null, m_currentModel.Stringify());
    }

    public void clear() {
        m_currentModel = null;
        notifyListeners();
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * manager.
     */
    public static synchronized currentPredictorManager getInstance() {
        if (s_instance == null) {
            s_instance = new currentPredictorManager();
        }
        return s_instance;
    }

    interface OnCurrentPredictorDataChanged {
        void predictorDataChanged(PredictorDataModel predictorDataModel);
    }

    public void addListener(OnCurrentPredictorDataChanged onCurrentPredictorDataChanged) {
        m_listeners.add(onCurrentPredictorDataChanged);
    }

    public void removeListener(OnCurrentPredictorDataChanged onCurrentPredictorDataChanged) {
        m_listeners.remove(onCurrentPredictorDataChanged);
    }

    private void notifyListeners() {
        // One clone is made per change, and the same clone goes to every listener; after clear,
        // listeners receive null.
        PredictorDataModel toNotify = null;
        if (m_currentModel != null) {
            toNotify = m_currentModel.makeClone();
        }
        // Adding or removing a listener from inside predictorDataChanged would change the
        // ArrayList mid-loop and make its iterator throw ConcurrentModificationException.
        for (OnCurrentPredictorDataChanged onCurrentPredictorDataChanged : m_listeners) {
            onCurrentPredictorDataChanged.predictorDataChanged(toNotify);
        }
    }

    private Task<PredictorDataModel> loadCachedData() {
        return Task.forResult(null);
    }

    private Task<PredictorDataModel> getUserData() {
        Integer targetSchoolID = null;
        if (this.m_currentModel != null) {
            targetSchoolID = this.m_currentModel.TargetSchoolID;
        }

        return PredictorWrapper.GetUserData(m_predictorFieldID.getValue(), targetSchoolID)
                .continueWithTask(new Continuation<JSONObject, Task<PredictorDataModel>>() {
                    @Override
                    public Task<PredictorDataModel> then(Task<JSONObject> task) {
                        // A failed request leaves an empty model of the field's type in place
                        // instead of passing on the error; loadEmpty also notifies listeners.
                        if (task.getError() != null) {
                            return loadEmpty();
                        }

                        JSONObject predictorData = task.getResult();
                        // Uses the same field-to-class mapping as loadEmpty, with the model here
                        // filled from the server's JSON.
                        switch (m_predictorFieldID) {
                            case Law:
                                m_currentModel = new PredictorLawModel(predictorData);
                                break;
                            case Business:
                            case Engineering:
                                m_currentModel = new PredictorBusinessAndEngineeringModel(predictorData);
                                break;
                            default:
                                m_currentModel = new PredictorDataModel(predictorData);
                                break;
                        }

                        notifyListeners();
                        return Task.forResult(m_currentModel);
                    }
                });
    }

    private boolean checkModel(PredictorDataModel newModel) {
        return true;
    }
}
