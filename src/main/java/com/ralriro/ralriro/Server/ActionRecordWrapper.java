/*
 * Sends one action record naming a school and a program to /Schools/RecordAction through
 * ServerHelpers and returns a Task for the JSON object reply. The school and program ids are boxed
 * Integers.
 */
package com.ralriro.ralriro.Server;

import bolts.Task;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ActionRecordWrapper {

    public static Task<JSONObject> Record(String action, Integer schoolID, Integer programID, android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("schoolID", schoolID);
        requestParams.put("programID", programID);
        requestParams.put("action", action);

        return ServerHelpers.runRequestObj("/Schools/RecordAction", requestParams, context);
    }

}
