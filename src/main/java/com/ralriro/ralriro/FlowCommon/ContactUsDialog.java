/*
 * A dialog where a user types a question and sends it as feedback. The email field is shown only
 * when the current user has no user id, and it is checked only in that case. A non-empty question
 * is trimmed and sent with the email address through FeedbackWrapper. The dialog closes when the
 * server confirms, and it also closes without sending when the question is empty.
 */
package com.ralriro.ralriro.FlowCommon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.FeedbackWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class ContactUsDialog extends GTDialogFragment {

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.contact_us,inflater);

        // show the email address field only when the user is not logged in
        findItemById(R.id.txtEmailAddress).setVisibility(CurrentUserManager.getInstance().hasUserId() ? View.GONE : View.VISIBLE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSend:
                saveContactUsMessage();
                break;
        }
    }

    private void saveContactUsMessage() {
        // The email field is read even when it is hidden, and its value is trimmed and sent with
        // the question.
        String emailAddress = getValueFromView(R.id.txtEmailAddress);
        String question = getValueFromView(R.id.txtQuestion);

        // verify data is valid
        if (!CurrentUserManager.getInstance().hasUserId() && !GuiFunctions.verifyEmailAddress(emailAddress)) {
            // The dialog stays open so the user can correct the address.
            GuiFunctions.ShowMessage("[EmailNotValid]");
        } else if (!GuiFunctions.IsNullOrEmptyString(question)) {
            FeedbackWrapper.saveFeedback(question.trim(), emailAddress.trim(), getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) {
                    try {
                    JSONObject json = task.getResult();
                    // The server reports success in the boolean "val", and a false value keeps the
                    // dialog open so the user can send again.
                    if (json.getBoolean("val")) {
                        GuiFunctions.ShowMessage("[MessageIsSent]");
                        dismiss();
                    } else {
                        GuiFunctions.ShowMessage("[Error]");
                    }} catch (Exception e) {
                        GuiFunctions.ShowMessage("[Error]");
                    }
                    return null;
                }
            });
        } else {
            // An empty question closes the dialog without contacting the server.
            dismiss();
        }
    }
}
