/*
 * Holds one affiliate category: ID, index, name, icon and its affiliate list. The JSON constructor
 * passes the source object straight to JsonSourceObject.
 */
package com.ralriro.ralriro.Models;

import java.util.ArrayList;

import org.json.JSONObject;

public class AffiliateCategoryModel extends JsonSourceObject {
    public int CategoryID;
    public int Index;
    public String CategoryName;
    public String CategoryIcon;
    public ArrayList<AffiliateResultModel> Affiliates;

    public AffiliateCategoryModel()
    {

    }

    public AffiliateCategoryModel(JSONObject sourceObject)
    {
        super(sourceObject);
    }
}
