/*
 * Holds one publication chosen from a list item for a law predictor profile, with its ID, read
 * from JSON through the parent constructor.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawPublicationModel extends JsonSourceObject implements Serializable
{
    public ListItem Publication;
	public int ID;

    public PredictorLawPublicationModel () {}

    public PredictorLawPublicationModel (JSONObject json)
	{
		super (json);
	}
}
