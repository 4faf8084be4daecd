package com.ralriro.ralriro.Account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Models.oAuthDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;

/**
 * Signs in with LinkedIn in a web view: LinkedIn's sign-in page is opened with the app's key and
 * redirects to the app's own server, which takes the code and forwards to its host with the
 * user's id, email, name and picture in the query. That address ends the activity with RESULT_OK
 * and an oAuthDataModel under "data"; an error or Back ends it with RESULT_CANCELED.
 */
public class LinkedInLoginActivity extends BaseActivity {

    /**
     * Set by finishWith, so later page starts are ignored and the result is set and finish called
     * only once.
     */
    boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String host = Globals.appContext.getString(R.string.base_url);
        String redirectUrl = "https://" + host + "/Account/LinkedInSignIn";
        // Each value is URL-encoded, so the space in the scope goes as %20 and the redirect
        // address travels as one parameter.
        String signInUrl = "https://www.linkedin.com/oauth/v2/authorization?response_type=code"
                + "&client_id=" + Uri.encode(Globals.LinkedInApiKey)
                + "&redirect_uri=" + Uri.encode(redirectUrl)
                + "&scope=" + Uri.encode("r_liteprofile r_emailaddress");

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Uri uri = Uri.parse(url);
                // Only the app's own host can end the flow, and only once
                if (finished || uri.getHost() == null || !host.toLowerCase().startsWith(uri.getHost().toLowerCase()))
                    return;

                // The redirect page itself (/Account/LinkedInSignIn?code=...) has neither error
                // nor id, so it is left to load and forward.
                if (uri.getQueryParameter("error") != null) {
                    finishWith(Activity.RESULT_CANCELED, null);
                } else if (uri.getQueryParameter("id") != null) {
                    oAuthDataModel data = new oAuthDataModel();
                    data.providerName = "LinkedIn";
                    data.id = uri.getQueryParameter("id");
                    data.email = uri.getQueryParameter("email");
                    data.name = uri.getQueryParameter("name");
                    data.picture = uri.getQueryParameter("picture");
                    finishWith(Activity.RESULT_OK, data);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(signInUrl);
    }

    /**
     * Marks the flow finished before finishing, and adds "data" only when a model is given.
     */
    void finishWith(int resultCode, oAuthDataModel data) {
        finished = true;
        Intent result = new Intent();
        if (data != null)
            result.putExtra("data", data);
        setResult(resultCode, result);
        finish();
    }
}
