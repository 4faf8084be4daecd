/*
 * Pairs a predictor field with a target school as ListItem values, with no logic beyond the
 * superclass JSON constructor.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class PredictorFieldDataModel extends JsonSourceObject {
	public ListItem PredictorField;

	public ListItem TargetSchool;

	public PredictorFieldDataModel() {
	}

	public PredictorFieldDataModel(JSONObject jsonObject) {
		super(jsonObject);
	}

}
