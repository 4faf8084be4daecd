/*
 * Runs payments for meetings and products through Stripe and PayPal and reports results through
 * four empty hook methods that callers override. PayWithStripe turns card details into a Stripe
 * token and passes its id to onPaymentResult. orderMeeting books a meeting on the server. For
 * PayPal it hands the returned URL to onPaypalPaymentCreated; for Stripe it goes on to
 * preapproveMeeting, which ends in onMeetingOrdered with a meeting id or -1. payForProduct makes
 * the same split for products, ending in onPaypalPaymentCreated or onProductPaid, and each step
 * logs analytics events with a Bundle of its parameters.
 */
package com.ralriro.ralriro.Payments;

import android.os.Bundle;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.CouponModel;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONException;
import org.json.JSONObject;

public class Payments{
    public Payments(){

    }

    /**
     * Stripe tokenises the card asynchronously using Globals.StripeApiKey. The callback passes the
     * token id to onPaymentResult on success and null on error; an exception thrown before the
     * request is sent also yields null.
     */
    public void PayWithStripe(String cardNumber,int expMonth,int expYear,String cvv){
        Card card=new Card(cardNumber,expMonth,expYear,cvv);

        try {

            AnalyticsManager.getInstance().logEvent("PayWithStripe");

            Stripe stripe = new Stripe(Globals.appContext, Globals.StripeApiKey);

            stripe.createToken(
                    card,
                    new TokenCallback() {
                        public void onSuccess(Token token) {
                            AnalyticsManager.getInstance().logEvent("PayWithStripe_TokenSuccess");
                            onPaymentResult(token.getId());
                        }

                        public void onError(Exception error) {
                            AnalyticsManager.getInstance().logEvent("PayWithStripe_TokenFailure");
                            Log.d("Payments", error.toString());
                            GuiFunctions.ShowMessage(error.getMessage(), true);
                            // Null tells the override that tokenising failed; the user has already
                            // seen Stripe's error text.
                            onPaymentResult(null);
                        }
                    }
            );

        }catch(Exception ex){
            AnalyticsManager.getInstance().logEvent("PayWithStripe_TokenException");
            ex.printStackTrace();
            onPaymentResult(null);
        }
    }


    public void orderMeeting(int tutorId, int subjectId, GTDateTime meetingTime, GTEnumerators.paymentMethods paymentMethod, String price){
        // The ints box into the Integer overload, with -1 for predictor and school ids and no
        // coupon or promo code.
        orderMeeting(tutorId, subjectId, meetingTime, paymentMethod, price, -1, -1, null, null);
    }

    public void orderMeeting(Integer tutorId, Integer subjectId, GTDateTime meetingTime, GTEnumerators.paymentMethods paymentMethod, String price,
                             Integer predictorId, Integer schoolId, CouponModel couponUsed, String promoCode){
        // Price is compared as text, so only exactly "0" counts as free; "0.00" is treated as
        // paid.
        final boolean isFree = price.equals("0");

        final Bundle b = new Bundle();
        SafeBundlePutter.putBoolean(b, "IsFree", isFree);

        AnalyticsManager.getInstance().logEvent("Marketplace_BookAndPay_Start", b);

        // Copied into a final local so the anonymous continuation can read it.
        final GTEnumerators.paymentMethods finalPaypalMethod = paymentMethod;

        // continueWith runs whether or not the booking failed, so the error branch here reports
        // the error and signals -1.
        MeetingWrapper.bookAndPay(tutorId,subjectId,meetingTime, paymentMethod, schoolId, predictorId, couponUsed, promoCode, price, null).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                Exception err = task.getError();
                if (err != null) {
                    Globals.reportError(err);
                    onMeetingOrdered(-1);
                }
                else {
                    try {
                        JSONObject res = task.getResult();
                        // A payment method other than PAYPAL or STRIPE matches no case, so no hook
                        // is called.
                        switch(finalPaypalMethod){
                            case PAYPAL:
                                AnalyticsManager.getInstance().logEvent("Marketplace_BookAndPay_Paypal_Success", b);
                                // For PayPal, val is passed on as the payment URL. If val is
                                // missing, getString throws JSONException, and the catch below
                                // signals -1.
                                if (!GuiFunctions.IsNullOrEmptyString(res.getString("val"))) {
                                    onPaypalPaymentCreated(res.getString("val"));
                                }
                                else{
                                    AnalyticsManager.getInstance().logEvent("Marketplace_BookAndPay_Paypal_Fail", b);
                                    GuiFunctions.ShowMessage("[ErrorPayment]");
                                    onMeetingOrdered(-1);
                                }
                                break;
                            case STRIPE:
                                if (!GuiFunctions.IsNullOrEmptyString(res.getString("val"))) {
                                    AnalyticsManager.getInstance().logEvent("Marketplace_BookAndPay_Stripe_Success", b);
                                    // For Stripe, val is read as the new meeting id. A non-numeric
                                    // val makes getInt throw, and the catch signals -1.
                                    int meetingId = res.getInt("val");
                                    // Complete payment
                                    preapproveMeeting(meetingId, null, isFree);
                                }else{
                                    AnalyticsManager.getInstance().logEvent("Marketplace_BookAndPay_Stripe_Error", b);
                                    GuiFunctions.ShowMessage("[ErrorPayment]");
                                    onMeetingOrdered(-1);
                                }
                                break;
                        }

                    } catch (JSONException e) {
                        Globals.reportError(e);
                        onMeetingOrdered(-1);
                    }

                }
                return null;
            }
        });


    }

    /**
     * Treats the meeting as paid.
     */
    public void preapproveMeeting(Integer meetingId, String promoCode){
        this.preapproveMeeting(meetingId, promoCode, false);
    }

    public void preapproveMeeting(Integer meetingId, String promoCode, final boolean isFree){
        final Bundle b = new Bundle();
        SafeBundlePutter.putBoolean(b, "IsFree", isFree);
        SafeBundlePutter.putInt(b, "MeetingId", meetingId);

        AnalyticsManager.getInstance().logEvent("Marketplace_Preapprove_Start", b);

        // onSuccess runs only when the server call succeeds, so a failed request calls no hook at
        // all, unlike orderMeeting.
        MeetingWrapper.paymentPreApprovedJson(meetingId, promoCode, Globals.appContext).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                try {
                    JSONObject res = task.getResult();
                    // A free meeting is reported with the id passed in, without checking
                    // paymentResults. A paid one is reported with the meetingID the server
                    // returns, and false paymentResults gives -1.
                    if(isFree) {
                        AnalyticsManager.getInstance().logEvent("Marketplace_Preapprove_Free_Success", b);
                        onMeetingOrdered(meetingId);
                    } else if(res.getBoolean("paymentResults")) {
                        int resMeetingId = res.getInt("meetingID");

                        SafeBundlePutter.putInt(b, "ResultMeetingId", resMeetingId);
                        AnalyticsManager.getInstance().logEvent("Marketplace_Preapprove_Paid_Success", b);

                        onMeetingOrdered(resMeetingId);
                    } else {
                        AnalyticsManager.getInstance().logEvent("Marketplace_Preapprove_Paid_Failure", b);
                        onMeetingOrdered(-1);
                    }
                } catch (JSONException e) {

                    SafeBundlePutter.putString(b, "Error", e.getLocalizedMessage());
                    AnalyticsManager.getInstance().logEvent("Marketplace_Preapprove_Paid_JsonErr", b);

                    onMeetingOrdered(-1);
                }
                return null;
            }
        });
    }

    /**
     * Builds a CouponModel from the server response and then sets CouponID to the id that was
     * requested. A failed request or a null listener leads to no callback.
     */
    public static void verifyCoupon(final String couponID, final gtOnServerResponseListener gtOnServerResponseListener) {
        MeetingWrapper.verifyCoupon(couponID, null).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (gtOnServerResponseListener != null) {
                   CouponModel couponModel = new CouponModel(task.getResult());
                   couponModel.CouponID = couponID;

                   gtOnServerResponseListener.onServerResponse(couponModel);
                }
                return null;
            }
        });
    }

    public static void checkPaymentForProduct(String productID, final gtOnServerResponseListener gtOnServerResponseListener) {
        MeetingWrapper.checkPaymentForProduct(productID, null).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (gtOnServerResponseListener != null) {
                    try {
                        JSONObject res = task.getResult();
                        // A missing or non-boolean val throws and is caught, so the listener gets
                        // false. It gets true only when val reads as true.
                        if (res.get("val") != null) {
                            boolean hasPaid = res.getBoolean("val");

                            gtOnServerResponseListener.onServerResponse(hasPaid);
                        } else {
                            gtOnServerResponseListener.onServerResponse(false);
                        }
                    } catch (Exception e) {
                        gtOnServerResponseListener.onServerResponse(false);
                    }
                }
                return null;
            }
        });
    }

    public void payForProduct(int productID, String couponID, boolean studentDiscount, Integer predictorID, Integer universityID, final GTEnumerators.paymentMethods paymentMethod, String promoCode, String emailAddress) {
        // The email is stored on the current user only when the user has none yet and the argument
        // is non-empty.
        if (GuiFunctions.IsNullOrEmptyString(CurrentUserManager.getInstance().getEmailAddress()) &&
            !GuiFunctions.IsNullOrEmptyString(emailAddress)) {
            CurrentUserManager.getInstance().setEmailAddress(emailAddress);
        }

        final Bundle b = new Bundle();
        SafeBundlePutter.putInt(b, "gtProductID", productID);
        SafeBundlePutter.putString(b, "CouponID", couponID);
        SafeBundlePutter.putBoolean(b, "StudentDiscount", studentDiscount);
        SafeBundlePutter.putInt(b, "PredictorID", predictorID);
        SafeBundlePutter.putInt(b, "SchoolID", universityID);
        // paymentMethod.toString() is called here before any request, so a null method throws at
        // this point.
        SafeBundlePutter.putString(b, "PaymentMethod", paymentMethod.toString());

        AnalyticsManager.getInstance().logEvent("Payments_PayForProduct_Start", b);

        MeetingWrapper.payForProduct(productID, couponID, studentDiscount, predictorID, universityID, paymentMethod.toString(), promoCode, emailAddress).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                try {
                    JSONObject res = task.getResult();
                    switch(paymentMethod) {
                        case PAYPAL:
                            AnalyticsManager.getInstance().logEvent("Payments_PayForProduct_PaypalCreated", b);
                            String paypalURL = res.getString("val");
                            onPaypalPaymentCreated(paypalURL);
                            break;

                        case STRIPE:
                            // Counts as paid unless res is null or val is the integer -1. A val
                            // that getInt can't read, e.g. "ok", keeps it true because that
                            // JSONException is ignored.
                            boolean hasPayed = true;
                            if (res != null && res.get("val") != null) {
                                try {
                                    if (Integer.valueOf(res.getInt("val")) == -1) {
                                        hasPayed = false;
                                    }
                                } catch (JSONException e) {
                                }
                            } else {
                                hasPayed = false;
                            }

                            if(hasPayed) {
                                AnalyticsManager.getInstance().logEvent("Payments_PayForProduct_Success", b);
                            }
                            else {
                                AnalyticsManager.getInstance().logEvent("Payments_PayForProduct_Fail", b);
                            }

                            onProductPaid(hasPayed);
                            break;
                    }
                } catch(Exception e) {

                }
                return null;
            }
        });
    }


    /**
     * Hook: receives the Stripe token id, or null when tokenising failed.
     */
    public void onPaymentResult(String token){

    }

    /**
     * Hook: receives the PayPal payment URL from orderMeeting or payForProduct.
     */
    public void onPaypalPaymentCreated(String paypalPaymentURL) {

    }

    /**
     * Hook: receives the ordered meeting id, or -1 after any handled failure.
     */
    public void onMeetingOrdered(int id){

    }
    /**
     * Hook: receives the outcome of a Stripe product payment as worked out in payForProduct.
     */
    public void onProductPaid(boolean success) {

    }
}
