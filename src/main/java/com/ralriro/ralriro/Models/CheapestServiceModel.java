/*
 * Holds a service offer with ID, name, type, minutes and price. Every field is boxed, so each
 * stays null until set.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class CheapestServiceModel extends JsonSourceObject{
    public Integer ServiceID;
    public String ServiceName;
    public Integer ServiceType;
    public Integer Minutes;
    public Double Price;

    public CheapestServiceModel()
    {
    }
    public CheapestServiceModel(JSONObject sourceObject)
    {
        super(sourceObject);
    }

}
