/*
 * Static helpers that each build a RequestParams form for one server endpoint and hand it to
 * ServerHelpers.runRequestObj. Each returns the resulting Bolts task of a JSON object for the
 * caller to chain on, except saveReasonForCancellation, which returns nothing. They cover one
 * meeting's details, its feedback and summary forms, coupons, plans, payments and booking. No
 * state is kept between calls, so the methods can run in any order. Most pass the caller's Context
 * on, but cancelMeeting and payForProduct use the overload without one. Beyond filling the form,
 * the only work here is the week-start arithmetic for the closest-time lookup and the fallback
 * values used when booking.
 */
package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;

import com.ralriro.ralriro.Models.CouponModel;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.MeetingSummaryModel;
import com.ralriro.ralriro.Models.OrderModel;
import com.loopj.android.http.RequestParams;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class MeetingWrapper {

    /**
     * Fetches the meeting by ID from the calendar endpoint; the JSON comes back unparsed, so any
     * mapping to a model is left to the caller.
     */
    public static Task<JSONObject> getOrderModelForMeeting(int meetingID, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);

        String urlEndpoint = "/Calendar/GetMeeting";
        return ServerHelpers.runRequestObj(urlEndpoint, params, context);
    }

    public static Task<JSONObject> getMeetingSummary(int meetingID, Context context) {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);

        String urlEndpoint = "/Sessions/GetMeetingSummary";
        return ServerHelpers.runRequestObj(urlEndpoint, params, context);
    }

    public static Task<JSONObject> getMeetingFeedbackData(int meetingID, Context context) {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);

        String urlEndpoint = "/Sessions/GetMeetingFeedbackData";
        return ServerHelpers.runRequestObj(urlEndpoint, params, context);
    }

    /**
     * Each rating is a boxed Integer put under its own capitalised key, while the ID stays under
     * the lowerCamel key meetingID; the server receives these exact spellings, so renaming a key
     * changes what is sent.
     */
    public static Task<JSONObject> saveRatingForm(int meetingID, Integer careRating, Integer useOfTimeRating, Integer helpfulAdviceRating, Integer preparedRating, Integer valueForMoneyRating, Integer recommendRating, Integer AVRating, String feedback, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);
        params.put("CareRating", careRating);
        params.put("UseOfTimeRating", useOfTimeRating);
        params.put("HelpfulAdviceRating", helpfulAdviceRating);
        params.put("PreparedRating", preparedRating);
        params.put("ValueForMoneyRating", valueForMoneyRating);
        params.put("RecommendRating", recommendRating);
        params.put("AVRating", AVRating);
        params.put("Feedback", feedback);

        String urlEndpoint = "/Sessions/SaveRatingForm";
        return ServerHelpers.runRequestObj(urlEndpoint, params, context);
    }

    /**
     * summary must be non-null because its three fields are read directly; they go out under
     * mainTopics, toolsGiven and furtherHelp to the SaveSessionSummaryForm endpoint.
     */
    public static Task<JSONObject> saveMeetingSummary(int meetingID, MeetingSummaryModel summary, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);
        params.put("mainTopics", summary.mainTopics);
        params.put("toolsGiven", summary.toolsGiven);
        params.put("furtherHelp", summary.furtherHelp);

        String urlEndpoint = "/Sessions/SaveSessionSummaryForm";
        return ServerHelpers.runRequestObj(urlEndpoint, params, context);
    }

    public static Task<JSONObject> confirmMeetingClicked(int meetingID, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);

        String url = "/MarketPlace/ConfirmMeetingJson";
        return ServerHelpers.runRequestObj(url, params, context);
    }

    /**
     * Cancelling goes through the decline endpoint with isCancel set to true, and uses the
     * runRequestObj overload that takes no Context.
     */
    public static Task<JSONObject> cancelMeeting(int meetingID)
    {

        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);
        params.put("isCancel", true);

        String url = "/MarketPlace/DeclineMeetingJson";
        return ServerHelpers.runRequestObj(url, params);
    }

    /**
     * Optional IDs are added only when present: gtProductID and schoolID when non-null,
     * predictorID only when non-null and above zero. So a predictorID of 0 or -1 is left out
     * entirely, while couponID, studentDiscount, the payment method string, token and email are
     * always put.
     */
    public static Task<JSONObject> payForProduct(Integer gtProductID, String couponID, boolean studentDiscount, Integer predictorID, Integer schoolID, String paymentMethodString, String token,String emailAddress)
    {

        RequestParams params = new RequestParams();
        if (gtProductID != null)
            params.put("gtProductID", gtProductID);
        params.put("couponID", couponID);
        params.put("studentDiscount", studentDiscount);
        if (predictorID != null && predictorID > 0)
            params.put("predictorID", predictorID);
        if (schoolID != null)
            params.put("schoolID", schoolID);
        params.put("paymentMethodString", paymentMethodString);
        params.put("token", token);
        params.put("emailAddress", emailAddress);

        String url = "/MarketPlace/PayForProduct";
        return ServerHelpers.runRequestObj(url, params);
    }

    /**
     * A null coachID leaves the form without a coachID field, and the request is still sent.
     */
    public static Task<JSONObject> isCoachBlockedForUser(Integer coachID, Context context) {
        RequestParams params = new RequestParams();
        if (coachID != null)
            params.put("coachID", coachID);

        String url = "/Main/IsCoachBlockedForUser";
        return ServerHelpers.runRequestObj(url, params, context);
    }

    public static Task<JSONObject> getViewedFile(int meetingID, Context context) {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);

        String url = "/Files/GetViewedFile";
        return ServerHelpers.runRequestObj(url, params, context);
    }

    public static Task<JSONObject> verifyCoupon(String couponID,Context context)
    {
        RequestParams params = new RequestParams();
        params.put("couponID",couponID);

        String url = "/MarketPlace/VerifyCoupon";
        return ServerHelpers.runRequestObj(url,params,context);
    }

    /**
     * params stays null unless predictorID is positive; for example 7 sends predictorID=7, while
     * null or 0 sends the request with a null form.
     */
    public static Task<JSONObject> getAvailablePlans(Integer predictorID, Context context)
    {
        RequestParams params = null;
        if (predictorID != null && predictorID > 0)
        {
            params = new RequestParams();
            params.put("predictorID", predictorID);
        }

        String url = "/MarketPlace/GetAvaliablePlans";
        return ServerHelpers.runRequestObj(url,params,context);
    }
    public static Task<JSONObject> checkPaymentForProduct(String payKey,Context context)
    {
        RequestParams params = new RequestParams();
        params.put("payKey",payKey);

        String url = "/MarketPlace/CheckPaymentForProduct";
        return ServerHelpers.runRequestObj(url, params,context);
    }

    /**
     * The ID goes under the lowercase key id, next to payKey.
     */
    public static Task<JSONObject> paymentPreApprovedJson(int ID,String payKey,Context context)
    {
        RequestParams params = new RequestParams();
        params.put("id",ID);
        params.put("payKey",payKey);

        String url = "/MarketPlace/PaymentPreApprovedJson";
        return ServerHelpers.runRequestObj(url, params,context);
    }


    public static Task<JSONObject> getClosestAvailableTime(OrderModel order,Context context)
    {
        // Builds a new GTDateTime from the ISO string of the order's date, so the arithmetic below
        // works on its own object and leaves order.dateTime unchanged.
        GTDateTime dateTime = new GTDateTime(order.dateTime.getDate(true).toDateTimeISO().toString());
        // Week start: subtract the offset as minutes (offset times 60, cast to int), step back by
        // the Joda day of week (Monday 1 to Sunday 7) read from the unshifted date, then zero the
        // hour and minute. Example: Wednesday 14:30 with offset 2 becomes 12:30, then Sunday 12:30
        // after three days back, then Sunday 00:00. A Sunday steps back a full seven days.
        DateTime startWeek = dateTime.getDate(true).minusMinutes((int) (dateTime.getTimeZoneOffset() * 60)).minusDays(dateTime.getDate(true).getDayOfWeek()).withHourOfDay(0).withMinuteOfHour(0);
        String startDateString = startWeek.toDateTimeISO().toString();

        RequestParams params = new RequestParams();
        params.put("coachID",order.coachModel.ID);
        params.put("duration", order.meetingDuration);
        params.put("startDateString",startDateString);
        // day, hours and minutes come from getDate() with no argument, unlike the getDate(true)
        // used for the week start.
        params.put("day",order.dateTime.getDate().getDayOfWeek());
        params.put("hours",order.dateTime.getDate().getHourOfDay());
        params.put("minutes",order.dateTime.getDate().getMinuteOfHour());
        params.put("timeZoneOffset",order.dateTime.getTimeZoneOffset());
        params.put("meetingID",order.meetingID);

        String url = "/MarketPlace/GetClosestAvaliableTimeJson";
        return ServerHelpers.runRequestObj(url,params,context);
    }

    /**
     * Fallbacks keep every key present: a null meetingDateTime sends empty strings for date and
     * timeZoneOffset, a null providedServiceID sends 0, and a null coupon sends a null couponID.
     * paymentMethod has no such guard and must be non-null, since toString() is called on it.
     */
    public static Task<JSONObject> bookAndPay(int coach, int duration, GTDateTime meetingDateTime, GTEnumerators.paymentMethods paymentMethod, Integer providedServiceID, Integer serviceType, CouponModel coupon, String campaignName, String token, Context context) {
        RequestParams params = new RequestParams();
        params.put("coachID", coach);
        params.put("duration", duration);
        params.put("date", (meetingDateTime != null) ? meetingDateTime.getDate(true).toDateTimeISO().toString() : "");
        params.put("timeZoneOffset",(meetingDateTime != null) ? meetingDateTime.getTimeZoneOffset() : "");
        params.put("paymentMethod", paymentMethod.toString());
        params.put("token", token);
        params.put("providedServiceID", providedServiceID == null ? 0 : providedServiceID);
        // A null serviceType or 2 gives "Fixed"; any other value, such as 1 or 3, gives "Custom".
        params.put("serviceType", (serviceType != null && serviceType != 2) ? "Custom" : "Fixed");
        params.put("couponID", (coupon != null) ? coupon.CouponID : null);
        params.put("campaignName", campaignName);

        String url = "/MarketPlace/BookAndPay";
        return ServerHelpers.runRequestObj(url, params, context);
    }
    /**
     * Sends a null form; only the Context is passed along.
     */
    public static Task<JSONObject> cancelUserSubscriptions(Context context)
    {
        RequestParams params = null;
        String url = "/MarketPlace/CancelUserSubscriptions";
        return ServerHelpers.runRequestObj(url,params,context);
    }

    /**
     * The task from runRequestObj is discarded, so callers cannot wait on, or see, the outcome of
     * saving the reason.
     */
    public static void saveReasonForCancellation(int meetingID, String reason, Context context) {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);
        params.put("reason", reason);
        String url = "/Calendar/SaveReasonForCancellation";
        ServerHelpers.runRequestObj(url, params, context);
    }

    /**
     * suggestedTime must be non-null; it is sent as the ISO string of getDate(true) under newDate.
     */
    public static Task<JSONObject> suggestNewTime(int meetingID, GTDateTime suggestedTime, Context context) {
        RequestParams params = new RequestParams();
        params.put("meetingID", meetingID);
        params.put("newDate", suggestedTime.getDate(true).toDateTimeISO().toString());

        String url = "/Calendar/SuggestNewTimeJson";
        return ServerHelpers.runRequestObj(url, params, context);

    }
}
