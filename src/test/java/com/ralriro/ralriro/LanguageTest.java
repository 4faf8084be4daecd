/*
 * Checks that choosing French in user settings relabels the settings page at once and that the
 * choice survives an app restart. settings() launches the app, waits for the main page, opens
 * settings through the drawer menu and returns the fragment once its view exists. The test calls
 * it before and after App.restart, so both checks read the same button.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;

import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.UserProfile.LanguageSelector;
import com.ralriro.ralriro.UserProfile.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The language chosen in settings: labels switch to it and keep it when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /** From the start, signed in: the drawer's settings page. */
    static UserSettings settings() throws Exception {
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        // The main page is awaited first, so the drawer menu exists before its settings item is
        // triggered.
        App.idle(() -> App.fragment(flow, ApplicantMainPage.class) != null, 10000);
        ((NavigationView) flow.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navUserSettings, 0);
        // Both the fragment and its view must exist, because callers read child views from it
        // right away.
        App.idle(() -> App.fragment(flow, UserSettings.class) != null && App.fragment(flow, UserSettings.class).getView() != null, 10000);
        return App.fragment(flow, UserSettings.class);
    }

    @Test
    public void frenchLabelsShowAndStayAfterRestart() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        UserSettings page = settings();
        assertEquals("Select a language", App.text(page.getView().findViewById(R.id.btSelectLanguage)).trim());
        page.getView().findViewById(R.id.btSelectLanguage).performClick();
        FragmentActivity flow = page.getActivity();
        assertTrue(App.idle(() -> App.fragment(flow, LanguageSelector.class) != null && App.fragment(flow, LanguageSelector.class).getView() != null, 5000));
        App.fragment(flow, LanguageSelector.class).getView().findViewById(R.id.btFrench).performClick();
        // The selector closing shows the choice was applied, so the label is read only after that.
        assertTrue(App.idle(() -> App.fragment(flow, LanguageSelector.class) == null, 5000));
        assertEquals("Choisir la langue", App.text(page.getView().findViewById(R.id.btSelectLanguage)).trim());

        // The fresh settings page built after the restart can show French only if the choice was
        // stored.
        App.restart();
        UserSettings again = settings();
        assertEquals("Choisir la langue", App.text(again.getView().findViewById(R.id.btSelectLanguage)).trim());
    }
}
