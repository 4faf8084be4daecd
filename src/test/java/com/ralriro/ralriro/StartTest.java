/*
 * Launches the app with different users and intents and checks where the splash sends each. A
 * signed-out user gets the account page over field selection, an applicant gets results and a
 * coach gets the coach pages. A schools link is handed on to an outside viewer, and a campaign
 * link opens the flow and records its campaign. Two tests skip the launch and call the request
 * helper directly, checking how plain-text answers from the test server become a faulted task or a
 * JSON object holding the number.
 */
package com.ralriro.ralriro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.NewPredictorFlow.AccountPage;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFieldSelection;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.Server.ServerHelpers;
import com.ralriro.ralriro.Utils.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bolts.Task;

import static org.junit.Assert.*;

/** The app's start: the splash routes each kind of user and link (methods share the app's state, so each sets its own user). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void signedOutUserReachesSignInOverFieldSelection() throws Exception {
        Globals.logOut();
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        assertTrue(flow instanceof PredictorFlow);
        App.idle(() -> App.fragment(flow, AccountPage.class) != null && App.fragment(flow, AccountPage.class).getView() != null, 10000);
        // App.text gathers the page's visible text, so the checks below read the labels as shown.
        String shown = App.text(App.fragment(flow, AccountPage.class).getView());
        assertTrue(shown, shown.contains("Sign in to save your results") && shown.contains("Continue as a guest"));
        assertFalse(shown, shown.contains("["));
        // Continuing as a guest must remove the account page and leave field selection underneath.
        App.fragment(flow, AccountPage.class).getView().findViewById(R.id.guest).performClick();
        assertTrue(App.idle(() -> App.fragment(flow, PredictorFieldSelection.class) != null && App.fragment(flow, AccountPage.class) == null, 5000));
    }

    @Test
    public void applicantReachesResults() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        assertTrue(flow instanceof PredictorFlow);
        assertTrue(App.idle(() -> App.fragment(flow, ApplicantMainPage.class) != null, 10000));
        assertNull(App.fragment(flow, AccountPage.class));
    }

    @Test
    public void coachReachesCoachPages() throws Exception {
        App.signIn("coach@example.com", "coach123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        Activity reached = app.follow(30000);
        // The reached activity is the failure message, so a wrong route names where the splash
        // went.
        assertTrue(String.valueOf(reached), reached instanceof CoachFlowActivity);
        // currentPage is the coach flow's own field; the longer wait allows for the meetings to
        // load.
        assertTrue(App.idle(() -> ((CoachFlowActivity) reached).currentPage instanceof MeetingsLists, 20000));
    }

    @Test
    public void schoolsLinkIsHandedToViewer() throws Exception {
        Globals.logOut();
        App app = new App();
        Uri link = Uri.parse("https://localhost/schools");
        // ACTION_VIEW with the link as data, as an outside link arrives.
        app.launch(new Intent(Intent.ACTION_VIEW, link));
        Intent viewer = app.next(30000);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(link, viewer.getData());
        // A null component makes the forwarded intent implicit, so the system picks whatever
        // handles web links instead of a screen of this app.
        assertNull(viewer.getComponent());
    }

    @Test
    public void campaignLinkWithNumberOpensApp() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        // The campaign parameter is all digits, and the check below wants it kept as the text
        // 2019.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ralriro.com/home?utm_source=mail&utm_campaign=2019")));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        assertTrue(flow instanceof PredictorFlow);
        assertEquals("2019", Globals.utmDataModel.Campaign);
    }

    @Test
    public void plainErrorAnswerFailsTheRequest() throws Exception {
        // The status and body parameters set what the test endpoint replies; a 500 with a
        // plain-text body must end the task faulted.
        Task<JSONObject> task = ServerHelpers.runRequestObj("/Test/Plain?status=500&body=Server%20Error", null);
        App.idle(task::isCompleted, 20000);
        assertTrue(String.valueOf(task.getResult()), task.isFaulted());
    }

    @Test
    public void plainNumberAnswerKeepsItsValue() throws Exception {
        // 16777217 is 2^24 + 1, the first integer a float cannot hold, so an answer parsed through
        // a float would come back as 16777216; a plain number body is found under the key val.
        Task<JSONObject> task = ServerHelpers.runRequestObj("/Test/Plain?status=200&body=16777217", null);
        App.idle(task::isCompleted, 20000);
        assertEquals(16777217L, task.getResult().getLong("val"));
    }
}
