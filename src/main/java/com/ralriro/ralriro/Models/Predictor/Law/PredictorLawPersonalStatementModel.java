/*
 * Holds one personal statement option of a law predictor profile, with a selected flag and its
 * list item, read from JSON through the parent.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawPersonalStatementModel extends JsonSourceObject implements Serializable
{
    public boolean IsSelected;
	public ListItem PredictorLawPersonalStatement;
	public int ID;

    public PredictorLawPersonalStatementModel () {}

    public PredictorLawPersonalStatementModel (JSONObject json)
	{
		super (json);
	}
}
