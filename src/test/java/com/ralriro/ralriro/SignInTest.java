/*
 * Runs sign-in and registration through the e-mail form that the account page opens for a
 * signed-out user. submit logs out, launches the app, taps the account page's e-mail button and
 * submits the form, keeping the activity in flow for the test's checks. question waits for the
 * app's offer to register unknown credentials. The tests cover a known applicant, a new address
 * registered from that offer, a taken address with a wrong password, and an e-mail with no @, plus
 * a standalone check of an image button's text.
 */
package com.ralriro.ralriro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.NewPredictorFlow.AccountPage;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFieldSelection;
import com.ralriro.ralriro.NewPredictorFlow.RalriroSignInForm;
import com.ralriro.ralriro.Utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** E-mail sign-in and registration from the account page a signed-out user meets at the start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The activity of the latest submit. Tests read it after submit returns.
     */
    FragmentActivity flow;

    /** From the start, signed out: the account page's e-mail button, the form filled and submitted. */
    RalriroSignInForm submit(String email, String password) throws Exception {
        // Signs out first, so the launch ends on the account page.
        Globals.logOut();
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        flow = (FragmentActivity) app.follow(30000);
        // Waits for the account page and its view before the tap. The wait is not asserted, so a
        // missing page fails on the next line.
        App.idle(() -> App.fragment(flow, AccountPage.class) != null && App.fragment(flow, AccountPage.class).getView() != null, 10000);
        App.fragment(flow, AccountPage.class).getView().findViewById(R.id.RalriRo).performClick();
        App.idle(() -> App.fragment(flow, RalriroSignInForm.class) != null && App.fragment(flow, RalriroSignInForm.class).getView() != null, 5000);
        RalriroSignInForm form = App.fragment(flow, RalriroSignInForm.class);
        ((EditText) form.getView().findViewById(R.id.txtEmailAddress)).setText(email);
        ((EditText) form.getView().findViewById(R.id.txtPassword)).setText(password);
        // The form is returned so a test can check that it is still added after a refused submit.
        form.getView().findViewById(R.id.btSubmit).performClick();
        return form;
    }

    /** The app's question to register with the credentials that matched no account. */
    static AlertDialog question() {
        String asked = "No account found. Register with these details?";
        // Waits up to 20 s for a showing alert with exactly this message. An alert with other text
        // keeps the wait going.
        assertTrue(App.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && asked.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** An image button the layout gave no text takes its text later, as the account page's buttons do, and shows it. */
    @Test
    public void imageButtonWithoutTextTakesOne() {
        // An empty attribute set, so the button starts with no text from a layout.
        com.ralriro.ralriro.GuiElements.GTImageButton button = new com.ralriro.ralriro.GuiElements.GTImageButton(org.robolectric.RuntimeEnvironment.getApplication(),
                org.robolectric.Robolectric.buildAttributeSet().build());
        button.setText("Sign in with Google");
        assertEquals("Sign in with Google", button.getText());
        // The text must also appear in the button's rendered text, which App.text returns with a
        // trailing newline.
        assertEquals("Sign in with Google\n", App.text(button));
    }

    @Test
    public void applicantSignsInWithEmail() throws Exception {
        submit("applicant@example.com", "applicant123");
        assertTrue(App.idle(() -> App.fragment(flow, ApplicantMainPage.class) != null, 20000));
        // Signed in as an applicant: a user ID is set and the user is not a coach.
        assertTrue(CurrentUserManager.getInstance().hasUserId() && !CurrentUserManager.getInstance().getIsCoach());
        assertNull(App.fragment(flow, RalriroSignInForm.class));
    }

    @Test
    public void unknownUserIsAskedToRegisterAndIsSignedIn() throws Exception {
        String email = "new" + System.nanoTime() + "@example.com";
        submit(email, "secret12");
        // Accepting the offer registers the new address.
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signed in with no results yet: the main page sends the new user on to field selection.
        assertTrue(App.idle(() -> CurrentUserManager.getInstance().getRegisteredUser() && App.fragment(flow, PredictorFieldSelection.class) != null
                && App.fragment(flow, AccountPage.class) == null, 20000));
        // The drawer's sign-out item is shown for the newly signed-in user.
        assertTrue(((NavigationView) flow.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navSignOut).isVisible());
    }

    @Test
    public void wrongPasswordCannotRegisterTakenEmail() throws Exception {
        submit("applicant@example.com", "wrong123");
        // The known address with another password is offered registration, and accepting it must
        // fail.
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.idle(() -> "The email address or password is wrong".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // No user ID is set after the refusal.
        assertFalse(CurrentUserManager.getInstance().hasUserId());
    }

    @Test
    public void malformedEmailGetsTheAppsMessage() throws Exception {
        RalriroSignInForm form = submit("applicant.example.com", "applicant123");
        // The message is checked at once, with no wait, and the form stays added.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isAdded());
    }
}
