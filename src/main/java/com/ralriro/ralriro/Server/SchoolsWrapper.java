/*
 * Sends an interested user's email and school ID to the schools endpoint, adding programID only
 * when it is non-null, and returns the server's JSON object as a Bolts task.
 */
package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SchoolsWrapper {

    public static Task<JSONObject> saveInterestedUserInfo(String emailAddress, Integer schoolID, Integer programID, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("schoolID", schoolID);
        params.put("emailAddress", emailAddress);
        if (programID != null)
            params.put("programID", programID);

        String urlEndpoint = "/Schools/SaveIterstedUserInfo";
        return ServerHelpers.runRequestObj(urlEndpoint, params, context);
    }
}
