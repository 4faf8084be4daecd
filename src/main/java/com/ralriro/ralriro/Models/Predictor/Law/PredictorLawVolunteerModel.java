/*
 * Holds one volunteer entry of a law predictor profile: a description, an ID and a Volunteer list
 * item, read from JSON through the parent.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawVolunteerModel extends JsonSourceObject implements Serializable
{
    public String Description;
	public int ID;
	public ListItem Volunteer;

    public PredictorLawVolunteerModel () {}

    public PredictorLawVolunteerModel (JSONObject json)
	{
		super (json);
	}
}
