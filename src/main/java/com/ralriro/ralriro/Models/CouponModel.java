/*
 * Holds a coupon with its ID plus a percentage discount and an amount discount. Both discounts are
 * boxed, so either can stay null.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class CouponModel extends JsonSourceObject {
    public String CouponID;
    public Double DiscountPercentage;
    public Double DiscountAmount;

    public CouponModel()
    {
    }
    public CouponModel(JSONObject sourceObject)
    {
        super(sourceObject);
    }
}
