/*
 * Holds one recommender entry of a law predictor profile: the recommender list item, a
 * description, an ID and an integer LetterQuality, read from JSON.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawRecommendersModel extends JsonSourceObject implements Serializable
{
    public String Description;
	public int ID,
	LetterQuality;
	public ListItem Recommender;

    public PredictorLawRecommendersModel () {}

    public PredictorLawRecommendersModel (JSONObject json)
	{
		super (json);
	}
}
