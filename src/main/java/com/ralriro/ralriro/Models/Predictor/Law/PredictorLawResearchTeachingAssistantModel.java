/*
 * Holds one research or teaching assistant entry of a law predictor profile, with two role flags,
 * an ID and whole years, read from JSON.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawResearchTeachingAssistantModel extends JsonSourceObject implements Serializable
{
    public boolean
	IsResearchAssistant,
	IsTeachingAssistant;
	public int ID,
	NumberOfYears;

    public PredictorLawResearchTeachingAssistantModel () {}

    public PredictorLawResearchTeachingAssistantModel (JSONObject json)
	{
		super (json);
	}
}
