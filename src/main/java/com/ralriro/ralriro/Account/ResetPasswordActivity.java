/*
 * Lets a user set a new password using the confirmation token from the launch intent's extras. A
 * click on the reset button checks that the two password fields match and hold a letter, then
 * sends the token and password to the server behind a progress dialog. On success the user info is
 * reloaded, the socket is rebuilt and the user is sent to the coach or applicant flow. On failure
 * the server's message or a generic error is shown. The progress dialog field is shared by these
 * callbacks, and whichever branch ends the request dismisses and clears it.
 */
package com.ralriro.ralriro.Account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Socket.gtSockets;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    /**
     * Stays null when the activity starts without extras, and is then passed unchanged to the
     * reset request.
     */
    String passwordConfirmationToken;
    ProgressDialog localProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras != null)
            this.passwordConfirmationToken = extras.getString("passwordConfirmationToken");
        // The reset link is used up here; left in place, the home page would open it again in a web view.
        Globals.intentData.reset();
        setView(R.layout.reset_password, false);
    }

    public void onClick(View v){
        if(v.getId() == R.id.btResetPassword){
            resetPassword();
        }
    }

    private void resetPassword() {
        String password = getValueFromView(R.id.txtPassword);
        // The checks run in order, mismatch first and then the letter rule; for example, "1234"
        // typed twice passes the first check and fails the second.
        if (!password.equals(getValueFromView(R.id.txtConfirmPassword)))
            ShowMessage("[PasswordDontMach]");
        else if (!containsLetters(password))
            GuiFunctions.ShowMessage("[PasswordPolicy]", true);
        else {
            localProgressDialog = GuiFunctions.showProgressDialog(this);
            AccountWrapper.resetPassword(passwordConfirmationToken, password, null)
                    .continueWith(new Continuation<JSONObject, Void>() {
                        @Override
                        public Void then(Task<JSONObject> task) throws Exception {
                            try {
                                JSONObject result = task.getResult();
                                // The server reply carries a boolean under "Key"; when it is
                                // false, "Value" holds the message text shown to the user.
                                if (result.getBoolean("Key"))
                                    defaultRedirection();
                                else {
                                    localProgressDialog.dismiss();
                                    localProgressDialog = null;
                                    GuiFunctions.ShowMessage(result.getString("Value"), true);
                                }
                            }catch (Exception ex){
                                // A failed request (no result) lands here too.
                                localProgressDialog.dismiss();
                                localProgressDialog = null;
                                GuiFunctions.ShowMessage("[Error]", true);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * The progress dialog stays open through the user-info reload and is dismissed only when that
     * reply arrives.
     */
    private void defaultRedirection() {
        Globals.LoadUserInfo(new gtOnServerResponseListener() {
            @Override
            public void onServerResponse(Object response) {
                localProgressDialog.dismiss();
                localProgressDialog = null;
                Bundle args = new Bundle();
                boolean loggedIn = CurrentUserManager.getInstance().hasUserId();
                boolean isCoach = CurrentUserManager.getInstance().getIsCoach();
                if (loggedIn){
                    // Any existing socket is destroyed before the shared Globals field is
                    // overwritten with a new instance.
                    if(Globals.socket != null)
                        Globals.socket.destroy();
                    Globals.socket = new gtSockets(Globals.appContext);
                    // The coach and applicant enums both offer MY_RALRIRO; the one picked matches
                    // the activity opened on the next line.
                    args.putSerializable("page", (isCoach) ? GTEnumerators.coachPages.MY_RALRIRO : GTEnumerators.applicantPages.MY_RALRIRO);
                    OpenActivity((isCoach) ? CoachFlowActivity.class : PredictorFlow.class, args, true);
                }else
                    GuiFunctions.ShowMessage("[Error]");
            }
        });
    }

    private boolean containsLetters(String input) {
        // True when the password holds at least one letter, whatever else it holds.
        return input.matches("(?s).*\\p{L}.*");
    }
}
