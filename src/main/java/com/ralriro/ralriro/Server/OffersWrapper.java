/*
 * Two helpers for offers: getOffers fetches a JSON array using an empty form, and OfferClicked
 * reports a click on one offer by ID, always tagging the platform as Android.
 */
package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersWrapper {


    public static Task<JSONArray> getOffers(Context context)
    {
        RequestParams params = new RequestParams();

        String url = "/Offers/GetOffers";
        return ServerHelpers.runRequestArray(url, params, context);
    }

    public static Task<JSONObject> OfferClicked(int id, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("platform", "Android");
        params.put("id", id);

        String url = "/Offers/OfferClicked";
        return ServerHelpers.runRequestObj(url, params, context);
    }
}
