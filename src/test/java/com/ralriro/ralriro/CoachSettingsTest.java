/*
 * Drives a coach's settings page end to end. An account is made and given a coach name with direct
 * server posts, then the page is opened for that e-mail. Five values are changed and saved, and
 * the page is opened again to read them back. A last server query under the new e-mail checks the
 * privacy flag as the server holds it.
 */
package com.ralriro.ralriro;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A coach's settings from the drawer: names, e-mail, PayPal account and privacy are saved and come back. */
@RunWith(RobolectricTestRunner.class)
public class CoachSettingsTest {
    static String field(View v, int id) {
        return ((EditText) v.findViewById(id)).getText().toString();
    }

    @Test
    public void savedSettingsComeBack() throws Exception {
        // System.nanoTime keeps both addresses unique per run; the second is the address the
        // e-mail is changed to.
        String email = "kim" + System.nanoTime() + "@example.com", changed = "kp" + System.nanoTime() + "@example.com";
        new App.Peer(email, "pass123").post("/Api/CoachFlow/SaveCoachUserData", "emailAddress=" + email + "&password=pass123&name=Kim+Park");
        View v = SettingsTest.settings(SettingsTest.start(email)).getView();
        assertEquals("Kim", field(v, R.id.FirstName));
        assertEquals(email, field(v, R.id.EmailAddress));
        SettingsTest.type(v, R.id.FirstName, "Kimberly");
        SettingsTest.type(v, R.id.LastName, "Parker");
        SettingsTest.type(v, R.id.EmailAddress, changed);
        SettingsTest.type(v, R.id.PaypalAccount, "pay@example.com");
        // The box with id IsPrivate is labelled as the public choice, so checked means public;
        // unchecking it makes the profile private.
        CheckBox isPublic = v.findViewById(R.id.IsPrivate);
        assertEquals("Public profile", isPublic.getText().toString());
        assertTrue(isPublic.isChecked());
        isPublic.setChecked(false);
        v.findViewById(R.id.btSave).performClick();
        SettingsTest.toast("Your changes were saved");

        // Opened with null rather than an e-mail, so the values it shows have to come from the
        // save, not from the form typed above.
        View again = SettingsTest.settings(SettingsTest.start(null)).getView();
        assertEquals("Kimberly", field(again, R.id.FirstName));
        assertEquals("Parker", field(again, R.id.LastName));
        assertEquals(changed, field(again, R.id.EmailAddress));
        assertEquals("pay@example.com", field(again, R.id.PaypalAccount));
        assertFalse(((CheckBox) again.findViewById(R.id.IsPrivate)).isChecked());
        // Queried as the changed address, so the answer is for the account after the e-mail
        // change; its IsPrivate is true while the box reads unchecked.
        assertTrue(new App.Peer(changed, "pass123").post("/Api/UserProfile/GetSettings", "").contains("\"IsPrivate\":true"));
    }
}
