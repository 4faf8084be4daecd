/*
 * Signs in a known applicant and launches the app to its results page. It then signs out through
 * the drawer and checks four things: the account page shows, the results page is gone, the user id
 * is cleared and the sign-out item is hidden. Finally it restarts, launches again and checks that
 * the signed-out state survives.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;

import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.NewPredictorFlow.AccountPage;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Sign out from the drawer: back to field selection (under the account page), and still signed out when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @Test
    public void signOutReturnsToFieldSelectionAndStaysAfterRestart() throws Exception {
        // Signing in before the launch lets the splash route straight to the applicant's results
        // page, where the drawer's sign-out item is reached.
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        assertTrue(App.idle(() -> App.fragment(flow, ApplicantMainPage.class) != null, 10000));
        NavigationView nav = flow.findViewById(R.id.nav_view);
        // The item must be visible while signed in, so that its hiding after sign-out shows the
        // change took effect.
        assertTrue(nav.getMenu().findItem(R.id.navSignOut).isVisible());
        // Triggers the item's action directly instead of opening the drawer and tapping.
        nav.getMenu().performIdentifierAction(R.id.navSignOut, 0);
        // Field selection again, under the account page it puts over itself for a signed-out user.
        assertTrue(App.idle(() -> App.fragment(flow, AccountPage.class) != null && App.fragment(flow, ApplicantMainPage.class) == null, 10000));
        assertFalse(CurrentUserManager.getInstance().hasUserId());
        assertFalse(((NavigationView) flow.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navSignOut).isVisible());

        // Restarting before the new App and launch means the checks below see only the state the
        // app kept over a restart.
        App.restart();
        App again = new App();
        again.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity restarted = (FragmentActivity) again.follow(30000);
        assertTrue(App.idle(() -> App.fragment(restarted, AccountPage.class) != null, 10000));
        assertNull(App.fragment(restarted, ApplicantMainPage.class));
        assertFalse(CurrentUserManager.getInstance().hasUserId());
    }
}
