/*
 * Holds the general predictor request: target field and school, GPA, tuition, school preferences,
 * device info and the position in the question flow. An instance is built either empty with the
 * shared default preferences or from JSON, after which the preference labels are translated;
 * makeClone copies through a JSON round trip.
 */
package com.ralriro.ralriro.Models.Predictor;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.PredictorFunctions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictorDataModel extends JsonSourceObject {
    public int ID;
    public Integer FieldID;
    public Integer TargetSchoolID;
    public Float GPA;
    public Float GPAMax;
    public Integer Tuition;
    public GTList<ListItem> PreferencesForSchool;
    public String EmailAddress;
    public String FieldName;
    public String TargetSchoolName;
    /**
     * Field initializers run after super(jobj) returns, so in the JSON constructor DeviceToken and
     * DeviceTypeID are reset to these values whatever the JSON held.
     */
    public String DeviceToken = Globals.deviceToken;
    public int DeviceTypeID = 2;
    public Double PredictionResult;
    public String FieldOfStudyOfOriginName;
    public String SchoolOfOriginName;
    public Integer StateID;
    public String StateName;
    public boolean GPAEstimate;
    public String FieldOfStudyName;

    // field for the new predictor process
    public ArrayList<Integer> DesiredFieldsOfStudy;
    public Integer CurrentQuestionIndex;

    public PredictorDataModel(){
        // This assigns the shared list itself, not a copy, so editing one model's preferences
        // changes the same list that other models built this way hold.
        PreferencesForSchool = PredictorFunctions.preferencesForSchool;
    }

    public PredictorDataModel makeClone(){
        PredictorDataModel res;
        try{
            res = new PredictorDataModel(new JSONObject(this.Stringify()));
        }catch (JSONException err){
            // If parsing fails the original object is returned, not a copy.
            res = this;
        }
        return res;
    }

    public PredictorDataModel(JSONObject jobj){
        super(jobj);

        // fix the labels
        if (this.PreferencesForSchool != null && this.PreferencesForSchool.size() > 0){
            for (ListItem item : this.PreferencesForSchool) {
                // Each Name is overwritten in place with its GetLabel result.
                item.Name = GuiFunctions.GetLabel(item.Name);
            }
        }
    }

    // helping functions
    public Set<Integer> GetDesiredFieldsSet(){
        if (this.DesiredFieldsOfStudy != null){
            // Duplicates collapse and order is lost: [4, 4, 7] gives {4, 7}; the set is a new
            // object, so changing it leaves the list untouched.
            return new HashSet<Integer>(this.DesiredFieldsOfStudy);
        }else{
            // A null list gives an empty set, so callers need no null check.
            return new HashSet<Integer>();
        }
    }


}
