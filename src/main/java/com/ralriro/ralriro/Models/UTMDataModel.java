/*
 * Holds the five UTM campaign values (source, medium, campaign, content, term) with no logic
 * beyond the superclass constructor.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class UTMDataModel extends JsonSourceObject {
	public String Source;
	public String Medium;
	public String Campaign;
	public String Content;
	public String Term;

	public UTMDataModel() {
	}

	public UTMDataModel(JSONObject jsonObject) {
		super(jsonObject);
	}
}
