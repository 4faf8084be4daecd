/*
 * Groups the data for showing a prediction again: improvement text, a results model, a
 * previous-button flag and a result count; the JSON constructor only hands the object to
 * JsonSourceObject.
 */
package com.ralriro.ralriro.Models.Predictor;

import com.ralriro.ralriro.Models.JsonSourceObject;

import org.json.JSONObject;

public class PredictionForExistingData extends JsonSourceObject {
    public String textImprovement;
    public PredictorResultsModel schoolData;
    public Boolean enablePreviousButton;
    public Integer totalResults;


    public PredictionForExistingData() {
    }

    public PredictionForExistingData(JSONObject jobj) {
        super(jobj);
    }
}
