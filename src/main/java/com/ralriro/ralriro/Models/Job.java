/*
 * Work entry filled from JSON by matching field names. startDate and endDate are boxed, so they
 * can be null.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class Job extends JsonSourceObject{
    public String title;
    public String institute;
    public String country;
    public Integer startDate;
    public Integer endDate;
    public int id;

    public Job(){
    }
    public Job(JSONObject data){
        super(data);
    }


}
