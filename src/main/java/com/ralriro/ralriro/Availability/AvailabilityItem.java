/*
 * Availability entry parsed from JSON; the inherited rectangle holds its drawn bounds, and
 * isMarked flags it for deletion.
 */
package com.ralriro.ralriro.Availability;

import android.graphics.RectF;

import com.ralriro.ralriro.Models.AvailabilityModel;

import org.json.JSONObject;

public class AvailabilityItem extends RectF {
    public boolean isMarked;
    public AvailabilityModel data;

    public AvailabilityItem(JSONObject jsonObject) {
        data = new AvailabilityModel(jsonObject);
    }
}
