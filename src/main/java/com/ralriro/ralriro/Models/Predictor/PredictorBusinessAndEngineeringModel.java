/*
 * Extends the predictor input with test scores, degree, work, award and recommender details.
 * Copies are made by turning the object into JSON text and parsing it back, and the campaign flag
 * gets a different default depending on which constructor runs.
 */
package com.ralriro.ralriro.Models.Predictor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictorBusinessAndEngineeringModel extends PredictorDataModel {
    public boolean GREEstimate;
    public boolean GMATEstimate;
    public Double GREScore;
    public Double GMATScore;
    public Double TOEFLScore;
    public boolean TOEFLEstimate;
    public String AdditionalInfo;
    public ArrayList<RecommenderModel> Recommenders;
    public Integer BachelorDegree_ID;
    public String BachelorDegree_Country;
    public String BachelorDegree_FieldOfStudy;
    public String BachelorDegree_Degree;
    public Double GPAScore;
    public Double JobsDuringStudyCount;
    public Double JobsAfterStudyCount;
    public String JobsText;
    public Double JobYearsOfExperiance;
    public Double PublicationsCount;
    public Double AwardsCount;
    public String HonorsText;
    public boolean GMAT_0_Or_GRE_1;
    public PredictorExtraDataEducationDynamicsModel PredictorExtraDataEducationDynamicsModel;
    public Boolean isFromEducationDynamicsCampaign;

    public PredictorBusinessAndEngineeringModel() {
        isFromEducationDynamicsCampaign = false;
    }

    @Override
    public PredictorDataModel makeClone() {
        PredictorDataModel res;
        try{
            // The copy is a round trip through Stringify and this class's JSON constructor, so
            // only what survives that text form is copied.
            res = new PredictorBusinessAndEngineeringModel(new JSONObject(this.Stringify()));
        }catch (JSONException err){
            // On a parse failure the same instance is returned, so callers cannot assume the
            // result is a separate object.
            res = this;
        }
        return res;
    }

    public PredictorBusinessAndEngineeringModel(JSONObject jobj) {
        super(jobj);
        // A flag still null after super(jobj) becomes true here, while the no-argument constructor
        // sets false; the field has no initializer, so nothing resets it after the base
        // constructor returns.
        isFromEducationDynamicsCampaign = isFromEducationDynamicsCampaign == null ? true : isFromEducationDynamicsCampaign;
    }

}
