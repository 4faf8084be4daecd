package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;

import com.ralriro.ralriro.Models.UserSettingsModel;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrapper for all calls related to user-profile activities.
 */
public class UserProfileWrapper
{
    // Basic data about the current user.
    public static Task<JSONObject> loadUserInfo()
    {
        // Sent with no params and no context.
        return ServerHelpers.runRequestObj("/UserProfile/GetBasicUserData", null);
    }

    /**
     * Save the user's time zone to their profile.
     * @param offset The offset from UTC.
     */
    public static void reportTimeZone(double offset)
    {
        // Fire-and-forget: the returned task is discarded, so failures here are never seen by the
        // caller.
        RequestParams params = new RequestParams();
        params.put("offset", offset);

        ServerHelpers.runRequest("/UserProfile/SetTimeZone", params);
    }

    /**
     * Get the data of a given coach based on his id.
     * @param id The id of the coach.
     * @param context The context from which the request is created.
     * @return The task containing the requested data.
     */
    public static Task<JSONObject> getCoachData(int id, Context context)
    {
        RequestParams params = new RequestParams();
        // This endpoint takes the key "id", while getCoachByID sends the same kind of value under
        // "coachID".
        params.put("id", id);
        return ServerHelpers.runRequestObj("/UserProfile/GetCoachData", params, context);
    }

    /**
     * Get the data of a given coach based on his id.
     * @param coachID The id of the coach.
     * @param context The context from which the request is created.
     * @return The task containing the requested data.
     */
    public static Task<JSONObject> getCoachByID(int coachID, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("coachID", coachID);
        return ServerHelpers.runRequestObj("/UserProfile/GetCoachByID", params, context);
    }

    /**
     * Set's the user's coach privacy.
     * @param state the privacy state to set.
     */
    public static Task<JSONObject> setCoachPrivacy(boolean state, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("state", state);
        return ServerHelpers.runRequestObj("/UserProfile/SetCoachPrivacy", params, context);
    }

    /**
     * Save a personal learning card.
     * @param educationForUser the data overview of the card
     */
    public static Task<JSONObject> saveEducationForUser(String educationForUser, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("data", educationForUser);
        return ServerHelpers.runRequestObj("/EducationForUser/SaveEducationForUser", params, context);
    }

    /**
     * Delete a personal learning card.
     * @param id the id of the card to delete.
     */
    public static Task<JSONObject> deleteEducationItem(int id, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return ServerHelpers.runRequestObj("/EducationForUser/DeleteItem", params, context);
    }

    /**
     * Get the settings/preferences of the current user.
     * @param context The context from which the request is created.
     */
    public static Task<JSONObject> getSettings(Context context)
    {
        return ServerHelpers.runRequestObj("/UserProfile/GetSettings", null, context);
    }

    /**
     * Save the user's settings/preferences.
     * @param settings The settings object to save.
     * @param context The context from which the request is created.
     */
    public static Task<JSONObject> saveSettings(UserSettingsModel settings, Context context)
    {
        RequestParams params = new RequestParams();
        // The settings travel as a single string field named "data", produced by Stringify.
        params.put("data", settings.Stringify());
        return ServerHelpers.runRequestObj("/UserProfile/SaveSettings", params, context);
    }

    /**
     * Load the live list of meetings for a given user.
     * @param context The context from which the request is created.
     */
    public static Task<JSONArray> getMeetingsForUser(Context context)
    {
        // The only call here that expects a JSON array response.
        return ServerHelpers.runRequestArray("/UserProfile/GetMeetingsForUser", null, context);
    }
}
