/*
 * Holds one journal position chosen from a list item for a law predictor profile, with its ID,
 * read from JSON through the parent constructor.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictorLawPositionsInJournalModel extends JsonSourceObject implements Serializable
{
    public int ID;
	public ListItem PositionInJournal;

    public PredictorLawPositionsInJournalModel () {}

    public PredictorLawPositionsInJournalModel (JSONObject json)
	{
		super (json);
	}
}
