/*
 * Shows the order-confirmation page for a coaching meeting and runs its payment. onCreateView
 * reads the OrderModel stored by setModel to draw country flags and to choose between the paid and
 * the free button. If no model is set, orderModel is null and the Stripe button is shown. Either
 * button first goes through GuiFunctions.emailFormIfNeeded, then PayWithStripe either opens a card
 * form or orders a free meeting directly. Both paths pass results back through Payments callbacks,
 * and the shared progressDialog field is opened and closed across those callbacks. When a meeting
 * ID of zero or more comes back, both paths switch to MeetingsLists with that meeting selected.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Listeners.gtDialogClosedListener;
import com.ralriro.ralriro.Listeners.gtPaypalDialogListener;
import com.ralriro.ralriro.Listeners.gtStripeSubmissionListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Models.Country;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.OrderModel;
import com.ralriro.ralriro.Payments.Payments;
import com.ralriro.ralriro.Payments.PaypalDialog;
import com.ralriro.ralriro.Payments.StripeForm;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;

public class ApplicantPlaceOrder extends GTPageFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress-bar step is only set when the host is a FlowActivity, so the page can also
        // be shown outside the applicant flow.
        if (getActivity() instanceof FlowActivity) {
            ((FlowActivity)getActivity()).setProgressBarIndicator(GTEnumerators.applicantPages.PLACE_ORDER.ordinal());
        }
        setView(R.layout.applicant_place_order, inflater);
        setCountryImages();
        // Only a price of exactly 0 shows the free button. Any other price, and a missing model,
        // shows the Stripe button. Both buttons end up in the same click handler.
        if(orderModel != null && orderModel.price == 0) {
            findItemById(R.id.btStripe).setVisibility(View.GONE);
            findItemById(R.id.btFree).setVisibility(View.VISIBLE);
        } else {
            findItemById(R.id.btStripe).setVisibility(View.VISIBLE);
            findItemById(R.id.btFree).setVisibility(View.GONE);
        }
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        setPageTitle("[PlaceOrder]");

        return ret;
    }

    public ApplicantPlaceOrder() {

    }

    OrderModel orderModel;
    @Override
    public void setModel(Object model){
        super.setModel(model);
        // The stored model is cast directly, so a model that is not an OrderModel throws
        // ClassCastException here.
        this.orderModel = (OrderModel)getModel().get();
    }

    /**
     * Fills the container in this order: home-country flags, an arrow, then education-country
     * flags. The container is cleared first so that repeated calls do not add duplicate images.
     * The arrow is always added, even when both country lists are empty.
     */
    private void setCountryImages()
    {
        LinearLayout countryImagesContainer = findItemById(R.id.countryImagesContainer);
        countryImagesContainer.removeAllViews();

        if(orderModel != null && orderModel.coachModel!=null && orderModel.coachModel.HomeCountries != null && orderModel.coachModel.HomeCountries.size()>0)
        {
            for (String homeCountryName : orderModel.coachModel.HomeCountries) {
                Country country = new Country ();
                country.Name=homeCountryName;
                country.setImageName(homeCountryName);
                ImageView countryImage = country.CreateCountryImage();
                countryImagesContainer.addView(countryImage);
            }
        }

        //Add the arrow icon
        ImageView imgArrow = new ImageView(Globals.appContext, null, 0, R.style.countryImage);

        // LayoutParams sizes and margins are in raw pixels, not dp.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(32, 32);
        imgParams.gravity = Gravity.CENTER;
        imgParams.setMargins(4,0,4,0);
        imgArrow.setLayoutParams(imgParams);
        imgArrow.setAdjustViewBounds(true);
        // The drawable is looked up by name at runtime. getIdentifier returns 0 if no drawable
        // named "arrow" exists.
        int resID = getResources().getIdentifier("arrow", "drawable", Globals.appContext.getPackageName());
        imgArrow.setImageResource(resID);
        countryImagesContainer.addView(imgArrow);

        if(orderModel != null && orderModel.coachModel != null && orderModel.coachModel.EducationCountries != null && orderModel.coachModel.EducationCountries.size()>0)
        {
            for(Country educationCountry : orderModel.coachModel.EducationCountries)
            {
                ImageView countryImage = educationCountry.CreateCountryImage();
                countryImagesContainer.addView(countryImage);
            }
        }
    }

    public String getDate()
    {
        return GuiFunctions.getDateString(orderModel.dateTime.getDate());
    }

    public String getTime()
    {
        // Builds a range from the start time to the time meetingDuration minutes later. For
        // example, a 45-minute meeting at 10:00 covers 10:00 to 10:45, joined by " - ".
        return GuiFunctions.getTimeString(orderModel.dateTime.getDate()) +" - "+GuiFunctions.getTimeString(orderModel.dateTime.getDate().plusMinutes(orderModel.meetingDuration));
    }

    public String getFullName()
    {
        return orderModel.coachModel.FullName;
    }

    public String getPriceText() {
        // A price of 25 gives "$" plus Double.toString of fixPrice(25), then " / 30 min" for a
        // 30-minute meeting. A price of zero or less gives "Free 30 min".
        return (orderModel.getPrice() > 0
                ? "$" + Double.toString(Globals.fixPrice(orderModel.getPrice())) + " / "
                : "Free ") + orderModel.meetingDuration + " min";
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btFree:
            case R.id.btStripe:
                // The payment starts only inside this callback, after the email form step. The
                // dialogResult value is not inspected.
                GuiFunctions.emailFormIfNeeded(getFragmentManager(), "[MeetCoachEmailExplanation]", true, dialogResult -> {
                    //Log event
                    Bundle b = new Bundle();
                    SafeBundlePutter.putDouble(b, "Price", orderModel.getPrice());
                    AnalyticsManager.getInstance().logEvent("OrderCoaching_Start",b);
                    PayWithStripe();
                });
                break;
        }
    }

    /**
     * Shared by every payment callback. Each success or failure path dismisses it and sets it to
     * null.
     */
    ProgressDialog progressDialog;
    private void PayWithStripe()
    {
        // getPrice() decides the branch here, while onCreateView checks the price field directly.
        if (orderModel.getPrice() > 0) {

            // Declared final so that every analytics event in the nested callbacks reuses the same
            // meeting and price details.
            final Bundle b = new Bundle();
            SafeBundlePutter.putString(b, "MeetingTitle", orderModel.meetingTitle);
            SafeBundlePutter.putInt(b, "MeetingDuration", orderModel.meetingDuration);
            SafeBundlePutter.putInt(b, "MeetingID", orderModel.meetingID);
            SafeBundlePutter.putString(b, "CoachName", orderModel.coachModel.FullName);
            SafeBundlePutter.putInt(b, "CoachID", orderModel.coachModel.ID);
            SafeBundlePutter.putDouble(b, "Price", orderModel.price);
            SafeBundlePutter.putString(b, "CampaignName", orderModel.campaignName);
            // Coupon details are added only when a coupon is applied.
            if (orderModel.coupon != null) {
                SafeBundlePutter.putString(b, "CouponID", orderModel.coupon.CouponID);
                SafeBundlePutter.putDouble(b, "DiscountAmount", orderModel.coupon.DiscountAmount);
                SafeBundlePutter.putDouble(b, "DiscountPercentage", orderModel.coupon.DiscountPercentage);
            }
            SafeBundlePutter.putDouble(b, "RalriroFee", orderModel.ralriroFee);
            SafeBundlePutter.putString(b, "Provider", "Stripe");


            AnalyticsManager.getInstance().logEvent("OrderCoaching_Stripe_Start", b);

            FragmentManager fm = getFragmentManager();
            final StripeForm stripeForm = new StripeForm();
            stripeForm.setOnStripeSubmissionListener(new gtStripeSubmissionListener() {
                @Override
                public void onSubmitted(String token, int cardExpirationMonth, int cardExpirationYear,String applicantUserID) {
                    AnalyticsManager.getInstance().logEvent("OrderCoaching_Stripe_Submitted", b);

                    // The progress dialog opens only after the card form is submitted. It closes
                    // on token failure or when the meeting result arrives.
                    progressDialog = GuiFunctions.showProgressDialog(getActivity());
                    Payments payments = new Payments() {
                        @Override
                        public void onPaymentResult(String stripeToken) {
                            // A null or empty token counts as failure. The progress dialog is
                            // closed, but the card form stays open so the user can try again.
                            if (!GuiFunctions.IsNullOrEmptyString(stripeToken)) {
                                AnalyticsManager.getInstance().logEvent("OrderCoaching_Stripe_TokenSuccess", b);

                                // This orderMeeting call belongs to the same Payments subclass, so
                                // its result arrives in the onMeetingOrdered override below.
                                orderMeeting(orderModel.coachModel.ID, orderModel.meetingDuration, orderModel.dateTime, GTEnumerators.paymentMethods.STRIPE, stripeToken, orderModel.serviceType, orderModel.serviceID, orderModel.coupon, orderModel.campaignName);
                            } else {
                                AnalyticsManager.getInstance().logEvent("OrderCoaching_Stripe_TokenFailure", b);

                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }

                        @Override
                        public void onMeetingOrdered(int selectedMeetingID) {
                            // The card form is dismissed only once a meeting result arrives,
                            // whether or not the order succeeded.
                            stripeForm.dismiss();
                            progressDialog.dismiss();
                            progressDialog=null;
                            // An ID of -1 or less is treated as a failed order. It is only logged,
                            // and the user stays on this page.
                            if(selectedMeetingID>-1) {
                                AnalyticsManager.getInstance().logEvent("OrderCoaching_Stripe_MeetingOrdered",b);

                                MeetingsLists fragment = new MeetingsLists();
                                fragment.selectedMeetingID = selectedMeetingID;
                                switchToFragment(fragment);
                            }
                            else{
                                AnalyticsManager.getInstance().logEvent("OrderCoaching_Stripe_MeetingError",b);
                            }
                        }
                    };
                    payments.PayWithStripe(token, cardExpirationMonth, cardExpirationYear, applicantUserID);
                }
            });
            // The form is shown with the price it will charge. Its submission triggers the
            // listener above.
            stripeForm.show(orderModel.getPrice(), fm, "");
        }
        else{
            AnalyticsManager.getInstance().logEvent("OrderCoaching_Free_Start");
            progressDialog = GuiFunctions.showProgressDialog(getActivity());

            Payments payments = new Payments() {
                @Override
                public void onMeetingOrdered(int selectedMeetingID) {
                    progressDialog.dismiss();
                    progressDialog = null;

                    if (selectedMeetingID > -1) {
                        AnalyticsManager.getInstance().logEvent("OrderCoaching_Free_MeetingOrdered");

                        MeetingsLists fragment = new MeetingsLists();
                        fragment.selectedMeetingID = selectedMeetingID;
                        switchToFragment(fragment);
                    } else {
                        AnalyticsManager.getInstance().logEvent("OrderCoaching_Free_MeetingError");
                    }
                }
            };
            // Free orders use the STRIPE payment method with the token "0" and skip the card form
            // entirely.
            payments.orderMeeting(orderModel.coachModel.ID, orderModel.meetingDuration, orderModel.dateTime, GTEnumerators.paymentMethods.STRIPE, "0", orderModel.serviceType, orderModel.serviceID, orderModel.coupon, orderModel.campaignName);
        }
    }

    private void PayWithPaypal()
    {
        // The progress dialog stays open while the PayPal payment is created and the PayPal dialog
        // is shown.
        progressDialog = GuiFunctions.showProgressDialog(getActivity());

        Payments payments = new Payments() {
            @Override
            public void onPaypalPaymentCreated(String paymentUrl) {

                FragmentManager fm = getFragmentManager();
                final PaypalDialog paypalDialog = new PaypalDialog();
                paypalDialog.setPaypalDialogListener(new gtPaypalDialogListener() {
                    @Override
                    public void onPaymentResult(String paypalPaymentID) {
                        paypalDialog.dismiss();
                        // The PayPal payment ID is passed to preapproveMeeting, with null as the
                        // first argument.
                        preapproveMeeting(null,paypalPaymentID);
                    }
                });
                paypalDialog.setOnDialogClosedListener(new gtDialogClosedListener() {
                    @Override
                    public void onClose(Object dialogResult) {
                        // Closing the PayPal dialog only dismisses the progress dialog. It does
                        // not reset the field.
                        progressDialog.dismiss();
                    }
                });
                paypalDialog.setPaymentUrl(paymentUrl);
                paypalDialog.setFullScreen(true);
                paypalDialog.show(fm, null);
            }

            @Override
            public void onMeetingOrdered(int selectedMeetingID) {
                progressDialog.dismiss();
                progressDialog = null;

                // On success this path advances the flow with Next instead of switching to
                // MeetingsLists.
                if (selectedMeetingID > -1) {
                    ((FlowActivity) getActivity()).Next(selectedMeetingID);
                }
            }
        };
        payments.orderMeeting(orderModel.coachModel.ID, orderModel.meetingDuration, orderModel.dateTime, GTEnumerators.paymentMethods.PAYPAL, null, orderModel.serviceType, orderModel.serviceID, orderModel.coupon, orderModel.campaignName);

    }
}
