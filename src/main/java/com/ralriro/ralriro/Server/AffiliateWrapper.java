/*
 * Reports an affiliate link click to the server and returns a Task for the JSON object reply. The
 * source is always the fixed string PredictorPopupAndroid, and no Context is passed.
 */
package com.ralriro.ralriro.Server;

import bolts.Task;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AffiliateWrapper {
    public static Task<JSONObject> AffiliateClicked(int affiliateUserID, int affiliateLinkID) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("affiliateUserID", affiliateUserID);
        requestParams.put("affiliateLinkID", affiliateLinkID);
        requestParams.put("src", "PredictorPopupAndroid");

        return ServerHelpers.runRequestObj("/Affiliates/AffiliateLinkClicked", requestParams);
    }
}
