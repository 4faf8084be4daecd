/*
 * Plain holder for one education entry; built from a JSONObject, its public fields are filled by
 * name through the JsonSourceObject constructor.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class EducationModel extends JsonSourceObject {
    public String Degree;
    public String School;
    public String Country;
    public int ID;
    public String FieldOfStudy;
    public Integer Year;
    public boolean isDeleted;

    public EducationModel(){}
    public EducationModel(JSONObject data){
        super(data);
    }
}
