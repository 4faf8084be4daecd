/*
 * Static helpers for app-wide requests: loading and saving the applicant's questionnaire data,
 * fetching start data, and logging UTM strings, locations and user events. The two getters and the
 * save return Tasks for JSON object replies. The three log methods use runRequest and return
 * nothing.
 */
package com.ralriro.ralriro.Server;

import bolts.Task;

import com.ralriro.ralriro.Utils.GuiFunctions;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GlobalsWrapper {
    public static Task<JSONObject> getApplicantData(android.content.Context context) {
        return ServerHelpers.runRequestObj("/Questionnaire/GetUserData", null, context);
    }

    /**
     * Keys are sent with the casing written here, mostly capitalised but targetSchool and variant
     * in lower case.
     */
    public static Task<JSONObject> saveApplicantData(String name, String homeCountry, String fieldOfStudy, String targetCountry, String targetSchool, String helpTopic, String emailAddress, String password, int variant, android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Name", name);
        requestParams.put("HomeCountry", homeCountry);
        requestParams.put("FieldOfStudy", fieldOfStudy);
        requestParams.put("TargetCountry", targetCountry);
        requestParams.put("targetSchool", targetSchool);
        requestParams.put("HelpTopic", helpTopic);

        requestParams.put("EmailAddress", emailAddress);
        requestParams.put("Password", password);
        requestParams.put("variant", variant);

        return ServerHelpers.runRequestObj("/Questionnaire/SaveUserData", requestParams, context);
    }

    public static void saveUTMData(String dataString) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("utmString", dataString);

        ServerHelpers.runRequest("/GenericData/SaveUTMData", requestParams);
    }

    /**
     * Neither parameters nor a Context are passed for the start data.
     */
    public static Task<JSONObject> getAllStartData() {
        return ServerHelpers.runRequestObj("/GenericData/GetStartData", null);
    }

    public static void logLocation(String pathName, String deviceToken) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("pathName", pathName);

        // Any exception while reading the build fields is caught and ignored, so the request then
        // goes out without deviceInfo.
        try {
            String deviceData = android.os.Build.MANUFACTURER
                    + ", Model: " + android.os.Build.MODEL
                    + ", Os: Android, OsVersion: " + android.os.Build.VERSION.RELEASE
                    + ", OsBuild: " + android.os.Build.ID
                    + ", BoolLoader: " + android.os.Build.BOOTLOADER;
            // The value reads as MANUFACTURER: followed by the maker, then Model, Os, OsVersion,
            // OsBuild and BoolLoader pairs separated by commas.
            requestParams.put("deviceInfo", "MANUFACTURER: " + deviceData);
        } catch (Exception e) {
        }

        // The device token is added only when GuiFunctions.IsNullOrEmptyString reports false for
        // it.
        if (!GuiFunctions.IsNullOrEmptyString(deviceToken)) {
            requestParams.put("deviceToken", deviceToken);
        }

        // The path climbs one level above the normal API base to reach the RalriRo controller.
        ServerHelpers.runRequest("/../RalriRo/LogLocation", requestParams);
    }

    public static void saveEvent(int eventID, String comments) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("eventID", eventID);
        requestParams.put("comments", comments);

        ServerHelpers.runRequest("/UserEvents/SaveEvent", requestParams);
    }
}
