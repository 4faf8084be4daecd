package com.ralriro.ralriro;

import android.widget.EditText;

import com.ralriro.ralriro.NewPredictorFlow.EmailForm;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_School;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ralriro.ralriro.QuestionnaireTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Save for later in a fresh app: a signed-out user, as a guest. */
@RunWith(RobolectricTestRunner.class)
public class SaveForLaterTest {
    /** Save for later, signed out: the e-mail form, then the answers saved with the question index and e-mail. */
    @Test
    public void saveForLaterAsksForEmail() throws Exception {
        // Runs QuestionnaireTest's checkboxForm first in this fresh app. start(), click() and the
        // other helpers come from QuestionnaireTest's static members.
        new QuestionnaireTest().checkboxForm();
        start();
        // A signed-out user gets the account page first, and goes on as a guest.
        assertTrue(App.idle(() -> a.findViewById(R.id.guest) != null, 10000));
        click(R.id.guest);
        assertTrue(App.idle(() -> a.findViewById(R.id.btBusiness) != null, 5000));
        click(R.id.btBusiness);
        assertTrue(App.idle(() -> question() != null, 10000));
        // Saving happens from the school question, which sets the index checked below.
        stepTo(Question_School.class);
        click(R.id.btSaveForLater);
        await(EmailForm.class);
        EmailForm form = App.fragment(a, EmailForm.class);
        // Unique per run, so the saved row found is this test's.
        String email = "later" + System.nanoTime() + "@example.com";
        ((EditText) form.getView().findViewById(R.id.txtEmailAddress)).setText(email);
        form.getView().findViewById(R.id.btSubmit).performClick();
        assertTrue(App.idle(() -> "Your answers were saved. You can continue later.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // 2 is the index expected when saving from the school question.
        JSONObject saved = savedData(1);
        assertEquals(email, saved.optString("EmailAddress"));
        assertEquals(2, saved.optInt("CurrentQuestionIndex"));
    }
}
