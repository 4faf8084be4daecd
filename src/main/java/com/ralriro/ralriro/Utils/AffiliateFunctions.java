/*
 * Keeps a process-wide list of affiliate categories and reports affiliate link clicks to the
 * server. setAffiliates rebuilds the shared Affiliates list from a JSON array and sorts it by
 * Index. affiliateClicked passes the server's "val" field to an optional listener once the request
 * succeeds.
 */
package com.ralriro.ralriro.Utils;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Models.AffiliateCategoryModel;
import com.ralriro.ralriro.Server.GenericServerWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AffiliateFunctions {
    /**
     * Shared by every caller; setAffiliates clears and refills this same list rather than
     * assigning a new one.
     */
    public static ArrayList<AffiliateCategoryModel> Affiliates = new ArrayList<>();

    public static void affiliateClicked(int affiliateUserID, final Integer affiliateLinkID, final String src, Context c, final gtOnServerResponseListener listener)
    {
        GenericServerWrapper.affiliateLinkClicked(affiliateUserID, affiliateLinkID, src, c).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                try{
                    if(listener != null)
                    {
                        JSONObject jv = task.getResult();
                        // Runs only when the request succeeds; a missing "val" or any other
                        // exception is swallowed, and the listener is then not called.
                        listener.onServerResponse(jv.get("val"));
                    }
                } catch (Exception ex){System.console();}
                return null;
            }
        });
    }

    public static void setAffiliates(JSONArray jv)
    {
        AffiliateFunctions.Affiliates.clear();

        // A JSONException inside the loop keeps the entries added so far, left unsorted.
        try{
            for(int i= 0; i < jv.length(); i++)
                AffiliateFunctions.Affiliates.add(new AffiliateCategoryModel((JSONObject) jv.get(i)));
            Collections.sort(AffiliateFunctions.Affiliates, new Comparator<AffiliateCategoryModel>() {
                @Override
                public int compare(AffiliateCategoryModel a1, AffiliateCategoryModel a2) {
                    // Orders by ascending Index: with Index 2 and 5, compare returns -1, so the
                    // category with Index 2 comes first.
                    return a1.Index >= a2.Index ? 1 : -1;
                }
            });
        } catch (JSONException jx){}
    }

}
