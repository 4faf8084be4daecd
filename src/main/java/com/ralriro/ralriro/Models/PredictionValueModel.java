/*
 * Prediction result read from JSON. After the superclass constructor runs, each field is read
 * explicitly from named keys, the school data is wrapped in a PredictorResultsModel, and each
 * readable affiliate entry becomes an AffiliateResultModel. Getters expose the package-private
 * fields read-only.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Models.Predictor.PredictorResultsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionValueModel extends JsonSourceObject {

	PredictorResultsModel predictorResultsModel;
	String improvementSuggestions;
	boolean userPaid;
	int predictorID;
	boolean wasInterestedInSchool;

    public PredictorResultsModel getPredictorResultsModel() {
        return predictorResultsModel;
    }

    public String getImprovementSuggestions() {
        return improvementSuggestions;
    }

    public int getPredictorID() {
        return predictorID;
    }

    public boolean getUserPaid() {
        return userPaid;
    }

    public boolean getWasInterestedInSchool() {
        return wasInterestedInSchool;
    }
	ArrayList<AffiliateResultModel> affiliatesData;

	public ArrayList<AffiliateResultModel> getAffiliatesData() {
		return affiliatesData;
	}

	public PredictionValueModel() {
	}

	public PredictionValueModel(JSONObject jsonObject) {
		super(jsonObject);
		predictorResultsModel = new PredictorResultsModel(jsonObject.optJSONObject("schoolData"));
		// The org.json opt getters fall back to defaults when a key is absent: an empty string for
		// optString, false for optBoolean and 0 for optInt.
		improvementSuggestions = jsonObject.optString("textImprovement");
		userPaid = jsonObject.optBoolean("UserPaid");
		predictorID = jsonObject.optInt("predictorID");
		wasInterestedInSchool = jsonObject.optBoolean("WasInterestedInSchool");

		JSONArray affiliatesDataJsonArray = jsonObject.optJSONArray("affiliatesData");


		affiliatesData = new ArrayList<>();
		// An entry that throws JSONException is dropped and the loop goes on, so affiliatesData
		// can end up shorter than the JSON array.
		for (int i = 0; i < affiliatesDataJsonArray.length(); i++)
			try {
				JSONObject affiliateData = affiliatesDataJsonArray.getJSONObject(i);
				affiliatesData.add(new AffiliateResultModel(affiliateData));
			} catch (JSONException ignored) {
			}


	}

}
