/*
 * Holds a full prediction response: school results grouped into nested lists, ids, affiliates, the
 * question index and a paid flag. The JSON constructor lets the base class fill the plain fields,
 * then rebuilds Results by hand so that each inner JSON array becomes a list of
 * PredictorSchoolResult objects.
 */
package com.ralriro.ralriro.Models.Predictor;

import com.ralriro.ralriro.Models.AffiliateResultModel;
import com.ralriro.ralriro.Models.JsonSourceObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictorFullResult extends JsonSourceObject {
    public ArrayList<ArrayList<PredictorSchoolResult>> Results;
    public Integer PredictorID;
    public Integer FieldID;
    public ArrayList<AffiliateResultModel> Affiliates;
    public Integer FieldOfStudyID;
    public Integer questionIndex;
    public Boolean UserPaid;

    public PredictorFullResult() {
    }

    public int getTotalResultCount() {
        if (Results == null) {
            return 0;
        } else {
            int cnt = 0;
            for (ArrayList<PredictorSchoolResult> r : Results) {
                // Sums the inner list sizes: [[a, b], [c]] gives 3.
                cnt += r.size();
            }
            return cnt;
        }
    }

    public PredictorFullResult(JSONObject jobj) throws JSONException {
        super(jobj);
        // A missing Results key leaves Results null, which getTotalResultCount reports as 0.
        if (jobj.has("Results")) {
            JSONArray results = jobj.getJSONArray("Results");
            ArrayList<ArrayList<PredictorSchoolResult>> realResults = new ArrayList<ArrayList<PredictorSchoolResult>>();
            for (int i = 0; i < results.length(); ++i) {
                // Each outer element must itself be an array and each inner element an object;
                // otherwise JSONException propagates out of the constructor.
                JSONArray categoryResults = results.getJSONArray(i);
                ArrayList<PredictorSchoolResult> catRes = new ArrayList<PredictorSchoolResult>();
                for (int j = 0; j < categoryResults.length(); ++j) {
                    JSONObject predictorResult = categoryResults.getJSONObject(j);
                    catRes.add(new PredictorSchoolResult(predictorResult));
                }
                realResults.add(catRes);
            }

            // Assigning after super(jobj) replaces whatever the base class may have put in
            // Results.
            this.Results = realResults;
        } else {
            this.Results = null;

        }

    }
}
