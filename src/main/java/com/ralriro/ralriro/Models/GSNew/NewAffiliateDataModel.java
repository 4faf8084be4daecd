/*
 * Holds one affiliate entry whose JSON constructor never throws: a missing or mistyped key becomes
 * a default value instead of an exception.
 */
package com.ralriro.ralriro.Models.GSNew;

import org.json.JSONObject;

public class NewAffiliateDataModel {
    public int Id;
    public String ShortText;
    public String LongText;
    public String Product;
    public String Affiliator;

    public NewAffiliateDataModel(int Id, String ShortText, String LongText, String Product, String Affiliator) {
        this.Id = Id;
        this.ShortText = ShortText;
        this.LongText = LongText;
        this.Product = Product;
        this.Affiliator = Affiliator;
    }

    public NewAffiliateDataModel(JSONObject jobj) {
        // The helpers are static because this(...) must be the first statement, before any
        // instance method could run.
        this(getInt(jobj, "Id"), getString(jobj, "ShortText"), getString(jobj, "LongText"), getString(jobj, "Product"), getString(jobj, "Affiliator"));
    }

    private static String getString(JSONObject jobj, String key) {
        try {
            // The cast can fail as well as the lookup: a numeric value throws ClassCastException,
            // which is caught, so the field becomes an empty string.
            return (String) jobj.get(key);
        } catch (Exception err) {
            return "";
        }
    }

    private static int getInt(JSONObject jobj, String key) {
        try {
            return jobj.getInt(key);
        } catch (Exception err) {
            // -1 marks a missing or non-integer Id.
            return -1;
        }
    }
}
