/*
 * String key and value filled from JSON by matching field names.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class KeyValuePair extends JsonSourceObject {
    public String Key;
    public String Value;

    public KeyValuePair(){}
    public KeyValuePair(JSONObject data){
        super(data);
    }
}
