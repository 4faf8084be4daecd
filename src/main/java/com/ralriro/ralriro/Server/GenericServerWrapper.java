/*
 * Static helpers for assorted requests: the fields-of-study list as a JSON array, the user's
 * newsfeed and an affiliate click as JSON objects, and a selection log whose result is not
 * returned.
 */
package com.ralriro.ralriro.Server;

import bolts.Task;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericServerWrapper {
    public static Task<JSONArray> getFieldsOfStudy(android.content.Context context) {
        return ServerHelpers.runRequestArray("/FieldsOfStudy/GetFieldsOfStudy", null, context);
    }

    /**
     * The questionnaireAnswered flag is sent under the key questionnaireSaved.
     */
    public static void logFieldOfStudySelection(Integer fieldOfStudyID, Integer predictorFieldID, boolean questionnaireAnswered) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("fieldOfStudyID", fieldOfStudyID);
        requestParams.put("predictorFieldID", predictorFieldID);
        requestParams.put("questionnaireSaved", questionnaireAnswered);

        ServerHelpers.runRequest("/FieldsOfStudy/LogFieldOfStudySelection", requestParams);
    }

    public static Task<JSONObject> getNewsfeed(android.content.Context context) {
        return ServerHelpers.runRequestObj("/Newsfeed/GetNewsfeedForUser", null, context);
    }

    public static Task<JSONObject> affiliateLinkClicked(Integer affiliateUserID, Integer affiliateLinkID, String src, android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("affiliateUserID", affiliateUserID);
        // A null affiliateLinkID leaves the key out of the request, while the user id and src are
        // always added; unlike AffiliateWrapper, the caller chooses the source.
        if (affiliateLinkID != null)
            requestParams.put("affiliateLinkID", affiliateLinkID);
        requestParams.put("src", src);

        return ServerHelpers.runRequestObj("/Affiliates/AffiliateLinkClicked", requestParams, context);
    }
}
