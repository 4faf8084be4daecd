/*
 * Static helpers for coach setup requests under /CoachFlow. Each passes its fields and a Context
 * to ServerHelpers and returns a Task for the JSON object reply. getServicesForCoach sends no
 * parameters at all and passes null for them.
 */
package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;

import com.ralriro.ralriro.Models.UserDataModel;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CoachWrapper {

    /**
     * Several parameters go under other keys: nationality as homeCountries, position as
     * currentPosition, experience as bestTip, and tempProfileFeedbackAllowed as
     * profileFeedbackAllowed.
     */
    public static Task<JSONObject> saveCoachUserData(String name, String nationality, String position, String experience, String emailAddress, String password, String coachToken, boolean tempProfileFeedbackAllowed, android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("name",name);
        requestParams.put("homeCountries",nationality);
        requestParams.put("currentPosition",position);
        requestParams.put("bestTip",experience);
        requestParams.put("emailAddress",emailAddress);
        requestParams.put("password",password);
        requestParams.put("coachToken",coachToken);
        requestParams.put("profileFeedbackAllowed",tempProfileFeedbackAllowed);

        return ServerHelpers.runRequestObj("/CoachFlow/SaveCoachUserData", requestParams,context);
    }

    /**
     * The key BookAheadInDays starts with a capital letter, unlike most keys here, and is sent as
     * written.
     */
    public static Task<JSONObject> saveAvailabilityForm(int bookAheadInDays, android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("BookAheadInDays",bookAheadInDays);

        return ServerHelpers.runRequestObj("/CoachFlow/SaveAvailabilityForm", requestParams,context);
    }

    public static Task<JSONObject> getServicesForCoach(android.content.Context context) {
        return ServerHelpers.runRequestObj("/CoachFlow/GetServicesForCoach", null, context);
    }

    /**
     * Both service lists travel as single strings built by the caller.
     */
    public static Task<JSONObject>  saveServicesForCoach(String fixedServices, String additionalServices, android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("fixedServices",fixedServices);
        requestParams.put("additionalServices",additionalServices);

        return ServerHelpers.runRequestObj("/CoachFlow/SaveServicesForCoach", requestParams,context);
    }

    /**
     * Only the summary, the match description and the result of getLanguages are sent, the last
     * under languageCollection.
     */
    public static Task<JSONObject> saveFitForm(UserDataModel mUserData, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Summary",mUserData.Summary);
        requestParams.put("MatchDescription",mUserData.MatchDescription);
        requestParams.put("languageCollection",mUserData.getLanguages());

        return ServerHelpers.runRequestObj("/CoachFlow/SaveFitForm", requestParams,context);
    }
}
