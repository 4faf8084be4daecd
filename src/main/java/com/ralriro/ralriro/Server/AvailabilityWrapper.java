/*
 * Static helpers for availability requests, each building RequestParams and calling ServerHelpers
 * with an /Availability path and a Context. Reading, saving and deleting selections returns a Task
 * for a JSON array, while the time-frame query returns a JSON object. Dates travel as ISO strings,
 * and getItems and saveSelection also carry a time zone offset taken from a GTDateTime.
 */
package com.ralriro.ralriro.Server;

import bolts.Task;

import com.ralriro.ralriro.Availability.AvailabilitySelection;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.OrderModel;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailabilityWrapper {

    public static Task<JSONArray> getItems(GTDateTime date, android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        // The start date steps back by the day-of-week number of getDate(). With Monday as 1 and
        // Sunday as 7, a Wednesday goes back three days to the Sunday before, and a Sunday goes
        // back a full week.
        requestParams.put("startDate", date.getDate(true).minusDays(date.getDate().getDayOfWeek()).toDateTimeISO().toString());
        requestParams.put("timezoneOffset",date.getTimeZoneOffset());
        return ServerHelpers.runRequestArray("/Availability/GetItems", requestParams, context);
    }

    public static Task<JSONArray> saveSelection(AvailabilitySelection availabilitySelection,android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("startDay",availabilitySelection.startDay);
        requestParams.put("startHour",availabilitySelection.startHour);
        requestParams.put("endDay",availabilitySelection.endDay);
        requestParams.put("endHour",availabilitySelection.endHour);
        // The offset comes from a new GTDateTime, the current time, rather than from the
        // selection.
        requestParams.put("timezoneOffset",new GTDateTime().getTimeZoneOffset());
        return ServerHelpers.runRequestArray("/Availability/SaveSelection", requestParams,context);
    }

    public static Task<JSONArray> deleteSelection(String idList,android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("idList",idList);
        return ServerHelpers.runRequestArray("/Availability/DeleteSelection", requestParams,context);
    }

    public static Task<JSONObject> getDataForTimeFrame(GTDateTime calendarTime, GTDateTime calendarBottomTime, OrderModel orderModel,android.content.Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("calendarStartDate", calendarTime.getDate(true).toDateTimeISO().toString());
        requestParams.put("calendarEndDate", calendarBottomTime.getDate(true).toDateTimeISO().toString());
        requestParams.put("userID", orderModel.coachModel.ID);
        requestParams.put("serviceID", orderModel.serviceID);
        requestParams.put("serviceType", orderModel.serviceType);
        // A meetingID of 0 or below is sent as null, so only a positive id is passed on.
        requestParams.put("meetingID", orderModel.meetingID > 0 ? orderModel.meetingID : null);

        return ServerHelpers.runRequestObj("/Availability/GetDataForTimeFrame", requestParams, context);
    }
}
