/*
 * Holds one field-of-study choice: a display label, a numeric value and an image name, built
 * either directly or from a JSON object.
 */
package com.ralriro.ralriro.Models.GSNew;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldsOfStudyDataModel {
    public String Label;
    public int Value;
    public String ImageName;

    /**
     * Every key must be present and of a usable type, because the org.json getters throw
     * JSONException otherwise, so a bad object fails here instead of being built with defaults.
     */
    public FieldsOfStudyDataModel(JSONObject jobj) throws JSONException {
        this.Label = jobj.getString("Label");
        this.Value = jobj.getInt("Value");
        this.ImageName = jobj.getString("ImageName");
    }

    public FieldsOfStudyDataModel(String label, int val, String name) {
        this.Label = label;
        this.Value = val;
        this.ImageName = name;

    }
}
