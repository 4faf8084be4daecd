/*
 * Tests helper calls of the base activity and its pages, and an applicant's settings page opened
 * from the drawer. start signs in (or not) and launches the app. applicant registers a fresh
 * account through App.Peer, posts any extra calls, then starts as that account. settings opens the
 * settings page and waits for its main layout. The picture test feeds a picked image back to the
 * activity, the plan test pays with a test card and expects the app's error label, and the cancel
 * test marks an account as paying first so there is a plan to cancel.
 */
package com.ralriro.ralriro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An applicant's settings from the drawer: the picked picture shows; plans answer unpaid; a subscription is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Signs in (when an e-mail is given) and starts the app. */
    static FragmentActivity start(String email) throws Exception {
        // Without an e-mail nothing is signed in here, and the app starts in whatever session is
        // stored. The password matches the one applicant registers with.
        if (email != null) App.signIn(email, "pass123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity a = (FragmentActivity) app.follow(30000);
        // Waits a fixed second after the activity is reached, so its first page can settle.
        App.idle(() -> false, 1000);
        return a;
    }

    /**
     * calls are path and body pairs; e.g. four strings make two posts. An odd count throws on the
     * missing body.
     */
    static FragmentActivity applicant(String email, String... calls) throws Exception {
        App.Peer peer = new App.Peer(email, "pass123");
        peer.post("/Api/Account/RegisterPostPartial", "emailAddress=" + email + "&password=pass123");
        for (int i = 0; i < calls.length; i += 2) peer.post(calls[i], calls[i + 1]);
        return start(email);
    }

    static UserSettings settings(FragmentActivity a) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navUserSettings, 0);
        // Waits for the settings page to be added, then up to 20 s for its main layout. That
        // second wait is not asserted, so a slow load still returns the page.
        UserSettings s = MessagesTest.await(a, UserSettings.class);
        App.idle(() -> s.getView().findViewById(R.id.settingsMainLayout).getVisibility() == View.VISIBLE, 20000);
        return s;
    }

    @Test
    public void askShowsTheGivenTitleQuestionAndButtons() throws Exception {
        FragmentActivity a = start(null);
        // The answers are not part of these checks, so the listener does nothing.
        gtDialogAnswerListener none = new gtDialogAnswerListener() {
            public void onPositiveAnswer() { }
            public void onNegativeAnswer() { }
        };
        ((BaseActivity) a).ask("Extension", "Extend by 15 minutes?", "Pay", none);
        // The newest alert is the one ask just showed. It is dismissed so the next ask's dialog
        // becomes the newest.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Extension", String.valueOf(shadowOf(d).getTitle()));
        assertEquals("Extend by 15 minutes?", String.valueOf(shadowOf(d).getMessage()));
        assertEquals("Pay", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.dismiss();
        // A page asks with its own buttons, as the meeting asks to pay for more time.
        App.fragment(a, GTFragment.class).ask("Extend by 15 minutes?", "Pay", "Cancel", none);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Extend by 15 minutes?", String.valueOf(shadowOf(d).getMessage()));
        assertEquals("Pay", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void aPageReplacedOnTheBackStackComesBackOnBack() throws Exception {
        FragmentActivity a = start(null);
        // A one-slot array, so the lambda below can read the page. If several pages are visible,
        // the last one found is kept.
        GTFragment[] page = {null};
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof GTFragment && f.isVisible()) page[0] = (GTFragment) f;
        int entries = a.getSupportFragmentManager().getBackStackEntryCount();
        // Replaced in its own container with the last argument true, and the check below expects
        // the back stack to grow by one.
        page[0].replaceFragment(page[0].getId(), new com.ralriro.ralriro.NewPredictorFlow.AboutUsFragment(), null, true);
        App.idle(() -> false, 500);
        assertEquals(entries + 1, a.getSupportFragmentManager().getBackStackEntryCount());
        // Popping that entry must bring the original page back into view.
        a.getSupportFragmentManager().popBackStack();
        assertTrue(App.idle(() -> page[0].isVisible(), 5000));
    }

    static void toast(String text) {
        // Waits up to 20 s for the text, then asserts it, so a timeout fails with the last toast
        // shown.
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
        // The drawable before the pick, compared by identity afterwards.
        Object before = image.getDrawable();
        s.getView().findViewById(R.id.btUploadImage).performClick();
        // The upload button must start an activity for result with the pick action. The intent is
        // taken off the list of started activities.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a result pointing at a drawable in the app's own package, as a picker returns
        // a chosen image.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("android.resource://" + a.getPackageName() + "/" + R.drawable.arrow)));
        assertNotNull(image.getDrawable());
        assertNotSame(before, image.getDrawable());
    }

    @Test
    public void subscribingAnswersUnpaid() throws Exception {
        View v = settings(applicant("plan" + System.nanoTime() + "@example.com")).getView();
        LinearLayout plans = v.findViewById(R.id.plansContainer);
        // Plans load after the page. The wait is not asserted, so the next line fails if none
        // came.
        App.idle(() -> plans.getChildCount() > 0, 20000);
        assertNotNull(App.withText(plans, "Premium monthly"));
        // The plan's title in the headline style: 18sp.
        assertEquals(18 * v.getResources().getDisplayMetrics().scaledDensity, ((android.widget.TextView) App.withText(plans, "Premium monthly")).getTextSize(), 0.01f);
        // The first plan is chosen and confirmed, which must open the card form.
        plans.getChildAt(0).performClick();
        v.findViewById(R.id.btConfirmSubscription).performClick();
        View form = MessagesTest.await((FragmentActivity) v.getContext(), StripeForm.class).getView();
        // Each Stripe field is typed into by its own ID.
        type(form, com.stripe.android.R.id.et_add_source_card_number_ml, "4242424242424242");
        type(form, com.stripe.android.R.id.et_add_source_expiry_ml, "12/30");
        type(form, com.stripe.android.R.id.et_add_source_cvc_ml, "123");
        form.findViewById(R.id.btPay).performClick();
        // This account has paid nothing, and the payment must end in the app's error label.
        toast(GuiFunctions.GetLabel("Error"));
    }

    @Test
    public void subscriptionIsCancelled() throws Exception {
        String email = "cancel" + System.nanoTime() + "@example.com";
        // Marks a payment token for the account and buys product 2 with it, so settings opens on a
        // current plan.
        View v = settings(applicant(email, "/Api/Test/MarkPaid", "token=tok-" + email, "/Api/MarketPlace/PayForProduct", "gtProductID=2&token=tok-" + email)).getView();
        // The cancel button shows once the current plan has loaded.
        App.idle(() -> v.findViewById(R.id.btCancelSubscription).getVisibility() == View.VISIBLE, 20000);
        assertNotNull(App.withText(v.findViewById(R.id.currentPlanSection), "Premium monthly"));
        v.findViewById(R.id.btCancelSubscription).performClick();
        App.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Your subscription was canceled");
        // After the cancel, the current plan section must hide. The wait allows for its reload.
        App.idle(() -> v.findViewById(R.id.currentPlanSection).getVisibility() == View.GONE, 20000);
        assertEquals(View.GONE, v.findViewById(R.id.currentPlanSection).getVisibility());
    }
}
