/*
 * Checks the forgot-password request on the sign-in form and the reset-password link. forgot signs
 * out, launches, opens the sign-in form from the account page, switches it to forgot mode and
 * submits an e-mail; the tests then wait for the dialog or toast the reply causes. The reset test
 * registers a new account through a second client, takes a reset token from a test endpoint and
 * opens the link as a VIEW intent. It then walks the reset screen through a mismatch, a refused
 * password, a forced failure and a success, and finally proves the new password signs in.
 */
package com.ralriro.ralriro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.ralriro.ralriro.Account.ResetPasswordActivity;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.NewPredictorFlow.AccountPage;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFieldSelection;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.NewPredictorFlow.RalriroSignInForm;
import com.ralriro.ralriro.NewPredictorFlow.WebViewPage;
import com.ralriro.ralriro.Utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Forgot password (the sign-in form) and reset password (the link the e-mail carries). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /** A new account on the stand-in, and a reset token for it as the reset e-mail's link would carry. */
    static String newAccountToken(String email) throws Exception {
        App.Peer peer = new App.Peer(email, "x");
        // The account's first password is first123, so the later sign-in with second-123 can only
        // pass if the reset changed it.
        peer.post("/Api/Account/RegisterPostPartial", "emailAddress=" + email + "&password=first123");
        // The regex keeps the value of the "val" key from the JSON reply; because the leading .*
        // is greedy, the last "val" wins if there are several, and a reply with no "val" comes
        // back unchanged.
        return peer.post("/Test/ResetToken", "email=" + email).replaceAll(".*\"val\":\"([^\"]*)\".*", "$1");
    }

    RalriroSignInForm forgot(String email) throws Exception {
        // Signed out first so the launch lands on the account page, where the sign-in button is.
        Globals.logOut();
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        // Waits for the view as well as the fragment, since the click below goes through
        // getView().
        App.idle(() -> App.fragment(flow, AccountPage.class) != null && App.fragment(flow, AccountPage.class).getView() != null, 10000);
        App.fragment(flow, AccountPage.class).getView().findViewById(R.id.RalriRo).performClick();
        App.idle(() -> App.fragment(flow, RalriroSignInForm.class) != null && App.fragment(flow, RalriroSignInForm.class).getView() != null, 5000);
        RalriroSignInForm form = App.fragment(flow, RalriroSignInForm.class);
        form.getView().findViewById(R.id.btForgotPassword).performClick();
        // The title shows the form has switched to forgot mode before the e-mail is typed and
        // submitted.
        assertEquals("Forgot password?", App.text(form.getView().findViewById(R.id.lblTitle)).trim());
        ((EditText) form.getView().findViewById(R.id.txtEmailAddress)).setText(email);
        form.getView().findViewById(R.id.btSubmit).performClick();
        return form;
    }

    @Test
    public void forgotPasswordSendsTheResetEmail() throws Exception {
        RalriroSignInForm form = forgot("applicant@example.com");
        assertTrue(App.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your password has been reset! Check your email."
                .equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
        // After a successful request the sign-in form is no longer added to its activity.
        assertFalse(form.isAdded());
    }

    @Test
    public void forgotPasswordForUnknownEmailSaysSo() throws Exception {
        // The nanoTime suffix gives an address that has not been registered.
        forgot("nobody" + System.nanoTime() + "@example.com");
        assertTrue(App.idle(() -> "This email address was not found".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void resetLinkSetsPasswordSignsInAndGoesHome() throws Exception {
        Globals.logOut();
        String email = "reset" + System.nanoTime() + "@example.com";
        String token = newAccountToken(email);
        App app = new App();
        // The link has the reset e-mail's form, the token as the last path segment; follow then
        // waits for the activity it routes to.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/Account/ResetPassword/" + token)));
        Activity reset = app.follow(30000);
        assertTrue(String.valueOf(reset), reset instanceof ResetPasswordActivity);
        ((EditText) reset.findViewById(R.id.txtPassword)).setText("second123");
        ((EditText) reset.findViewById(R.id.txtConfirmPassword)).setText("second12");
        reset.findViewById(R.id.btResetPassword).performClick();
        // Read without waiting: the mismatch is reported by the click itself, before any request.
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        // The policy asks for a letter: digits alone are refused, a symbol beside letters is fine.
        ((EditText) reset.findViewById(R.id.txtPassword)).setText("12345678");
        ((EditText) reset.findViewById(R.id.txtConfirmPassword)).setText("12345678");
        reset.findViewById(R.id.btResetPassword).performClick();
        // Eight digits meet the length this message names, so here the same toast reports the
        // missing letter.
        assertEquals("The password must be at least 8 characters long", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.txtPassword)).setText("second-123");
        ((EditText) reset.findViewById(R.id.txtConfirmPassword)).setText("second-123");
        // A request that fails closes the wait and says so; the user can try again.
        new App.Peer(email, "x").post("/Test/FailNext", "path=account/resetpassword");
        reset.findViewById(R.id.btResetPassword).performClick();
        assertTrue(App.idle(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The wait dialog must be closed after the failure, or the user could not press again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Same inputs again; this time the test expects the reset to go through and open the flow
        // activity.
        reset.findViewById(R.id.btResetPassword).performClick();
        FragmentActivity home = (FragmentActivity) app.follow(20000);
        assertTrue(String.valueOf(home), home instanceof PredictorFlow);
        // Home for a user with no results yet is field selection (not the account page, nor the used link in a web view).
        assertTrue(App.idle(() -> App.fragment(home, PredictorFieldSelection.class) != null, 10000));
        assertNull(App.fragment(home, AccountPage.class));
        assertNull(App.fragment(home, WebViewPage.class));
        // The reset itself signs the user in.
        assertTrue(CurrentUserManager.getInstance().hasUserId());
        Globals.logOut();
        // A fresh sign-in with the new password proves it was saved on the server.
        App.signIn(email, "second-123");
        assertTrue(CurrentUserManager.getInstance().hasUserId());
    }
}
