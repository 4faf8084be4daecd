/*
 * Holds one free-text other academic experience entry of a law predictor profile with its ID, read
 * from JSON through the parent constructor.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawOtherAcademicExperienceModel extends JsonSourceObject implements Serializable
{
    public String Description;
	public int ID;

    public PredictorLawOtherAcademicExperienceModel () {}

    public PredictorLawOtherAcademicExperienceModel (JSONObject json)
	{
		super (json);
	}
}
