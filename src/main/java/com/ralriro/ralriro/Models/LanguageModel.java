/*
 * Language entry holding only a Name, bound from JSON by field name.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class LanguageModel extends JsonSourceObject {
    public String Name;

    public LanguageModel(){}
    public LanguageModel(JSONObject data){
        super(data);
    }
}
