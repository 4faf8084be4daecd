/*
 * Holds an education entry in which Year and endDate mirror each other. After the base constructor
 * runs, the JSON constructor copies whichever is non-null into the other, checking Year first.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class Education extends JsonSourceObject {

    public int id;
    public String school;
    public Integer Year;
    public Integer endDate;
    public String degree;
    public String field;
    public String country;

    public Education()
    {
    }
    public Education(JSONObject sourceObject)
    {
        super(sourceObject);
        if(Year != null)
            endDate = Year;
        else if(endDate != null)
            Year = endDate;
    }
    public void prepare(){
        // Year always wins here, so a null Year also clears endDate.
        endDate = Year;
    }
}
