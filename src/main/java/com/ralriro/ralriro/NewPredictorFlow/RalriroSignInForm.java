/*
 * Dialog that signs a user in with email and password. It can switch into a forgot-password mode
 * that sends a reset for the email alone. When the login is not recognised, it offers to register
 * with the same credentials. Submit first checks the email format, then sends it to the reset or
 * the sign-in request depending on the mode. A successful sign-in or registration logs an event
 * and closes the dialog with true.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Managers.MeetingManager;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class RalriroSignInForm extends GTDialogFragment
{
    /**
     * Set by the forgot-password button; nothing in this class clears it.
     */
    boolean forgotPasswordMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.ralriro_sign_in_form, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btForgotPassword:
                ((TextView) findItemById(R.id.lblTitle)).setText(GuiFunctions.GetLabel("ForgotPassword"));
                findItemById(R.id.txtPassword).setVisibility(View.GONE);
                findItemById(R.id.btForgotPassword).setVisibility(View.GONE);
                forgotPasswordMode = true;
                break;
            case R.id.btSubmit:
                final String emailAddress = GetTextFromControl(R.id.txtEmailAddress), password = GetTextFromControl(R.id.txtPassword);
                // The format check guards both flows. On failure the method returns before
                // super.onClick, so the base click handling is skipped for that click only.
                if (!GuiFunctions.verifyEmailAddress(emailAddress))
                {
                    GuiFunctions.ShowMessage("[EmailNotValid]");
                    return;
                }

                if (forgotPasswordMode)
                {
                    resetPassword(emailAddress);
                    break;
                }

                signIn(emailAddress, password);
                break;
        }

        super.onClick(v);
    }

    private void resetPassword(String iEmailAddress)
    {
        // The continuation runs only on a successful request; a failed request shows nothing from
        // here.
        AccountWrapper.forgotPasswordJson(iEmailAddress, getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                JSONObject user = task.getResult();
                // A missing "val" reads as false and is reported as an unknown email.
                boolean exist = user.optBoolean("val");
                if(exist) {
                    GuiFunctions.ShowMessageInPopup(null, "Your password has been reset! Check your email.", getActivity());
                    dismiss();
                }
                else
                    GuiFunctions.ShowMessage("[EmailNotFound]");
                return null;
            }
        });
    }

    public void signIn(String emailAddress, String password){
        AccountWrapper.loginPostPartial(emailAddress, password,getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                // Meeting data is cleared before the result is checked, so it is cleared even when
                // the login is not recognised.
                MeetingManager.getInstance().clear();
                try {

                    JSONObject userj = task.getResult();
                    // A missing userID throws and ends in the generic error message.
                    int userID = userj.getInt("userID");
                    // A userID of -1 or lower means the credentials were not recognised.
                    if (userID > -1) {
                        Globals.saveEvent(501, "GT_SignIn", "");
                        close(true);
                    } else
                    {
                        // Unknown credentials: offer to register with them
                        getBaseActivity().ask("[RegisterWithCurrentCredentials]", new gtDialogAnswerListener()
                        {
                            @Override
                            public void onPositiveAnswer()
                            {
                                signUp(emailAddress, password);
                            }

                            @Override
                            public void onNegativeAnswer()
                            {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GuiFunctions.ShowMessage("[Error]");
                }

                return null;
            }
        });

    }

    private void signUp(String emailAddress, String password)
    {

        AccountWrapper.registerPostPartial(emailAddress, password,getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                // Meeting data is cleared here as well, before the result is read.
                MeetingManager.getInstance().clear();
                try {

                    JSONObject userj = task.getResult();
                    int userID = userj.getInt("userID");
                    // Same userID rule as sign-in; a value of -1 or lower shows a sign-in error
                    // instead of closing.
                    if (userID > -1) {
                        Globals.saveEvent(500, "GT_SignUp", "");
                        close(true);
                    } else
                        GuiFunctions.ShowMessage("[SignInError]");
                } catch (Exception e) {
                    e.printStackTrace();
                    GuiFunctions.ShowMessage("[Error]");
                }
                return null;
            }
        });

    }
}
