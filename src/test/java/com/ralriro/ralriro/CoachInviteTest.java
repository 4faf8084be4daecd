/*
 * Follows a coach who arrives by a questionnaire link, with nobody signed in, through sign-up and
 * the privacy question. It then signs in as the new account and checks what was saved, both
 * through the app's own pages and through a separate Peer login.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.FlowCoach.CoachQuestionnaire;
import com.ralriro.ralriro.FlowCoach.EducationInfo;
import com.ralriro.ralriro.FlowCoach.ProfilePrivacyQuestion;
import com.ralriro.ralriro.UserProfile.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralriro.ralriro.CoachSetupTest.click;
import static com.ralriro.ralriro.CoachSetupTest.dialog;
import static com.ralriro.ralriro.CoachSetupTest.open;
import static com.ralriro.ralriro.CoachSetupTest.page;
import static com.ralriro.ralriro.CoachSetupTest.text;
import static com.ralriro.ralriro.CoachSetupTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A coach invited by a link (nobody signed in) fills the questionnaire, signs up and answers the privacy question. */
@RunWith(RobolectricTestRunner.class)
public class CoachInviteTest {
    @Test
    public void invitedCoachSignsUpAndChoosesAPrivateProfile() throws Exception {
        // A new address on each run, so sign-up never meets an account left from an earlier run.
        String email = "invited" + System.nanoTime() + "@example.com";
        App app = new App();
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/coach/questionnaire?token=t123")));
        CoachFlowActivity coach = (CoachFlowActivity) app.follow(30000);
        CoachQuestionnaire q = page(coach, CoachQuestionnaire.class);
        // With nobody signed in, the questionnaire also asks for an email and a password.
        assertEquals(View.VISIBLE, q.getView().findViewById(R.id.emailAndPasswordContainer).getVisibility());
        type(q, R.id.Name, "Rina Tal");
        type(q, R.id.txtEmail, email);
        type(q, R.id.txtPassword, "pw1234");
        ((CheckBox) q.getView().findViewById(R.id.ProfileFeedbackAllowed)).setChecked(true);
        click(q, R.id.btNext);
        // Next brings up the privacy question as a dialog over the education page.
        ProfilePrivacyQuestion privacy = dialog(coach, ProfilePrivacyQuestion.class);
        page(coach, EducationInfo.class);
        click(privacy, R.id.btPrivate);
        // Passes once choosing private has closed the dialog.
        assertTrue(App.idle(() -> !privacy.isAdded(), 10000));

        App.signIn(email, "pw1234");
        assertEquals("Rina Tal", text(page(open("questionnaire"), CoachQuestionnaire.class), R.id.Name));
        UserSettings settings = page(open("usersettings"), UserSettings.class);
        // The settings page keeps IsPrivate inverted: its box reads "public profile".
        assertTrue(App.idle(() -> settings.getView().findViewById(R.id.settingsMainLayout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(email, text(settings, R.id.EmailAddress));
        assertFalse(((CheckBox) settings.getView().findViewById(R.id.IsPrivate)).isChecked());
        // A separate Peer login with the new account reads the coach data straight from the
        // server, to check that the feedback box was saved.
        assertTrue(new App.Peer(email, "pw1234").post("/Api/UserProfile/GetCoachData", "id=0").contains("\"ProfileFeedbackAllowed\":true"));
    }
}
