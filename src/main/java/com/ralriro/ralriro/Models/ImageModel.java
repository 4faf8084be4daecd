/*
 * Pairs an ID with an image string, filled from JSON by matching field names.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class ImageModel extends JsonSourceObject {
    public int ID;
    public String Image;
    public ImageModel(){}
    public ImageModel(JSONObject data){
        super(data);
    }
}
