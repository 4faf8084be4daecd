/*
 * Holds one recommender entry, a selected ListItem plus a free-text description; the JSON
 * constructor only hands the object to JsonSourceObject.
 */
package com.ralriro.ralriro.Models.Predictor;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import org.json.JSONObject;

public class RecommenderModel extends JsonSourceObject {
    public ListItem RecommenderSelection;
    public String Description;


    public RecommenderModel(){}
    public RecommenderModel(JSONObject jobj){
        super(jobj);
    }
}
