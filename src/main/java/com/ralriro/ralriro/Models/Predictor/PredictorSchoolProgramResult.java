/*
 * Describes one program at a school: ids, name, tuition as text, acceptance rate, description,
 * apply link and banner image. PredictorSchoolResult prefers these values over its own when a
 * program is attached.
 */
package com.ralriro.ralriro.Models.Predictor;

import com.ralriro.ralriro.Models.JsonSourceObject;

import org.json.JSONObject;

public class PredictorSchoolProgramResult extends JsonSourceObject {
    public int ProgramID;
    public int SchoolPagesDataID;
    public String Name;

    public String Tuition;
    public Double AcceptanceRate;
    public String Description;
    public String ApplyNowUrl;
    public String BannerImage;

    public PredictorSchoolProgramResult(){}
    public PredictorSchoolProgramResult(JSONObject jobj){
        super(jobj);
    }
}
