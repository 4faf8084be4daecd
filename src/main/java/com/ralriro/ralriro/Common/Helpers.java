package com.ralriro.ralriro.Common;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Small conversions shared by the managers.
 */
public class Helpers {

    /**
     * Copies each key of the bundle into a JSON object; values JSON can't hold become their
     * string form. A null bundle gives an empty object.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null)
            return json;

        for (String key : bundle.keySet()) {
            try {
                // wrap gives null for values it can't convert; those are stored as their
                // String.valueOf text instead.
                Object value = JSONObject.wrap(bundle.get(key));
                json.put(key, value != null ? value : String.valueOf(bundle.get(key)));
            } catch (Exception ex) {
                // A key that fails is left out; the rest are still copied.
                ex.printStackTrace();
            }
        }
        return json;
    }
}
