/*
 * Holds an applicant's profile: identity and study details, home and target countries, related
 * affiliates, a meetings flag, time display settings (TimezoneOffset, Is24HoursClock) and
 * predictor data. Neither constructor adds logic; the JSON one passes the object to
 * JsonSourceObject.
 */
package com.ralriro.ralriro.Models;

import java.util.ArrayList;

import org.json.JSONObject;

public class ApplicantModel extends JsonSourceObject{

    public int ID;
    public String Name;
    public String Image;
    public String School;
    public String FieldOfStudy;
    public String HomeCountry;
    public String TargetCountry;
    public String HelpTopic;
    public ArrayList<AffiliateResultModel> Affiliates;
    public boolean HasMeetings;
    public double TimezoneOffset;
    public boolean Is24HoursClock;
    public boolean isPredictorRelevant;
    public PredictorFieldDataModel PredictorFieldData;

    public ApplicantModel()
    {

    }

    public ApplicantModel(JSONObject sourceObject)
    {
        super(sourceObject);
    }
}
