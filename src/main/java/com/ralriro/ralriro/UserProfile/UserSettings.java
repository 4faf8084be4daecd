/*
 * Settings page that loads the user's settings once and saves them back. For non-coach users it
 * also lists monthly subscription plans and runs subscribe and cancel flows. getPlans and
 * onItemSelected both set selectedPlan, and confirmSubscription reads it. Subscribing opens a
 * Stripe card form whose submission tokenises the card, pays for the plan, and on success reloads
 * the plan list. Subscribe and cancel buttons are disabled while a flow is in progress and
 * re-enabled when the form closes, the cancel dialog is declined, or getPlans finishes. Payment
 * steps are recorded both as PaymentEventModel entries and as analytics events carrying the same
 * plan bundle.
 */
package com.ralriro.ralriro.UserProfile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTButton;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Listeners.gtDialogClosedListener;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtStripeSubmissionListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.GTProductModel;
import com.ralriro.ralriro.Models.PaymentEventModel;
import com.ralriro.ralriro.Models.UserSettingsModel;
import com.ralriro.ralriro.NewPredictorFlow.Subscription.SubscriptionSettingsButton;
import com.ralriro.ralriro.Payments.Payments;
import com.ralriro.ralriro.Payments.StripeForm;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Server.UserProfileWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettings extends GTPageFragment implements gtOnItemSelectedListener {

    LinearLayout plansContainer, currentPlanContainer;
    ProgressDialog progressDialog;
    GTButton btConfirmSubscription, btCancelSubscription;
    CheckBox chkStudent;
    /**
     * Set after the first successful settings fetch so later view creations rebind the kept model
     * instead of fetching again.
     */
    boolean initiated = false;
    /**
     * The plan a subscription would buy: first the user's current plan from getPlans, then
     * whichever plan button was last chosen.
     */
    private GTProductModel selectedPlan;
    TextView textViewVersion;



    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setView(R.layout.user_settings, inflater, true);
        // Coaches see the coach section and never get the subscription section or the plan fetch.
        boolean isCoach = CurrentUserManager.getInstance().getIsCoach();
        if(findItemById(R.id.coachSection) != null)
            findItemById(R.id.coachSection).setVisibility(isCoach ? View.VISIBLE : View.GONE);
        plansContainer = (LinearLayout)findItemById(R.id.plansContainer);
        currentPlanContainer = (LinearLayout)findItemById(R.id.currentPlanContainer);
        btConfirmSubscription = (GTButton)findItemById(R.id.btConfirmSubscription);
        btCancelSubscription = (GTButton)findItemById(R.id.btCancelSubscription);
        chkStudent = (CheckBox)findItemById(R.id.chkStudent);

        // Only logs each toggle; the checkbox state itself is read when the price is computed in
        // confirmSubscription.
        chkStudent.setOnCheckedChangeListener((compoundButton, b) -> {
            new PaymentEventModel(2014, "SettingsStudentCheckboxClicked - " + (b ? "True" : "False")).save();
        });
        getData();
        if(!isCoach){
            getPlans();
            findItemById(R.id.subscriptionSection).setVisibility(View.VISIBLE);
        }
        else{
            findItemById(R.id.subscriptionSection).setVisibility(View.GONE);
        }
        textViewVersion = (TextView)findItemById(R.id.textViewVersion1);
        textViewVersion.setText("Version: 3.1.4.19061815");
        setPageTitle("[UserSettings]");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void getData(){
        if(!initiated){
            // onSuccess skips the continuation when the fetch fails, so the main layout stays
            // hidden and initiated stays false, letting the next view creation retry.
            UserProfileWrapper.getSettings(getActivity()).onSuccess(new Continuation<JSONObject, Object>() {
                @Override
                public Object then(Task<JSONObject> task) throws Exception {
                    setModel(new UserSettingsModel(task.getResult()));
                    setControlsByModel();
                    View ml = findItemById(R.id.settingsMainLayout);
                    if(ml != null)
                        ml.setVisibility(View.VISIBLE);
                    initiated = true;
                    return null;
                }
            });
        }
        else{
            // The settings are already loaded, so controls are rebound from the kept model with no
            // network call.
            setControlsByModel();
            View ml = findItemById(R.id.settingsMainLayout);
            if(ml != null)
                ml.setVisibility(View.VISIBLE);
        }
    }

    private void saveData(){
        // Sends the model currently bound to the page, including any edits the controls have
        // written into it.
        UserProfileWrapper.saveSettings((UserSettingsModel)getModel().get(), getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                try {
                    // getBoolean throws when "val" is missing or not a boolean, which the catch
                    // reports as an error like a false value.
                    boolean value = task.getResult().getBoolean("val");
                    if(value){
                        GuiFunctions.ShowMessage("[ChangesSaved]");
                    }
                    else{
                        GuiFunctions.ShowMessage("[Error]");
                    }
                } catch (Exception e) {
                    GuiFunctions.ShowMessage("[Error]");
                }

                return null;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btSelectLanguage:
                LanguageSelector languageSelector = new LanguageSelector();
                languageSelector.show(getFragmentManager(), null);
                // On close the controls are rebound so their labels follow the newly chosen
                // language.
                languageSelector.setOnDialogClosedListener(new gtDialogClosedListener() {
                    @Override
                    public void onClose(Object value) {
                        UserSettings.this.setControlsByModel();
                    }
                });
                break;
            case R.id.btCancelSubscription:
                new PaymentEventModel(2019, "SettingsPageCancelSubscriptionClicked").save();
                cancelSubscription();
                break;
            case R.id.btConfirmSubscription:
                new PaymentEventModel(2015, "SettingsPageSubmitClicked").save();
                confirmSubscription();
                break;
            case R.id.btSave:
                this.saveData();
                break;
            case R.id.btUploadImage:
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Started from this page with request code 200. The picked image comes back
                // through onActivityResult.
                startActivityForResult(intent, BaseActivity.RESULT_LOAD_IMAGE);
                break;
        }
    }

    private void confirmSubscription(){
        // Without a chosen plan or the checkbox there is no price to charge, so the click does
        // nothing.
        if(selectedPlan == null || chkStudent == null){
            return;
        }
        // Stays disabled while the card form is open; the form's close listener turns it back on.
        btConfirmSubscription.setEnabled(false);
        // Students get 10% off; the price is truncated to whole cents
        final double price = (int)((chkStudent.isChecked() ? selectedPlan.Price * 0.9 : selectedPlan.Price ) * 100) / 100.0;

        // Example: a plan priced at 19.99 with the student box checked gives 17.991, times 100 is
        // 1799.1, cast to 1799, so 17.99 is charged.
        Bundle bundle = new Bundle();
        SafeBundlePutter.putDouble(bundle, "Price", price);
        SafeBundlePutter.putString(bundle, "PlanName", selectedPlan.Title);
        SafeBundlePutter.putString(bundle, "PlanDescription", selectedPlan.Description);
        SafeBundlePutter.putBoolean(bundle, "MonthlySubscription", selectedPlan.MonthlySubscription);
        SafeBundlePutter.putInt(bundle, "PlanID", selectedPlan.ID);
        SafeBundlePutter.putBoolean(bundle, "StudentDiscount", selectedPlan.StudentDiscount);
        SafeBundlePutter.putString(bundle, "Provider", "Stripe");
        AnalyticsManager.getInstance().logEvent("UserSettings_Subscribe_Confirm", bundle);
        FragmentManager fm = getFragmentManager();
        final StripeForm stripeForm = new StripeForm();
        // Called with the card details the user entered. The progress dialog opened here is closed
        // in the token-failure branch or in onProductPaid.
        stripeForm.setOnStripeSubmissionListener(new gtStripeSubmissionListener() {
            @Override
            public void onSubmitted(String cardNumber, int expYear, int expMonth, String cvc) {
                progressDialog = GuiFunctions.showProgressDialog(getActivity());
                new Payments(){

                    @Override
                    public void onPaymentResult(String token) {
                        // A null token means card tokenisation failed; a token is passed to
                        // payForProduct together with the plan id and student flag.
                        if(token != null) {
                            AnalyticsManager.getInstance().logEvent("UserSettings_Subscribe_GotToken", bundle);
                            payForProduct(selectedPlan.ID, "", chkStudent.isChecked(), null, null, GTEnumerators.paymentMethods.STRIPE, token, null);
                            stripeForm.dismiss();
                        }
                        else{
                            AnalyticsManager.getInstance().logEvent("UserSettings_Subscribe_TokenFailed", bundle);
                            new PaymentEventModel(2018, "SettingsPagePaymentDismissed").save();
                            progressDialog.dismiss();
                            progressDialog = null;
                            GuiFunctions.ShowMessage("[Error]");
                            btConfirmSubscription.setEnabled(false);
                        }
                    }

                    @Override
                    public void onProductPaid(boolean value) {
                        // Runs with the payment outcome. Predictor results are flagged for reload
                        // on both outcomes.
                        progressDialog.dismiss();
                        progressDialog = null;
                        Globals.forceReloadPredictorResults = true;
                        if(value){
                            Globals.forceReloadPredictorResults = true;
                            AnalyticsManager.getInstance().logEvent("UserSettings_Subscribe_PaymentSucceeded", bundle);
                            new PaymentEventModel(2017, "SettingsPagePaymentPaid").save();
                            GuiFunctions.ShowMessage("[ThankYouPayment]");
                            // Reloading the plans shows the new subscription as the current plan
                            // and re-enables the cancel button.
                            getPlans();
                        }
                        else{
                            AnalyticsManager.getInstance().logEvent("UserSettings_Subscribe_PaymentFailed", bundle);
                            GuiFunctions.ShowMessage("[Error]");
                            btConfirmSubscription.setEnabled(false);
                        }
                    }
                }.PayWithStripe(cardNumber, expYear, expMonth, cvc);
            }
        });
        // Any close of the card form is logged as dismissed and re-enables the subscribe button.
        stripeForm.setOnDialogClosedListener(new gtDialogClosedListener() {
            @Override
            public void onClose(Object value) {
                new PaymentEventModel(2018, "SettingsPagePaymentDismissed").save();
                btConfirmSubscription.setEnabled(true);
            }
        });
        new PaymentEventModel(2016, "SettingsPagePaymentOpened").save();
        stripeForm.show(price, fm, "");
    }

    private void cancelSubscription(){

        // Disabled until the user answers; declining re-enables it, and a successful cancellation
        // re-enables it through getPlans.
        btCancelSubscription.setEnabled(false);

        ((BaseActivity)getActivity()).ask("[ConfirmCancelSubscription]", new gtDialogAnswerListener() {
            @Override
            public void onPositiveAnswer() {

                MeetingWrapper.cancelUserSubscriptions(getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
                    @Override
                    public Void then(Task<JSONObject> task) {
                        JSONObject result = task.getResult();
                        // optBoolean yields false when "val" is absent, so a missing flag counts
                        // as failure.
                        if(result.optBoolean("val")){
                            GuiFunctions.ShowMessage("[SubscriptionCanceled]");
                            getPlans();
                        }
                        else{
                            GuiFunctions.ShowMessage("[Error]");
                        }
                        return null;
                    }
                });
            }

            @Override
            public void onNegativeAnswer() {
                btCancelSubscription.setEnabled(true);
            }
        });

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker was cancelled or returned nothing
        if(data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        System.out.println("-- URI: " + uri.toString());
        ImageView imgViewProfile = (ImageView)findItemById(R.id.imgProfile);
        // ImageView skips reloading when given the same URI again, so clearing it first forces a
        // re-read of the picked image.
        imgViewProfile.setImageURI(null);
        imgViewProfile.setImageURI(uri);
    }

    private void getPlans(){
        // Passing -1 as the first argument asks for the user's plans; the continuation runs only
        // on success.
        MeetingWrapper.getAvailablePlans(-1, getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                JSONObject result = task.getResult();
                // Both containers are emptied first so repeated calls after paying or cancelling
                // never duplicate buttons.
                currentPlanContainer.removeAllViews();
                plansContainer.removeAllViews();
                JSONObject currentPlan = result.optJSONObject("currentUserSubscription");
                if(currentPlan != null) {
                    // The current subscription becomes selectedPlan and is shown as a disabled,
                    // selected button at index 0 of 1.
                    selectedPlan = new GTProductModel(currentPlan);
                    SubscriptionSettingsButton sb = createSubscriptionSettingsButton();
                    sb.setSelected(true);
                    sb.setProduct(selectedPlan);
                    sb.setEnabled(false);
                    sb.setIndex(0, 1);
                    currentPlanContainer.addView(sb);
                    // plansContainer was cleared just above, so this call only fills the plan
                    // description label.
                    UserSettings.this.onItemSelected(selectedPlan, 0);
                }

                // Both the current-plan section and the cancel button appear only when a
                // subscription exists.
                findItemById(R.id.currentPlanSection).setVisibility(currentPlan != null ? View.VISIBLE : View.GONE);
                findItemById(R.id.btCancelSubscription).setVisibility(currentPlan != null ? View.VISIBLE : View.GONE);
                btCancelSubscription.setEnabled(true);

                JSONArray temp = result.optJSONArray("availablePlans");
                if(temp != null) {
                    GTList<GTProductModel> tempData = new GTList();
                    for(int i = 0; i < temp.length(); i++ ){
                        tempData.add(new GTProductModel(temp.optJSONObject(i)));
                    }
                    // Only monthly plans are listed; others in the response are dropped before
                    // indexes are assigned.
                    tempData = tempData.filter(plan -> plan.MonthlySubscription);
                    int i = 0;
                    for(GTProductModel product : tempData){
                        // The plan matching the current subscription by ID starts out selected.
                        boolean isSelected = selectedPlan != null && product.ID == selectedPlan.ID;
                        SubscriptionSettingsButton sb = createSubscriptionSettingsButton();
                        sb.setSelected(isSelected);
                        sb.setProduct(product);
                        // Each button gets its position and the list size; onItemSelected later
                        // compares positions to mark the selected button.
                        sb.setIndex(i, tempData.size());
                        sb.setOnItemSelectedListener(UserSettings.this);
                        plansContainer.addView(sb);

                        i++;

                    }
                }
                return null;
            }
        });
    }

    private SubscriptionSettingsButton createSubscriptionSettingsButton(){
        // Every button reports selection to this page through onItemSelected.
        SubscriptionSettingsButton sb = new SubscriptionSettingsButton(this.getContext());
        sb.setOnItemSelectedListener(UserSettings.this);
        sb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return sb;


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(Object value, int index) {
        // Called with a plan and its position. The description label shows the plan's text after
        // GuiFunctions.GetLabel.
        selectedPlan = (GTProductModel)value;
        ((TextView) findItemById(R.id.lblPlanDescription)).setText(GuiFunctions.GetLabel(selectedPlan.Description));
        findItemById(R.id.lblPlanDescription).setVisibility(View.VISIBLE);
        // Exactly the buttons whose getIndex equals the passed index are marked selected; the
        // current-plan button lives in the other container and is never touched here.
        for(int i = 0; i < plansContainer.getChildCount(); i ++){
            SubscriptionSettingsButton sb = (SubscriptionSettingsButton)plansContainer.getChildAt(i);
            sb.setSelected(sb.getIndex() == index);
        }

    }
}
