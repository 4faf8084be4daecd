/*
 * Opens Contact us from the drawer of the app's start screen and checks that a touch inside the
 * dialog's form doesn't close it. It then sends a question twice. The first time, with an invalid
 * e-mail, the app's own label for that case must show. The second time, with a valid e-mail, the
 * sent toast must show and the dialog must go away.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralriro.ralriro.FlowCommon.ContactUsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Contact us from the drawer, as a signed-out user: a bad e-mail gets the app's message, then the question is sent. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    @Test
    public void questionIsSent() throws Exception {
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity a = (FragmentActivity) app.follow(30000);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navContactUs, 0);
        View v = MessagesTest.await(a, ContactUsDialog.class).getView();
        // A tap inside the form but off its fields leaves it open; only a tap outside it closes it.
        View form = ((ViewGroup) v).getChildAt(1);
        // Waits for layout, so the form has a position to touch.
        App.idle(() -> form.getWidth() > 0, 5000);
        float x = form.getLeft() + 4, y = form.getTop() + 4;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the dialog 500 ms to close, if it were going to.
        App.idle(() -> false, 500);
        assertNotNull(App.fragment(a, ContactUsDialog.class));
        ((EditText) v.findViewById(R.id.txtQuestion)).setText("Do you coach for law school?");
        ((EditText) v.findViewById(R.id.txtEmailAddress)).setText("not-an-email");
        v.findViewById(R.id.btSend).performClick();
        // The expected toast is the app's own EmailNotValid label, so the test follows that
        // label's wording.
        SettingsTest.toast(com.ralriro.ralriro.Utils.GuiFunctions.GetLabel("EmailNotValid"));
        ((EditText) v.findViewById(R.id.txtEmailAddress)).setText("asker@example.com");
        v.findViewById(R.id.btSend).performClick();
        SettingsTest.toast("Your message was sent");
        App.idle(() -> App.fragment(a, ContactUsDialog.class) == null, 5000);
        assertNull(App.fragment(a, ContactUsDialog.class));
    }
}
