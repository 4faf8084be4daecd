/*
 * Drives social sign-in for a signed-out user on the account page. tap() logs out, launches the
 * app, clicks a provider's button and returns the request that button started for a result. Google
 * tests answer that request with a built account; LinkedIn tests run the login activity, feed its
 * web client a redirect to the server's sign-in address, then pass the login's result back. The
 * flow field set by tap() is read by linkedIn() and signedIn(), so each test taps first.
 */
package com.ralriro.ralriro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.ralriro.ralriro.Account.EmailDialog;
import com.ralriro.ralriro.Account.LinkedInLoginActivity;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.NewPredictorFlow.AccountPage;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFieldSelection;
import com.ralriro.ralriro.Utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Social sign-in from the account page, from the provider's answer on: the providers' own
 * sign-in is not reached here, so each test hands the app the answer the provider would give.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    /**
     * The activity reached by the latest tap; null before the first tap and replaced on every
     * call.
     */
    FragmentActivity flow;

    /** From the start, signed out: taps a provider's button and returns the request it made. */
    ShadowActivity.IntentForResult tap(int button) throws Exception {
        // The condition never holds, so the wait runs its whole time.
        App.idle(() -> false, 2000); // answers still on their way to an earlier sign-in land first
        // Emptying the queue of started activities makes the request returned at the end of this
        // method the one this tap makes.
        if (flow != null) while (shadowOf(flow).getNextStartedActivity() != null) { } // an earlier provider's start is done with
        // Logged out, the splash leaves the account page showing, with the provider buttons on it.
        Globals.logOut();
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        flow = (FragmentActivity) app.follow(30000);
        // The view is awaited too because the click below needs it; the result isn't asserted, so
        // a timeout shows up as a null pointer on the next line.
        App.idle(() -> App.fragment(flow, AccountPage.class) != null && App.fragment(flow, AccountPage.class).getView() != null, 10000);
        App.fragment(flow, AccountPage.class).getView().findViewById(button).performClick();
        // The returned request holds the intent that receiveResult later matches the provider's
        // answer to.
        return shadowOf(flow).getNextStartedActivityForResult();
    }

    /** LinkedIn's answer: its sign-in page redirects to the app's server, which forwards to its host with the user. */
    void linkedIn(String query) throws Exception {
        ShadowActivity.IntentForResult request = tap(R.id.Linkedin);
        // Built from the app's own request intent, the login activity gets the extras the app
        // sent.
        LinkedInLoginActivity login = Robolectric.buildActivity(LinkedInLoginActivity.class, request.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // Calls the page-start hook directly with the server's sign-in address and the given query
        // as the user data; the login must recognise this address and finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://" + login.getString(R.string.base_url) + "/Account/LinkedInSignIn?" + query, null);
        assertTrue(login.isFinishing());
        // Hands the login's result code and intent to the flow as the answer to its original
        // request.
        shadowOf(flow).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Signed in, the account page gone (a user without results goes on to field selection). */
    boolean signedIn() {
        // Accepts either results or field selection, so both a returning user and a new one
        // without results count as signed in.
        return CurrentUserManager.getInstance().hasUserId() && App.fragment(flow, AccountPage.class) == null
                && (App.fragment(flow, ApplicantMainPage.class) != null || App.fragment(flow, PredictorFieldSelection.class) != null);
    }

    @Test
    public void googleSignsUpANewUser() throws Exception {
        ShadowActivity.IntentForResult request = tap(R.id.Google);
        // nanoTime gives a new address each run, so the server sees a sign-up rather than a
        // sign-in.
        String email = "g" + System.nanoTime() + "@example.com";
        // The account is built from a JSON description; id and email are both the generated
        // address, and displayName is the name checked after sign-in.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + email + "\",\"email\":\"" + email + "\",\"displayName\":\"Gale Google\","
                + "\"expirationTime\":\"99999999999\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"o1\"}");
        // The two extras, with a success status, give the app a result in the form the sign-in
        // library's own activity returns.
        shadowOf(flow).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertTrue(App.idle(this::signedIn, 20000));
        assertEquals("Gale Google", CurrentUserManager.getInstance().getUserName());
    }

    @Test
    public void linkedInWithoutEmailAsksForItThenSignsUpAndLaterSignsIn() throws Exception {
        // The query carries an id and a name but no email, so the app asks for one in a dialog;
        // the same id is reused for the second sign-in.
        String id = "li" + System.nanoTime();
        linkedIn("id=" + id + "&name=Lee%20Linked");
        assertTrue(App.idle(() -> App.fragment(flow, EmailDialog.class) != null && App.fragment(flow, EmailDialog.class).getView() != null, 20000));
        EmailDialog dialog = App.fragment(flow, EmailDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.txtEmailAddress)).setText(id + "@example.com");
        // Confirming sends the typed address and completes the sign-up.
        dialog.getView().findViewById(R.id.btConfirmEmail).performClick();
        assertTrue(App.idle(this::signedIn, 20000));
        assertEquals("Lee Linked", CurrentUserManager.getInstance().getUserName());

        // This answer carries only the id, so the name checked next can only come from the account
        // made above.
        linkedIn("id=" + id);
        assertTrue(App.idle(this::signedIn, 20000));
        assertEquals("Lee Linked", CurrentUserManager.getInstance().getUserName());
    }

    @Test
    public void linkedInWithAnEmailAlreadyRegisteredAsksToSignIn() throws Exception {
        // A new id with the address of an existing account must be refused with a request to sign
        // in by password, leaving nobody signed in.
        linkedIn("id=li" + System.nanoTime() + "&email=applicant@example.com");
        assertTrue(App.idle(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        assertEquals("An account with this email address already exists. Sign in with your password to link this account", ShadowToast.getTextOfLatestToast());
        assertFalse(CurrentUserManager.getInstance().hasUserId());
    }
}
