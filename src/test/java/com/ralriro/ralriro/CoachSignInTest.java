/*
 * Opens the coach flow signed out and takes the sign-in request it makes. It then runs the sign-in
 * screen with the given credentials and hands that screen's result back to the coach flow, as the
 * system would. One test signs in a seeded coach and expects the meetings list and loaded coach
 * data. The other registers a fresh address and expects the set-up questionnaire.
 */
package com.ralriro.ralriro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralriro.ralriro.Account.SignInActivity;
import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.FlowCoach.CoachQuestionnaire;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coach flow's sign-in: a signed-out user in CoachFlowActivity is sent to SignInActivity
 * (request 2000), whose result the coach flow takes. No link routes a signed-out user to the
 * coach flow, so after the app's start the test opens it as the coach pages' own links do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoachSignInTest {
    /** Signs in (or registers, on the register tab) in the SignInActivity the coach flow asks for; returns the coach flow. */
    CoachFlowActivity signInFromCoachFlow(String email, String password, boolean register) throws Exception {
        // Clears any session left by earlier tests, so the coach flow sees a signed-out user.
        Globals.logOut();
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        // Waits for the app's start to settle; its activity then serves as the context for the
        // coach flow's intent.
        app.follow(30000);
        CoachFlowActivity coach = (CoachFlowActivity) app.start(new Intent(app.current, CoachFlowActivity.class));
        // Robolectric records the request for a result instead of starting the activity, so it is
        // taken from here and checked.
        ShadowActivity.IntentForResult request = shadowOf(coach).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2000, request.requestCode);
        // Built from the recorded intent, so it gets whatever the coach flow put in it.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        if (register) {
            View tabs = signIn.findViewById(R.id.tabSelector);
            // The tab selector is drawn once, at least 1×1 px, before the touch at (1, 1) switches
            // it to registering; the button's new label confirms the switch.
            tabs.draw(new Canvas(Bitmap.createBitmap(Math.max(tabs.getWidth(), 1), Math.max(tabs.getHeight(), 1), Bitmap.Config.ARGB_8888)));
            tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals("Sign up", App.text(signIn.findViewById(R.id.btSignIn)).trim());
        }
        ((EditText) signIn.findViewById(R.id.txtEmailAddress)).setText(email);
        ((EditText) signIn.findViewById(R.id.txtPassword)).setText(password);
        signIn.findViewById(R.id.btSignIn).performClick();
        // The screen finishes itself once signing in or registering succeeds, and its result code
        // must be OK.
        assertTrue(App.idle(signIn::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Delivers the result to the coach flow under the recorded request, as the system would.
        shadowOf(coach).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        return coach;
    }

    @Test
    public void seededCoachSignsInToTheCoachPages() throws Exception {
        CoachFlowActivity coach = signInFromCoachFlow("coach@example.com", "coach123", false);
        // A coach with a finished profile lands in the meetings list, with the seeded coach's data
        // loaded.
        assertTrue(App.idle(() -> coach.currentPage instanceof MeetingsLists, 20000));
        assertTrue(coach.coachObject != null && "Dana Levi".equals(coach.coachObject.FullName));
    }

    @Test
    public void newlyRegisteredCoachStartsAtTheQuestionnaire() throws Exception {
        // A new address is registered, so the flow starts at the first set-up page.
        CoachFlowActivity coach = signInFromCoachFlow("coach" + System.nanoTime() + "@example.com", "coach123", true);
        assertTrue(App.idle(() -> coach.currentPage instanceof CoachQuestionnaire, 20000));
    }
}
