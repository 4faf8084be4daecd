/*
 * Static helpers for message traffic: loading and saving messages, fetching a meeting's messages
 * by a maximum message ID, logging a notification, checking time extension and reading session
 * info. Each builds a RequestParams form and passes it to ServerHelpers, which returns a Bolts
 * task of a JSON object. GetNewMessages instead reads a JSON array, and logNotification returns
 * nothing. Only loadMessages passes a Context; the rest use the overloads without one.
 */
package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;

import com.ralriro.ralriro.Models.MessageModel;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesWrapper {

    /**
     * startPoint is always sent, while userID and messageID are boxed and passed on without a null
     * check.
     */
    public static Task<JSONObject> loadMessages(int startPoint, Integer userID, Integer messageID, Context context){
        RequestParams params = new RequestParams();
        params.put("startPoint", startPoint);
        params.put("userID", userID);
        params.put("messageID", messageID);

        String endPoint = "/Messages/GetMessagesJson";
        return ServerHelpers.runRequestObj(endPoint, params, context);
    }

    /**
     * Content is trimmed before sending, so it must be non-null; the receiver and parent IDs are
     * taken straight from the model.
     */
    public static Task<JSONObject> saveMessage(MessageModel msg){
        RequestParams params = new RequestParams();
        params.put("toUserID", msg.ReceivingUserID);
        params.put("content", msg.Content.trim());
        params.put("parentID", msg.ParentID);

        String endPoint = "/Messages/SaveMessage";
        return ServerHelpers.runRequestObj(endPoint, params);
    }

    public static void logNotification(String notificationID) {

        RequestParams params = new RequestParams();
        // Log's notification ID.
        params.put("notificationID", notificationID);
        // answer is always sent as true.
        params.put("answer", true);

        String url = "/Messages/LogNotification";
        // We don't care about the result.
        ServerHelpers.runRequestObj(url, params);
    }

    public static Task<JSONObject> GetMessages(int meetingID,int maxMessageID)
    {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);
        params.put("maxMessageID", maxMessageID);

        String url = "/Sessions/GetMessagesForMeeting";
        return ServerHelpers.runRequestObj(url, params);
    }

    /**
     * Same form as GetMessages, but it reads a JSON array from the new-messages endpoint through
     * runRequestArray.
     */
    public static Task<JSONArray> GetNewMessages(int meetingID,int maxMessageID)
    {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);
        params.put("maxMessageID", maxMessageID);

        String url = "/Sessions/GetNewMessagesForMeeting";
        return ServerHelpers.runRequestArray(url, params);
    }

    public static Task<JSONObject> getMeetingSessionInfo(int meetingID) {

        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);

        // The ID is both appended to the query string and put in the form, so the endpoint
        // receives meetingID in both places.
        String url = "/Sessions/GetSessionInfo?meetingID=" + meetingID;
        return ServerHelpers.runRequestObj(url, params);
    }

    public static Task<JSONObject> getChatSessionInfo(int chatID) {

        RequestParams params = new RequestParams();
        params.put("chatID", chatID);

        // Same pattern with chatID; both info methods share the GetSessionInfo endpoint and differ
        // only in which ID key is sent.
        String url = "/Sessions/GetSessionInfo?chatID=" + chatID;
        return ServerHelpers.runRequestObj(url, params);
    }

    public static Task<JSONObject> isTimeExtensionPossible(int meetingID) {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);
        String url = "/Sessions/IsTimeExtensionPossible";
        return ServerHelpers.runRequestObj(url, params);
    }



}
