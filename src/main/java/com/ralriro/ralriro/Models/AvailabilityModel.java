/*
 * Holds one availability slot with an ID, a Day and an Hour, built empty or from a JSON object.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class AvailabilityModel extends JsonSourceObject {
    public int ID;
    public int Day;
    public int Hour;

    public AvailabilityModel()
    {

    }
    public AvailabilityModel(JSONObject sourceObject)
    {
        super(sourceObject);
    }
}
