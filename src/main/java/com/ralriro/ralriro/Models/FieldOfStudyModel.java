/*
 * Describes a field of study linked to a predictor field id. It is built either from JSON by
 * reflection or from explicit values.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class FieldOfStudyModel extends JsonSourceObject {
    public int ID;
    public int PredictorFieldID;
    public String Name;
    public String ImageName;
    /**
     * Boxed so both can stay null when JSON omits them or the caller passes null.
     */
    public Integer FieldOfStudyID,questionIndex;
    public FieldOfStudyModel(){

    }
    public FieldOfStudyModel(JSONObject data){
        super(data);
    }

    public FieldOfStudyModel(int ID,String name,int predictorFieldID,Integer field_of_study_id,Integer question_index,String image_name){
        this.ID=ID;
        this.Name=name;
        this.PredictorFieldID=predictorFieldID;
        this.FieldOfStudyID=field_of_study_id;
        this.questionIndex=question_index;
        this.ImageName=image_name;

    }
}
