/*
 * Product record bound from JSON by field name. Its boxed fields stay null when the JSON omits
 * them.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class GTProductModel extends JsonSourceObject {
    public Integer ID;
    public String Title;
    public String Description;
    public Double Price;
    public Boolean StudentDiscount;
    public Boolean MonthlySubscription;
    public GTProductModel(){}
    public GTProductModel(JSONObject data){
        super(data);
    }
}
