package com.ralriro.ralriro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Payments.StripeForm;
import com.ralriro.ralriro.UserProfile.UserSettings;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** An applicant's settings from the drawer: the picked picture shows; plans answer unpaid; a subscription is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Signs in (when an e-mail is given) and starts the app. */
    static FragmentActivity start(String email) throws Exception {
        if (email != null) App.signIn(email, "pass123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity a = (FragmentActivity) app.follow(30000);
        App.idle(() -> false, 1000);
        return a;
    }

    static FragmentActivity applicant(String email, String... calls) throws Exception {
        App.Peer peer = new App.Peer(email, "pass123");
        peer.post("/Api/Account/RegisterPostPartial", "emailAddress=" + email + "&password=pass123");
        for (int i = 0; i < calls.length; i += 2) peer.post(calls[i], calls[i + 1]);
        return start(email);
    }

    static UserSettings settings(FragmentActivity a) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navUserSettings, 0);
        UserSettings s = MessagesTest.await(a, UserSettings.class);
        App.idle(() -> s.getView().findViewById(R.id.settingsMainLayout).getVisibility() == View.VISIBLE, 20000);
        return s;
    }

    static void toast(String text) {
        App.idle(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Types as a person would: the field has the focus. */
    static void type(View root, int id, String text) {
        EditText e = root.findViewById(id);
        e.requestFocus();
        e.setText(text);
    }

    @Test
    public void pickedPictureShows() throws Exception {
        FragmentActivity a = applicant("pic" + System.nanoTime() + "@example.com");
        UserSettings s = settings(a);
        ImageView image = s.getView().findViewById(R.id.imgProfile);
        Object before = image.getDrawable();
        s.getView().findViewById(R.id.btUploadImage).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("android.resource://" + a.getPackageName() + "/" + R.drawable.arrow)));
        assertNotNull(image.getDrawable());
        assertNotSame(before, image.getDrawable());
    }

    @Test
    public void subscribingAnswersUnpaid() throws Exception {
        View v = settings(applicant("plan" + System.nanoTime() + "@example.com")).getView();
        LinearLayout plans = v.findViewById(R.id.plansContainer);
        App.idle(() -> plans.getChildCount() > 0, 20000);
        assertNotNull(App.withText(plans, "Premium monthly"));
        plans.getChildAt(0).performClick();
        v.findViewById(R.id.btConfirmSubscription).performClick();
        View form = MessagesTest.await((FragmentActivity) v.getContext(), StripeForm.class).getView();
        type(form, com.stripe.android.R.id.et_add_source_card_number_ml, "4242424242424242");
        type(form, com.stripe.android.R.id.et_add_source_expiry_ml, "12/30");
        type(form, com.stripe.android.R.id.et_add_source_cvc_ml, "123");
        form.findViewById(R.id.btPay).performClick();
        toast(GuiFunctions.GetLabel("Error"));
    }

    @Test
    public void subscriptionIsCancelled() throws Exception {
        String email = "cancel" + System.nanoTime() + "@example.com";
        View v = settings(applicant(email, "/Api/Test/MarkPaid", "token=tok-" + email, "/Api/MarketPlace/PayForProduct", "gtProductID=2&token=tok-" + email)).getView();
        App.idle(() -> v.findViewById(R.id.btCancelSubscription).getVisibility() == View.VISIBLE, 20000);
        assertNotNull(App.withText(v.findViewById(R.id.currentPlanSection), "Premium monthly"));
        v.findViewById(R.id.btCancelSubscription).performClick();
        App.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Your subscription was canceled");
        App.idle(() -> v.findViewById(R.id.currentPlanSection).getVisibility() == View.GONE, 20000);
        assertEquals(View.GONE, v.findViewById(R.id.currentPlanSection).getVisibility());
    }
}
