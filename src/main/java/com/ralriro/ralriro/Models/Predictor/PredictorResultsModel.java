/*
 * Pairs a list of school results with key-value improvement suggestions; the JSON constructor only
 * hands the object to JsonSourceObject.
 */
package com.ralriro.ralriro.Models.Predictor;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.KeyValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class PredictorResultsModel extends JsonSourceObject {
    public ArrayList<PredictorSchoolResult> SchoolResults;
    public ArrayList<KeyValuePair> ImprovementSuggestions;

    public PredictorResultsModel(){}

    public PredictorResultsModel(JSONObject jobj){
        super(jobj);
    }
}
