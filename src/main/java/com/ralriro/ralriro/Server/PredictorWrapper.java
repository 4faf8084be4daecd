/*
 * Wraps the predictor endpoints for user and wizard data, schools, fields of study, affiliates,
 * improvement suggestions, consent status and prediction results. Most methods return the raw
 * Bolts task from ServerHelpers. GetPredictorResults, GetPredictionValue,
 * GetPredictionForExistingData and the fields-of-study lookup chain a continuation that turns the
 * JSON into a model. GetPredictorResults also reports both outcomes to AnalyticsManager, while the
 * onSuccess chains skip their mapping on failure and pass the error through. No Context is passed
 * and no state is kept.
 */
package com.ralriro.ralriro.Server;

import android.os.Bundle;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Models.GSNew.FieldsOfStudyDataModel;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.PredictionValueModel;
import com.ralriro.ralriro.Models.Predictor.PredictionForExistingData;
import com.ralriro.ralriro.Models.Predictor.PredictorFullResult;
import com.ralriro.ralriro.Utils.SafeBundlePutter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictorWrapper {

    public static Task<JSONObject> GetUserData(@Nullable Integer fieldID, @Nullable Integer schoolID) {

        String url = "/Predictor/GetUserData";
        RequestParams params = new RequestParams();

        // gtProductID is always 0 here, while SaveWizardData takes it from the caller.
        params.put("gtProductID", 0);

        // fieldID and schoolID are unboxed with intValue and left out of the form when null.
        if (fieldID != null) {
            params.put("fieldID", fieldID.intValue());
        }
        if (schoolID != null) {
            params.put("schoolID", schoolID.intValue());
        }

        return ServerHelpers.runRequestObj(url, params);
    }

    /**
     * data is put unconditionally; the three optional IDs are added only when non-null.
     */
    public static Task<JSONObject> SaveWizardData(int gtProductID, @Nullable Integer fieldID, @Nullable Integer fieldOfStudyID, @Nullable Integer targetSchoolID, String data) {

        String url = "/Predictor/SaveWizardData";
        RequestParams params = new RequestParams();

        params.put("gtProductID", gtProductID);
        if (fieldID != null)
            params.put("fieldID", fieldID.intValue());

        if (fieldOfStudyID != null)
            params.put("fieldOfStudyID", fieldOfStudyID.intValue());

        if (targetSchoolID != null)
            params.put("targetSchoolID", targetSchoolID.intValue());

        params.put("data", data);

        return ServerHelpers.runRequestObj(url, params);
    }

    public static Task<JSONArray> GetSchoolsForField(int dependency) {

        RequestParams params = new RequestParams();
        params.put("dependency", dependency);

        String urlEndPoint = "/Predictor/GetSchoolsForField";
        return ServerHelpers.runRequestArray(urlEndPoint, params);
    }

    /**
     * continueWithTask makes the continuation run on failure as well as on success.
     */
    public static Task<PredictorFullResult> GetPredictorResults() {
        // Logs an analytics event for both the failed and the successful request.
        return ServerHelpers.runRequestObj("/Predictor/GetPredictorResults", null)
                .continueWithTask(new Continuation<JSONObject, Task<PredictorFullResult>>() {
                    @Override
                    public Task<PredictorFullResult> then(Task<JSONObject> resultTask) throws JSONException {
                        // On error, the message and the exception's class name are logged as
                        // GetPredictorResults_Error, and the same exception is handed back through
                        // Task.forError so callers still see the failure.
                        if (resultTask.getError() != null) {
                            Exception exception = resultTask.getError();
                            Bundle eventBundle = new Bundle();
                            SafeBundlePutter.putString(eventBundle, "Error", exception.getLocalizedMessage());
                            SafeBundlePutter.putString(eventBundle, "ExceptionName", exception.getClass().getName());
                            AnalyticsManager.getInstance().logEvent("GetPredictorResults_Error", eventBundle);
                            return Task.forError(exception);
                        }

                        JSONObject result = resultTask.getResult();
                        // Parsing happens in the PredictorFullResult constructor; a JSONException
                        // thrown there fails the returned task, and the count event below is not
                        // logged.
                        PredictorFullResult final_result = new PredictorFullResult(result);

                        Bundle eventBundle = new Bundle();
                        // ResultCount records getTotalResultCount of the parsed result under
                        // GetPredictorResults_Returned.
                        SafeBundlePutter.putInt(eventBundle, "ResultCount", final_result.getTotalResultCount());
                        AnalyticsManager.getInstance().logEvent("GetPredictorResults_Returned", eventBundle);

                        return Task.forResult(final_result);
                    }
                });
    }

    public static Task<JSONArray> GetFieldsOfStudy() {
        RequestParams params = null;
        String url = "/Predictor/GetFieldsOfStudy";

        return ServerHelpers.runRequestArray(url, params);
    }

    /**
     * fieldID and targetSchoolID are always sent; programID is added only when non-null.
     */
    public static Task<PredictionValueModel> GetPredictionValue(int fieldID, int targetSchoolID, Integer programID) {
        RequestParams params = new RequestParams();

        String url = "/Predictor/GetPredictionValue";
        params.put("fieldID", fieldID);
        params.put("targetSchoolID", targetSchoolID);

        if (programID != null)
            params.put("programID", programID);

        Task<JSONObject> result = ServerHelpers.runRequestObj(url, params);

        // onSuccess runs only after a successful request; a null JSON body yields a null model
        // rather than an exception.
        return result.onSuccess(new Continuation<JSONObject, PredictionValueModel>() {
            @Override
            public PredictionValueModel then(Task<JSONObject> task) throws Exception {
                JSONObject result = task.getResult();
                PredictionValueModel model = (result != null && task.getError() == null) ? new PredictionValueModel(result) : null;
                return model;
            }
        });
    }

    public static Task<JSONObject> CheckForPortfolioPayment() {
        return ServerHelpers.runRequestObj("/Predictor/CheckForPortfolioPayment", null);
    }

    public static Task<PredictionForExistingData> GetPredictionForExistingData(int startIndex) {
        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);

        String url = "/Predictor/GetPredictionForExistingData";
        Task<JSONObject> result = ServerHelpers.runRequestObj(url, params);

        // The JSON object goes to the PredictionForExistingData constructor without a null check;
        // startIndex is sent exactly as given.
        return result.onSuccess(new Continuation<JSONObject, PredictionForExistingData>() {
            @Override
            public PredictionForExistingData then(Task<JSONObject> task) throws Exception {
                JSONObject result = task.getResult();

                return  new PredictionForExistingData(result);
            }
        });
    }

    public static Task<JSONArray> GetAffiliatesForField(int fieldID) {
        RequestParams params = new RequestParams();
        params.put("fieldID", fieldID);

        String urlEndPoint = "/Predictor/getAffiliatesForField";
        return ServerHelpers.runRequestArray(urlEndPoint, params);
    }

    public static Task<JSONArray> GetImprovementSuggestions(int fieldID) {
        RequestParams params = new RequestParams();
        params.put("fieldID", fieldID);
        String urlEndPoint = "/Predictor/GetImprovementSuggestions";

        return ServerHelpers.runRequestArray(urlEndPoint, params);
    }

    public static Task<JSONObject> GetTCPAStatus(int fieldID, int schoolID) {
        RequestParams params = new RequestParams();
        params.put("fieldID", fieldID);
        params.put("schoolID", schoolID);

        String urlEndPoint = "/Predictor/GetTCPAStatus";

        return ServerHelpers.runRequestObj(urlEndPoint, params);
    }

    /**
     * The consent flag uses the capitalised key IsTCPAConsentSigned, while fieldID and schoolID
     * stay lowercase as in GetTCPAStatus.
     */
    public static Task<JSONObject> SaveTCPAStatus(int fieldID, int schoolID, boolean isTCPAConsentSigned) {
        RequestParams params = new RequestParams();
        params.put("fieldID", fieldID);
        params.put("schoolID", schoolID);
        params.put("IsTCPAConsentSigned", isTCPAConsentSigned);

        String urlEndPoint = "/Predictor/SaveTCPAStatus";

        return ServerHelpers.runRequestObj(urlEndPoint, params);
    }

    /**
     * The field id goes in the query string with null params and a null context. The trailing true
     * makes the helper send it as a GET.
     */
    public static Task<List<FieldsOfStudyDataModel>> getFieldsOfStudyDataModelForPredictorField(GTEnumerators.predictorFields predictorField) {

        String endPoint = "/Predictor/GetFieldsOfStudyForPredictorField?fieldId=" + predictorField.getValue();
        // A failed request skips the continuation, so the task fails with the request's own error.
        return ServerHelpers.runRequestArray(endPoint, null, null, true)
                .onSuccess(new Continuation<JSONArray, List<FieldsOfStudyDataModel>>(){
                    @Override
                    public List<FieldsOfStudyDataModel> then(Task<JSONArray> task) throws Exception {
                        // Elements that fail to parse are dropped by the empty catch, so the list
                        // can be shorter than the array; for example, five elements with one bad
                        // entry give four models.
                        List<FieldsOfStudyDataModel> fields = new ArrayList<FieldsOfStudyDataModel>();
                        JSONArray jsonArray = task.getResult();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                FieldsOfStudyDataModel model = new FieldsOfStudyDataModel(jsonObject);
                                fields.add(model);
                            } catch(JSONException e)
                            {

                            }
                        }
                        // Sorts by Label ignoring case, so "art" comes before "Biology", and
                        // "biology" and "Biology" compare equal.
                        Collections.sort(fields, new Comparator<FieldsOfStudyDataModel>() {
                            @Override
                            public int compare(FieldsOfStudyDataModel a, FieldsOfStudyDataModel b) {
                                return a.Label.compareToIgnoreCase(b.Label);
                            }
                        });
                        return fields;
                    }
                });
    }
}
