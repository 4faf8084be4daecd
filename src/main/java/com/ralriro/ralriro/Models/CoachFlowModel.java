/*
 * Holds a coach's profile: name, position, image, summary, tip, countries, languages, whether
 * profile feedback is allowed, a match description and BookAheadInDays. Neither constructor adds
 * logic beyond the base one.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class CoachFlowModel extends JsonSourceObject{
    public String Name;
    public String CurrentPosition;
    public String Image;
    public String Summary;
    public String BestTip;
    public String HomeCountries;
    public String Languages;
    public boolean ProfileFeedbackAllowed;
    public String MatchDescription;
    public int BookAheadInDays;

    public CoachFlowModel()
    {
    }
    public CoachFlowModel(JSONObject sourceObject)
    {
        super(sourceObject);
    }
}
