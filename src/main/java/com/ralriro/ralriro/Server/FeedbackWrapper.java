/*
 * Static helpers for feedback requests: fetching the questions for a product as a JSON array,
 * posting answers with no result returned, and saving a free feedback message.
 */
package com.ralriro.ralriro.Server;

import bolts.Task;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackWrapper {
    public static Task<JSONArray> getQuestionsForProduct(int productID) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("gtProductID", productID);

        return ServerHelpers.runRequestArray("/Feedback/GetQuestionsForProduct", requestParams);
    }

    public static void saveAnswers(String answers) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("data", answers);

        ServerHelpers.runRequest("/Feedback/SaveFeedbackAnswer", requestParams);
    }

    /**
     * Both strings are trimmed before sending, so a null feedback or email address throws
     * NullPointerException before any request is made.
     */
    public static Task<JSONObject> saveFeedback(String feedback, String emailAddress, android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("content", feedback.trim());
        requestParams.put("emailAddress", emailAddress.trim());

        return ServerHelpers.runRequestObj("/QuestionOrFeedback/SaveItem", requestParams, context);
    }
}
