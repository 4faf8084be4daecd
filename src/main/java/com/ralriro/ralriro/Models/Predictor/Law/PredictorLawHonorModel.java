/*
 * Holds one honor entry of a law predictor profile, filled from JSON by the parent constructor.
 * When the chosen Honor is named "Graduated with honors", the NumberOfWinnings field is hidden and
 * disabled; every other case defers to the parent.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawHonorModel extends JsonSourceObject implements Serializable
{
    public String Description;
	public int ID,
	NumberOfWinnings;
	public ListItem Honor;

    public PredictorLawHonorModel () {}

    public PredictorLawHonorModel (JSONObject json)
	{
		super (json);
	}

    /**
     * Returns null for NumberOfWinnings while Honor reads "Graduated with honors", so no count is
     * reported for that honor; otherwise the parent lookup supplies the value.
     */
    @Override
	public Object getValue(final String attributeName)
	{
		if (attributeName == "NumberOfWinnings")
		{
			if (Honor != null && Honor.Name.equals("Graduated with honors"))
				return null;
			else
				return super.getValue(attributeName);
		}
		else
			return super.getValue(attributeName);
	}
    /**
     * Applies the same Honor test as getValue, so NumberOfWinnings cannot be edited whenever its
     * value reads as null.
     */
    @Override
	public boolean isFieldEnabled(final String attributeName)
	{
		if (attributeName == "NumberOfWinnings")
		{
			if (Honor != null && Honor.Name.equals("Graduated with honors"))
				return false;
			else
				return super.isFieldEnabled(attributeName);
		}
		else
			return super.isFieldEnabled(attributeName);
	}
}
