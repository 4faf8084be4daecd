/*
 * Signs up a new user with Facebook without any network. The shadow answers every Graph request at
 * once with the JSON in me. The test builds the result that Facebook's login activity would return
 * and hands it to the account page's onActivityResult. instrumentedPackages makes Robolectric
 * instrument the Facebook classes, so the shadow takes effect. Success means a user id, the
 * account page gone and the flow on one of its next pages, with the name taken from me.
 */
package com.ralriro.ralriro;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.NewPredictorFlow.AccountPage;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFieldSelection;
import com.ralriro.ralriro.Utils.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

/**
 * Facebook sign-in from Facebook's answer on: the login activity's result (a granted token) goes
 * to the account page's callback, and Graph's "me" answers with the user, as Facebook would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookSignInTest.GraphAnswers.class, instrumentedPackages = "com.facebook")
public class FacebookSignInTest {
    /**
     * Static because Robolectric, not the test, creates the shadow; it is set before sign-in so
     * the shadow can read it.
     */
    static JSONObject me;

    /** Facebook's Graph service: every request is answered at once with the user `me`. */
    @Implements(GraphRequest.class)
    public static class GraphAnswers {
        /**
         * The GraphRequest being shadowed; its callback receives the answer.
         */
        @RealObject GraphRequest request;

        @Implementation
        public GraphRequestAsyncTask executeAsync() throws Exception {
            // GraphResponse's constructor taking request, connection, raw text and JSON isn't
            // public, so it is opened by reflection.
            Constructor<GraphResponse> answer = GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
            answer.setAccessible(true);
            // The callback runs right away on the calling thread; a request with no callback gets
            // no answer.
            if (request.getCallback() != null) request.getCallback().onCompleted(answer.newInstance(request, null, me.toString(), me));
            // No async task is made, so callers receive null.
            return null;
        }
    }

    @Test
    public void facebookSignsUpANewUser() throws Exception {
        // nanoTime makes both the e-mail and the Facebook id new on every run, so this is a
        // sign-up, not a repeat sign-in.
        String email = "f" + System.nanoTime() + "@example.com";
        me = new JSONObject().put("id", "fb" + System.nanoTime()).put("name", "Fran Face").put("email", email)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://localhost/Images/fran.png")));
        // Starts signed out, so the account page appears.
        Globals.logOut();
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        // The account page must have its view before it takes the login result.
        App.idle(() -> App.fragment(flow, AccountPage.class) != null && App.fragment(flow, AccountPage.class).getView() != null, 10000);

        // Facebook's login activity answers with a granted token.
        Class<?> request = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = request.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class, String.class, String.class, String.class);
        newRequest.setAccessible(true);
        Set<String> permissions = new HashSet<>(Arrays.asList("public_profile", "email", "user_friends"));
        // A token granted through the Facebook app for these permissions, owned by the id in me.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), me.getString("id"), permissions, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Method granted = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request, AccessToken.class);
        granted.setAccessible(true);
        // createTokenResult pairs the token with the request it answers, giving the result the
        // login activity would send back.
        Parcelable result = (Parcelable) granted.invoke(null, newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, permissions, DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth"), token);
        // Delivered as the activity result for Facebook's login request code, under the extra key
        // Facebook's login fragment reads.
        App.fragment(flow, AccountPage.class).onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", result));

        // Signed up once the user manager has an id, the account page has closed and either the
        // applicant main page or the field choice is showing.
        assertTrue(App.idle(() -> CurrentUserManager.getInstance().hasUserId() && App.fragment(flow, AccountPage.class) == null
                && (App.fragment(flow, ApplicantMainPage.class) != null || App.fragment(flow, PredictorFieldSelection.class) != null), 20000));
        // The user name comes from the Graph answer in me.
        assertEquals("Fran Face", CurrentUserManager.getInstance().getUserName());
    }
}
