/*
 * Holds one duration option with a label, value and minutes. toString returns Label, so any
 * adapter or spinner that calls toString shows the label.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class DurationValuesModel extends JsonSourceObject{
    public String Label;
    public Integer Value;
    public Integer Minutes;

    @Override
    public String toString() {
        return Label;
    }

    public DurationValuesModel()
    {
    }

    public DurationValuesModel(JSONObject sourceObject)
    {
        super(sourceObject);
    }
}
