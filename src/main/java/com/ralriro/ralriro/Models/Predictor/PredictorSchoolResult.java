/*
 * Holds one school's prediction with its rank, location, costs, category and optional program. The
 * getters choose between program and school values, so callers get program data whenever a program
 * is attached.
 */
package com.ralriro.ralriro.Models.Predictor;

import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class PredictorSchoolResult extends JsonSourceObject {
    public int SchoolID;
    public GTDateTime PredictionDate;
    public String SchoolName;
    public int FieldID;
    public String FieldName;
    public String CityName;
    public String StateName;
    public double SchoolRank;
    public double PredictionResult;
    public String impovementText;
    public boolean isSelected;
    public String Tuition;
    public Double AcceptanceRate;
    public String SchoolShortName;
    public String Summary;
    public PredictorSchoolProgramResult Program;

    public Integer PredictorResultCategory;

    public PredictorSchoolResult(){}
    public PredictorSchoolResult(JSONObject jobj){
        super(jobj);
    }

    public String getDisplayName(){
        // Any non-null Program wins, even when its Name is null.
        return this.Program != null ? this.Program.Name : this.SchoolName;
    }

    public String getSchoolShortName(){
        // Unlike getDisplayName, this skips a program whose name is null or empty: Program.Name ""
        // with SchoolShortName "ABC" returns "ABC", and with both empty it falls back to
        // SchoolName.
        if (this.Program != null && !GuiFunctions.IsNullOrEmptyString(this.Program.Name)) {
            return this.Program.Name;
        }

        if (!GuiFunctions.IsNullOrEmptyString(this.SchoolShortName)){
            return SchoolShortName;
        }

        return this.SchoolName;
    }

    public String getTuition(){
        // A non-null Program's Tuition is returned even when it is null; the school's own Tuition
        // is not used as a fallback.
        return this.Program != null ? this.Program.Tuition : this.Tuition;
    }

    public Double getAcceptanceRate(){
        return this.Program != null ? this.Program.AcceptanceRate : this.AcceptanceRate;
    }
}
