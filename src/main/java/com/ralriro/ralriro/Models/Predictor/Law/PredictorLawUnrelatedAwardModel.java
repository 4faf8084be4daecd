/*
 * Holds one unrelated award entry of a law predictor profile: a description, an ID and a list item
 * in a field named Volunteer, read from JSON.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawUnrelatedAwardModel extends JsonSourceObject implements Serializable
{
    public String Description;
	public int ID;
	public ListItem Volunteer;

    public PredictorLawUnrelatedAwardModel () {}

    public PredictorLawUnrelatedAwardModel (JSONObject json)
	{
		super (json);
	}
}
