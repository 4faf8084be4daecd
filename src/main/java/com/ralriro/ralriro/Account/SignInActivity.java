/*
 * Runs the sign-in and sign-up screen, offering email and password or a social login through
 * Facebook, Google or LinkedIn. The tab selector switches modes: index 0 is sign-up and index 1 is
 * sign-in, and email requests go to the register or login task to match. Each social flow builds
 * an oAuthDataModel and passes it to socialLoginToRalriRo, whose server verdict decides whether to
 * redirect, ask for an email or log out. Successful paths end in defaultRedirection, which loads
 * the user, reopens the socket and finishes with the next page in the result. onActivityResult
 * routes Google, LinkedIn and Facebook results by request code.
 */
package com.ralriro.ralriro.Account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.GuiElements.TabSelector;
import com.ralriro.ralriro.Listeners.gtDialogResultListener;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Managers.MeetingManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.oAuthDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Socket.gtSockets;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.oAuthFunctions;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener so it can be passed to enableAutoManage when the Google
 * client is built.
 */
public class SignInActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created in onCreate before setFacebookLogin registers the Facebook callback with it, and fed
     * unmatched activity results in onActivityResult.
     */
    CallbackManager callbackManager;
    Button btSignIn;
    GoogleApiClient mGoogleApiClient;
    LoginButton facebookLoginButton;
    /**
     * Provider for the current attempt, copied from Globals.intentData.provider in onCreate or set
     * when the Facebook login button is clicked.
     */
    GTEnumerators.socialProviders socialProvider;
    private static final String TAG = "Google SignIn";
    /**
     * These two request codes pick the branch in onActivityResult, and any other code is handed to
     * the Facebook callback manager.
     */
    private final int GOOGLE_SIGNIN_REQUEST_CODE = 1001;
    private final int LINKEDIN_SIGNIN_REQUEST_CODE = 1002;
    TabSelector tabSelector;
    /**
     * Shown by btSignInClicked and dismissed then nulled on each exit path, so the null check
     * stops a second dismiss.
     */
    ProgressDialog localProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook application id is set before sdkInitialize, and both run before setView
        // inflates the LoginButton.
        FacebookSdk.setApplicationId(Globals.FacebookApiKey);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Window features must be requested before content is added, so this comes before setView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must exist before setFacebookLogin, because registerCallback binds the login button to
        // this manager.
        this.callbackManager = CallbackManager.Factory.create();

        setView(R.layout.activity_sign_in, false);

        btSignIn = findItemById(R.id.btSignIn);

        // setGoogleLogin builds the GoogleApiClient that the signInGoogle click later uses to
        // create the sign-in intent.
        setFacebookLogin();
        setGoogleLogin();

        (findItemById(R.id.signInFacebook)).setOnClickListener(this);
        (findItemById(R.id.signInGoogle)).setOnClickListener(this);
        (findItemById(R.id.signInLinkedIn)).setOnClickListener(this);

        // Prefills the email field with the address held by CurrentUserManager.
        EditText txtEmailAddress = findItemById(R.id.txtEmailAddress);
        txtEmailAddress.setText(CurrentUserManager.getInstance().getEmailAddress());

        Globals.logLocation(this, "SingIn");

        tabSelector = findItemById(R.id.tabSelector);
        // Two tabs: index 0 is sign-up and index 1 is sign-in, which is selected by default;
        // changing the tab only relabels the buttons.
        tabSelector.setItems(new ArrayList<String>(Arrays.asList(GuiFunctions.GetLabel("SignUp1"), GuiFunctions.GetLabel("SignIn"))));
        tabSelector.setSelectedIndex(1);
        tabSelector.setOnItemSelectedListener(new gtOnItemSelectedListener() {
            @Override
            public void onItemSelected(Object item, int selectedIndex) {
                setLayout(selectedIndex);
            }
        });

        View decorView = getWindow().getDecorView();

        // Immersive fullscreen flags hide the status and navigation bars while keeping the layout
        // stable.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

        // The window is 90% of the screen width, for example 1080 px becomes 972 px, and wraps its
        // content in height.
        int width = getResources().getDisplayMetrics().widthPixels;
        getWindow().setLayout((int) (width*0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        // A provider passed in through Globals.intentData starts that login at once by simulating
        // a click, after all click listeners are wired, so Google and LinkedIn go through onClick.
        if (Globals.intentData.provider != null) {
            socialProvider = Globals.intentData.provider;
            switch (Globals.intentData.provider) {
                case Facebook:
                    facebookLoginButton.performClick();
                    break;

                case Google:
                    ((Button)findItemById(R.id.signInGoogle)).performClick();
                    break;

                case LinkedIn:
                    ((Button)findItemById(R.id.signInLinkedIn)).performClick();
                    break;
            }
        }

        // Applies the labels for the initial tab, which is sign-in unless the selector changed it.
        setLayout(tabSelector.getSelectedIndex());
    }

    /**
     * Any index other than 0 gets the sign-in wording, so only index 0 shows sign-up text.
     */
    private void setLayout(int selectedIndex) {
        Button btForgotPassword = findItemById(R.id.btForgotPassword);
        btSignIn.setText(GuiFunctions.GetLabel(selectedIndex == 0 ? "SignUp1" : "SignIn"));
        ((TextView)findItemById(R.id.txtFacebook)).setText(selectedIndex == 0 ? "Sign up with Facebook" : "Sign in with Facebook");
        ((TextView)findItemById(R.id.txtGoogle)).setText(selectedIndex == 0 ? "Sign up with Google" : "Sign in with Google");
        ((TextView)findItemById(R.id.txtLinkedIn)).setText(selectedIndex == 0 ? "Sign up with LinkedIn" : "Sign in with LinkedIn");
    }


    /**
     * Wires the Facebook LoginButton: its permissions, a click hook that records the provider, and
     * a callback that turns a successful login into a server login.
     */
    private void setFacebookLogin() {
        facebookLoginButton = findViewById(R.id.btFacebookSignIn);
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialProvider = GTEnumerators.socialProviders.Facebook;
            }
        });

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The Facebook access token is exchanged for profile data, which arrives as an
                // oAuthDataModel for the server login.
                oAuthFunctions.getDataFromProvider(loginResult.getAccessToken(), "Facebook", new gtOnServerResponseListener() {
                    @Override
                    public void onServerResponse(Object response) {
                        oAuthDataModel dataModel = (oAuthDataModel)response;
                        socialLoginToRalriRo(dataModel);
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
     * Requests the user's email with default sign-in, and enableAutoManage ties the client's
     * connection to this activity and reports failures to onConnectionFailed.
     */
    public void setGoogleLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Sends the email and password to the register or login task, chosen by the tab, and shows a
     * progress dialog until the reply is handled.
     */
    public void btSignInClicked() {
        String emailVal = GetTextFromControl(R.id.txtEmailAddress);
        String passwordVal = GetTextFromControl(R.id.txtPassword);

        RequestParams reqParams = new RequestParams();
        reqParams.put("emailAddress", emailVal);
        reqParams.put("password", passwordVal);
        reqParams.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
        reqParams.put("deviceType", "Android");

        localProgressDialog = GuiFunctions.showProgressDialog(this);

        Task<JSONObject> accountWrapper = tabSelector.getSelectedIndex() == 0
                ? AccountWrapper.registerPostPartial(emailVal, passwordVal, null)
                : AccountWrapper.loginPostPartial(emailVal, passwordVal, null);

        // In Bolts, onSuccess runs this continuation only when the task completes without error or
        // cancellation.
        accountWrapper.onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // Clears MeetingManager before the result is examined.
                MeetingManager.getInstance().clear();

                try {
                    // A userID of -1 or less means the credentials were rejected, and a missing
                    // key throws into the catch, which shows [Error].
                    int userId = task.getResult().getInt("userID");

                    if (userId > -1) {
                        // The tab is read again here, so true sends the user on as newly
                        // registered.
                        defaultRedirection(tabSelector.getSelectedIndex() == 0);
                    } else {
                        if (localProgressDialog != null) { localProgressDialog.dismiss(); localProgressDialog = null; }
                        GuiFunctions.ShowMessage("[LoginFailed]");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (localProgressDialog != null) { localProgressDialog.dismiss(); localProgressDialog = null; }
                    GuiFunctions.ShowMessage("[Error]");
                }

                return null;
            }
        });
    }

    /**
     * Loads the user's info, then closes this screen with the page to open next. Newly registered
     * users go to the questionnaire and existing users to My RalriRo, with separate page enums
     * for coaches and applicants.
     */
    private void defaultRedirection(final boolean isRegister) {
        Globals.LoadUserInfo(new gtOnServerResponseListener() {
            @Override
            public void onServerResponse(Object response) {
                if (localProgressDialog != null) { localProgressDialog.dismiss(); localProgressDialog = null; }

                // Whether the user exists is judged from CurrentUserManager after LoadUserInfo has
                // run, not from the login reply.
                boolean userExists = CurrentUserManager.getInstance().hasUserId();
                boolean isCoach = CurrentUserManager.getInstance().getIsCoach();

                if (userExists) {
                    Globals.saveUTMData();

                    // The old socket is destroyed before a new one is made, so only one gtSockets
                    // instance stays in Globals.
                    if (Globals.socket != null) Globals.socket.destroy();
                    Globals.socket = new gtSockets(Globals.appContext);

                    Bundle bundle = new Bundle();
                    // Picks the page from role and mode: a coach who just registered gets
                    // coachPages.QUESTIONNAIRE, and an applicant signing in gets
                    // applicantPages.MY_RALRIRO.
                    bundle.putSerializable("page", (isCoach ? (isRegister ? GTEnumerators.coachPages.QUESTIONNAIRE : GTEnumerators.coachPages.MY_RALRIRO) : (isRegister ? GTEnumerators.applicantPages.QUESTIONNAIRE : GTEnumerators.applicantPages.MY_RALRIRO)));
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(bundle);
                    // The caller receives RESULT_OK with the page under the "page" extra, then
                    // this screen closes.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    GuiFunctions.ShowMessage("Username or Password not found.");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Central click handler for the views that register this activity as their listener,
        // dispatched by view id.
        switch (v.getId()) {
            case R.id.btSignIn:
                btSignInClicked();
                break;

            case R.id.signInFacebook:
                // The visible Facebook button forwards to the LoginButton, which starts the
                // Facebook login and sets socialProvider.
                facebookLoginButton.performClick();
                break;

            case R.id.signInGoogle:
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, GOOGLE_SIGNIN_REQUEST_CODE);
                break;

            case R.id.signInLinkedIn:
                // Reuses the signInIntent variable declared in the Google case, since all cases of
                // a switch share one scope.
                signInIntent = new Intent(this, LinkedInLoginActivity.class);
                startActivityForResult(signInIntent, LINKEDIN_SIGNIN_REQUEST_CODE);
                break;

            case R.id.btForgotPassword:
                // Enters forgot-password mode by hiding the normal controls and showing the reset
                // button, and onBackPressed reverses this.
                findViewById(R.id.hideOnForgotPassword).setVisibility(View.GONE);
                findViewById(R.id.btResetPassword).setVisibility(View.VISIBLE);
                break;

            case R.id.btResetPassword:
                resetPassword();
                break;
        }
    }

    /**
     * The email is checked locally first, so only a valid address reaches the server; a true "val"
     * confirms the reset and closes the screen, and false shows "Email not found."
     */
    private void resetPassword() {
        String emailAddress = GetTextFromControl(R.id.txtEmailAddress);
        if (GuiFunctions.verifyEmailAddress(emailAddress)) {
            AccountWrapper.forgotPasswordJson(emailAddress, this).onSuccess(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    try {
                        JSONObject response = task.getResult();
                        if (response.getBoolean("val")) {
                            GuiFunctions.ShowMessage("Success - password is reset! Check your email.", true);
                            finish();
                        } else {
                            GuiFunctions.showSnackbar(findViewById(R.id.btResetPassword), "Email not found.", true);
                        }
                    } catch (Exception ex) {
                    }
                    return null;
                }
            });
        } else {
            GuiFunctions.showSnackbar(findViewById(R.id.btResetPassword), "[EmailNotValid]");
        }
    }

    /**
     * The server's "val" integer is used as an ordinal into oAuthResults, so the enum's constant
     * order must match the server's codes; a value outside the range throws into the catch and no
     * branch runs.
     */
    private void socialLoginToRalriRo(final oAuthDataModel dataModel) {
        AccountWrapper.oAuthLogin(dataModel, this).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                try {
                    JSONObject result = task.getResult();
                    GTEnumerators.oAuthResults validation = GTEnumerators.oAuthResults.values()[result.getInt("val")];

                    switch (validation) {
                        case SIGNED_UP:
                            defaultRedirection(true);
                            break;

                        case SIGNED_IN:
                            defaultRedirection(false);
                            break;

                        // With no email from the provider, a dialog asks for one; a valid address
                        // is stored on the same model and the login is retried, while an invalid
                        // one logs out.
                        case NO_EMAIL_PROVIDED:
                            EmailDialog emailDialog = new EmailDialog();
                            emailDialog.setOnDialogResultListener(new gtDialogResultListener() {
                                @Override
                                public void onResult(Object result) {
                                    String emailAddress = (String)result;
                                    if (GuiFunctions.verifyEmailAddress(emailAddress)) {
                                        dataModel.email = emailAddress;
                                        socialLoginToRalriRo(dataModel);
                                    } else {
                                        Globals.logOut();
                                        GuiFunctions.showSnackbar(tabSelector, "[EmailNotValid]", true);
                                    }
                                }
                            });
                            emailDialog.show(getSupportFragmentManager(), null);
                            break;

                        case EMAIL_EXISTS:
                            Globals.logOut();
                            // The regex removes tags ending in "b>", so "Please <b>sign in</b>"
                            // becomes "Please sign in"; the lazy .*? keeps each match to a single
                            // tag.
                            GuiFunctions.ShowMessage(GuiFunctions.GetLabel("AccountExists") + ". " + GuiFunctions.GetLabel("SignInToAssociate").replaceAll("<.*?b>", ""), true);
                            break;

                        case ERROR:
                            Globals.logOut();
                            GuiFunctions.showSnackbar(tabSelector, "[Error]", true);
                            break;
                    }
                } catch (Exception ex) {
                }
                return null;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the request code, result code and intent for every result before dispatch.
        Log.d("ActivityResult", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // A null intent can only come from a cancel or a failure, and a cancel by the user shows
        // nothing.
        if (data != null) {
            oAuthDataModel dataModel;
            switch (requestCode) {
                // Google Sign in result
                case GOOGLE_SIGNIN_REQUEST_CODE:
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        GoogleSignInAccount acct = result.getSignInAccount();
                        dataModel = new oAuthDataModel();
                        dataModel.providerName = "Google";
                        dataModel.email = acct.getEmail();
                        dataModel.id = acct.getId();
                        dataModel.name = acct.getDisplayName();
                        // Google may return no photo URL, in which case picture stays null.
                        dataModel.picture = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;

                        socialLoginToRalriRo(dataModel);
                    } else {
                        ShowMessage("[Error]");
                    }
                    break;

                // LinkedIn result
                case LINKEDIN_SIGNIN_REQUEST_CODE:
                    // LinkedInLoginActivity returns the oAuthDataModel as the "data" extra, and a
                    // result without it is ignored.
                    if (data.hasExtra("data")) {
                        dataModel = (oAuthDataModel)data.getExtras().get("data");
                        socialLoginToRalriRo(dataModel);
                    }
                    break;

                default:
                    // Facebook login
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            //Do not ShowMessage if cancelled by user
            if (resultCode != Activity.RESULT_CANCELED)
                ShowMessage("[Error]");
        }
    }

    @Override
    public void onBackPressed(){
        // Back first leaves forgot-password mode, and only a second press closes the screen.
        if (findViewById(R.id.hideOnForgotPassword).getVisibility() == View.GONE) {
            findViewById(R.id.hideOnForgotPassword).setVisibility(View.VISIBLE);
            findViewById(R.id.btResetPassword).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the activity result, RESULT_OK or RESULT_CANCELED, without finishing.
     */
    private void returnResult(boolean userCreated) {
        Intent returnIntent = new Intent();
        setResult(userCreated ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        ShowMessage("[Error]");
    }


}
