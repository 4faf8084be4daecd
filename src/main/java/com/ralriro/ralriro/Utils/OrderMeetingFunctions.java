/*
 * Builds OrderModel instances from server data and hands them to a listener. Each method starts a
 * fetch through a server wrapper, and a bolts onSuccess continuation turns the JSON result into
 * models once the task succeeds. A failed or cancelled task skips the continuation, so the
 * listener is never called then.
 */
package com.ralriro.ralriro.Utils;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.Models.OrderModel;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Server.UserProfileWrapper;

import org.json.JSONObject;

public class OrderMeetingFunctions {

    /**
     * Convenience overload with no coaching type or item selected.
     */
    public static void getOrderModelForCoach(int coachId, gtOnServerResponseListener listener) {
        getOrderModelForCoach(coachId, null, null, listener);
    }

    public static void getOrderModelForCoach(int coachId, Integer coachingTypeId, Integer coachingTypeItemId, final gtOnServerResponseListener listener) {
        UserProfileWrapper.getCoachData(coachId, Globals.appContext).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                // The whole result is read as the coach's data; the two ids, possibly null, go to
                // the OrderModel unchanged.
                UserDataModel coach = new UserDataModel(task.getResult());
                OrderModel om = new OrderModel(coach, coachingTypeId, coachingTypeItemId);
                listener.onServerResponse(om);
                return null;
            }
        });
    }

    public static void getOrderModelForMeeting(int meetingId, final gtOnServerResponseListener listener) {

        MeetingWrapper.getOrderModelForMeeting(meetingId, Globals.appContext).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                JSONObject result = task.getResult();
                // optJSONObject returns null for a missing "Meeting" or "Coach" key, and the model
                // constructors receive that null.
                Meeting meeting = new Meeting(result.optJSONObject("Meeting"));
                UserDataModel coach = new UserDataModel(result.optJSONObject("Coach"));
                OrderModel om = new OrderModel(meeting);
                // The coach's data is applied after the meeting-based model has been built.
                om.setDataAccordingToCoachModel(coach);
                listener.onServerResponse(om);
                return null;
            }
        });
    }
}
