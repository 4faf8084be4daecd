/*
 * Holds one professional experience entry of a law predictor profile: a description, an ID and a
 * fractional number of years, read from JSON.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawProfessionalExperienceModel extends JsonSourceObject implements Serializable
{
    public String Description;
	public int ID;
	public double NumberOfYears;

    public PredictorLawProfessionalExperienceModel () {}

    public PredictorLawProfessionalExperienceModel (JSONObject json)
	{
		super (json);
	}
}
