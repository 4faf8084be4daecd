/*
 * Presents the sign-in choices of an Android page fragment and turns each provider's answer into
 * an app login, then opens the coach or applicant area. Clicks arrive in onClick: Facebook is
 * driven through a hidden LoginButton, Google and LinkedIn start activities whose results come
 * back through onActivityResult, and email sign-in opens a dialog form. Social results become an
 * oAuthDataModel, the server's reply picks sign-up, sign-in, an email prompt, or a logout with a
 * message, and the two success outcomes go through defaultRedirection. callbackManager must exist
 * before the Facebook callback is registered and before any unmatched activity result is forwarded
 * to it.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import bolts.Continuation;
import bolts.Task;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralriro.ralriro.Account.EmailDialog;
import com.ralriro.ralriro.Account.LinkedInLoginActivity;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.GuiElements.GTButton;
import com.ralriro.ralriro.GuiElements.GTImageButton;
import com.ralriro.ralriro.GuiElements.TabSelector;
import com.ralriro.ralriro.Listeners.gtDialogClosedListener;
import com.ralriro.ralriro.Listeners.gtDialogResultListener;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.oAuthDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Socket.gtSockets;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.oAuthFunctions;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Account page offering sign-in through Facebook, Google, LinkedIn, email, or continuing as a
 * guest. Social results all funnel into socialLoginToRalriRo, which branches on the server's
 * verdict.
 */
public class AccountPage extends GTPageFragment implements GoogleApiClient.OnConnectionFailedListener {
    CallbackManager callbackManager;
    TabSelector tabSelector;
    GoogleSignInClient mGoogleApiClient;
    LoginButton facebookLoginButton;
    Button btSignIn;
    /**
     * The two request codes must differ from each other, since onActivityResult routes on them and
     * hands any other code to Facebook's callback manager.
     */
    private final int GOOGLE_SIGNIN_REQUEST_CODE = 1001;
    private final int LINKEDIN_SIGNIN_REQUEST_CODE = 1002;
    ProgressDialog localProgressDialog;
    /**
     * Set to Facebook when the hidden Facebook login button is clicked.
     */
    GTEnumerators.socialProviders socialProvider;
    gtDialogClosedListener dialogClosedListener;
    View mMainView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: setApiKeys creates callbackManager and registers the Facebook callback,
        // so a result forwarded from onActivityResult or a Facebook click can only be handled
        // after it has run.
        setView(R.layout.account_page, inflater);
        setControlsByModel();
        setApiKeys();
        fullScreen = true;
        mMainView = super.onCreateView(inflater,container, savedInstanceState);
        setButtons();
        return mMainView;
    }

    public void setOnDialogClosedListener(gtDialogClosedListener listener) {
        dialogClosedListener = listener;
    }

    public void setApiKeys() {
        // The application id is set before sdkInitialize so the SDK starts with this app's key.
        FacebookSdk.setApplicationId(Globals.FacebookApiKey);
        FacebookSdk.sdkInitialize(Globals.appContext);
        // One manager per page; registerCallback in setFacebookLogin and the default branch of
        // onActivityResult both use this instance.
        callbackManager = CallbackManager.Factory.create();
        btSignIn = (Button) findItemById(R.id.btSignIn);
        setFacebookLogin();
        setGoogleLogin();
    }

    private void setButtons() {
        GTImageButton btFacebook = (GTImageButton) findItemById(R.id.Facebook);
        // The four image buttons share a label template, and each one swaps the
        // [SocialNetworkName] placeholder for its provider, for example "Google". All five buttons
        // send clicks to this fragment's onClick.
        btFacebook.setText(btFacebook.getText().replace("[SocialNetworkName]", "Facebook"));
        btFacebook.setOnClickListener(this);
        GTImageButton btGoogle = (GTImageButton) findItemById(R.id.Google);
        btGoogle.setText(btGoogle.getText().replace("[SocialNetworkName]", "Google"));
        btGoogle.setOnClickListener(this);
        GTImageButton btLinkedin = (GTImageButton) findItemById(R.id.Linkedin);
        btLinkedin.setText(btLinkedin.getText().replace("[SocialNetworkName]", "LinkedIn"));
        btLinkedin.setOnClickListener(this);
        GTImageButton btRalriro = (GTImageButton) findItemById(R.id.RalriRo);
        btRalriro.setText(btRalriro.getText().replace("[SocialNetworkName]", "email"));
        btRalriro.setOnClickListener(this);
        GTButton btGuest = (GTButton) findItemById(R.id.guest);
        btGuest.setOnClickListener(this);
    }

    public void setGoogleLogin() {

    }

    private void setFacebookLogin() {
        facebookLoginButton = (LoginButton) findItemById(R.id.btFacebookSignIn);
        // These read permissions decide which profile fields, such as email, the Facebook token
        // can fetch in getDataFromProvider.
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));

        facebookLoginButton.setOnClickListener((v) -> this.socialProvider = GTEnumerators.socialProviders.Facebook);

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token is exchanged for profile data, and the server login starts only
                // when that response arrives.
                oAuthFunctions.getDataFromProvider(loginResult.getAccessToken(), "Facebook", new gtOnServerResponseListener() {
                    @Override
                    public void onServerResponse(Object data) {
                        oAuthDataModel oUserObj = (oAuthDataModel) data;
                        socialLoginToRalriRo(oUserObj);
                    }
                });
            }

            @Override
            public void onCancel() {
                GuiFunctions.ShowMessage("[Cancel]");
            }

            @Override
            public void onError(FacebookException exception) {
                GuiFunctions.ShowMessage("[Error]");
            }
        });
    }

    /**
     * Runs once the server accepts a social sign-up or sign-in. It reloads user info and only then
     * checks whether a user id is present.
     */
    private void defaultRedirection(boolean canSkipFCTutorial) {
        gtOnServerResponseListener listener = new gtOnServerResponseListener() {
            @Override
            public void onServerResponse(Object response) {
                // Dismisses any open progress dialog and clears the field so a later call does not
                // dismiss it a second time.
                if (localProgressDialog != null) {
                    localProgressDialog.dismiss();
                    localProgressDialog = null;
                }
                if (CurrentUserManager.getInstance().hasUserId()) {
                    Globals.saveUTMData();
                    // The old socket is destroyed before the new one is made, so two connections
                    // are never open together after login.
                    if (Globals.socket != null)
                        Globals.socket.destroy();
                    Globals.socket = new gtSockets(Globals.appContext);

                    // Coaches get a separate activity, and the host activity is finished so Back
                    // does not return to sign-in. Applicants stay in this activity, which gets its
                    // menu and the main page.
                    if (CurrentUserManager.getInstance().getIsCoach()) {
                        getBaseActivity().OpenActivity(CoachFlowActivity.class);
                        getActivity().finish();
                    } else {
                        getBaseActivity().inflateMenu();
                        switchToFragment(new ApplicantMainPage());
                    }

                } else {
                    GuiFunctions.ShowMessage("Username or Password not found.");
                }
            }
        };
        Globals.LoadUserInfo(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Facebook:
                // Pointing the login button at this fragment sends Facebook's activity result to
                // onActivityResult here, which forwards it to callbackManager through the default
                // branch.
                facebookLoginButton.setFragment(this);
                facebookLoginButton.performClick();
                break;
            case R.id.Google:
                // The client is rebuilt on every click. requestEmail makes getEmail in
                // handleSignInResult return the address instead of null.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                mGoogleApiClient = GoogleSignIn.getClient(getActivity(), gso);
                Intent signInIntent = mGoogleApiClient.getSignInIntent();
                startActivityForResult(signInIntent, GOOGLE_SIGNIN_REQUEST_CODE);
                break;
            case R.id.Linkedin:
                Intent linkedinIntent = new Intent(getActivity(), LinkedInLoginActivity.class);
                startActivityForResult(linkedinIntent, LINKEDIN_SIGNIN_REQUEST_CODE);
                break;

            case R.id.RalriRo:
                RalriroSignInForm signInForm = new RalriroSignInForm();
                signInForm.setOnDialogResultListener((result) -> {
                    // A null or false result leaves the page as it is. Unlike defaultRedirection,
                    // this path does not check hasUserId, save UTM data or replace the socket
                    // before routing coach or applicant.
                    if (result != null && (boolean) result) {
                        Globals.LoadUserInfo((response1) -> {
                            if (CurrentUserManager.getInstance().getIsCoach()) {
                                getBaseActivity().OpenActivity(CoachFlowActivity.class);
                                getActivity().finish();
                            } else {
                                getBaseActivity().inflateMenu();
                                switchToFragment(new ApplicantMainPage());
                            }
                        });
                    }
                });
                signInForm.show(getFragmentManager(), "");
                break;
            case R.id.guest:
                // Guests simply leave the page through the activity's back handling.
                getBaseActivity().onBackPressed();
                break;
        }
    }

    private void socialLoginToRalriRo(oAuthDataModel oUserObj) {
        // onSuccess runs the continuation only for a task that did not fail or cancel, so a failed
        // request produces no message here.
        AccountWrapper.oAuthLogin(oUserObj, getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                try {
                    JSONObject resultObject = task.getResult();
                    // The server's "val" is an index into the enum's declaration order. A value
                    // outside that range throws, the catch below absorbs it, and no branch runs.
                    GTEnumerators.oAuthResults loginResult = GTEnumerators.oAuthResults.values()[resultObject.getInt("val")];

                    switch (loginResult) {
                        case SIGNED_UP:
                            // The event name carries the provider, for example
                            // "Social_SignUp_Facebook".
                            Globals.saveEvent(502, "Social_SignUp_" + oUserObj.providerName, "");
                            defaultRedirection(true);
                            break;
                        case SIGNED_IN:
                            Globals.saveEvent(503, "Social_SignIn_" + oUserObj.providerName, "");
                            defaultRedirection(false);
                            break;
                        case NO_EMAIL_PROVIDED:
                            // The provider gave no address, so the user is asked for one. A valid
                            // entry is stored on the same object and the whole login is retried,
                            // so this can repeat until the server returns another outcome. An
                            // invalid entry logs out and shows a snackbar.
                            EmailDialog emailDialog = new EmailDialog();
                            emailDialog.setOnDialogResultListener(new gtDialogResultListener() {
                                @Override
                                public void onResult(Object data) {
                                    String email = (String) data;
                                    if (GuiFunctions.verifyEmailAddress(email)) {
                                        oUserObj.email = email;
                                        socialLoginToRalriRo(oUserObj);
                                    } else {
                                        Globals.logOut();
                                        GuiFunctions.showSnackbar(mMainView, "[EmailNotValid]", true);
                                    }
                                }
                            });
                            emailDialog.show(getFragmentManager(), null);
                            break;
                        case EMAIL_EXISTS:
                            Globals.logOut();
                            // The regex removes every run that starts with '<' and ends at the
                            // nearest "b>", which strips tags like <b> and </b> from the label.
                            GuiFunctions.ShowMessage(GuiFunctions.GetLabel("AccountExists") + ". " + GuiFunctions.GetLabel("SignInToAssociate").replaceAll("<.*?b>", ""), true);
                            break;
                        case ERROR:
                            Globals.logOut();
                            GuiFunctions.showSnackbar(mMainView, "[Error]", true);
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                }
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ActivityResult", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // A null intent means no provider handler, Facebook's included, receives the result. Only
        // a result that was not a cancel shows an error.
        if (data != null) {
            switch (requestCode) {
                case GOOGLE_SIGNIN_REQUEST_CODE:
                    try {
                        com.google.android.gms.tasks.Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        handleSignInResult(task);
                    } catch (Exception ex) {
                        GuiFunctions.ShowMessage("[Error]");
                    }
                    break;
                case LINKEDIN_SIGNIN_REQUEST_CODE:
                    if (data.hasExtra("data")) {
                        // LinkedInLoginActivity is expected to return the profile as an
                        // oAuthDataModel under the "data" extra. If the extra is missing, nothing
                        // happens.
                        oAuthDataModel oUserObj = (oAuthDataModel) data.getExtras().get("data");
                        socialLoginToRalriRo(oUserObj);
                    }
                    break;
                default:
                    // Any code other than the two above is treated as Facebook's login result.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (resultCode != Activity.RESULT_CANCELED) {
                GuiFunctions.ShowMessage("[Error]");
            }
        }
    }

    private void handleSignInResult(com.google.android.gms.tasks.Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when Google sign-in failed, so the profile is built
            // only from a completed account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            oAuthDataModel oUserObj = new oAuthDataModel();
            oUserObj.providerName = "Google";
            oUserObj.email = account.getEmail();
            oUserObj.id = account.getId();
            oUserObj.name = account.getDisplayName();
            // The photo URL may be absent, and then picture stays null rather than causing a call
            // on a null Uri.
            oUserObj.picture = (account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
            socialLoginToRalriRo(oUserObj);
        } catch (ApiException e) {
            GuiFunctions.ShowMessage("[Error]");
        }
    }

    private void disconnectGoogleObject() {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Reports a Google API connection failure with the generic error message.
        GuiFunctions.ShowMessage("[Error]");
    }

    @Override
    public void onPause() {
        // The same cleanup hook runs on pause, detach and view destruction, each time before the
        // superclass step.
        disconnectGoogleObject();
        super.onPause();
    }

    @Override
    public void onDetach() {
        disconnectGoogleObject();
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        disconnectGoogleObject();
        super.onDestroyView();
    }
}
