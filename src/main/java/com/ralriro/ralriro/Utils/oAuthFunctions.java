package com.ralriro.ralriro.Utils;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Models.oAuthDataModel;

import org.json.JSONObject;

/**
 * Reads the signed-in user's profile from a social provider for the server login.
 */
public class oAuthFunctions {

    /**
     * Asks the Facebook Graph API for the user behind the token and calls back with an
     * oAuthDataModel (id, email, name, picture) named after providerName. A failed request shows
     * an error and does not call back.
     */
    public static void getDataFromProvider(AccessToken accessToken, final String providerName, final gtOnServerResponseListener onServerResponseListener) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the request failed. The listener is then never called, so a
                // caller waiting on it waits forever.
                if (object == null) {
                    GuiFunctions.ShowMessage("[Error]");
                    return;
                }
                oAuthDataModel data = new oAuthDataModel(object, providerName);
                // The picture comes nested as picture.data.url, which the model can't bind itself
                JSONObject picture = object.optJSONObject("picture");
                // optJSONObject gives null when a level is missing. In that case picture stays as
                // the model set it.
                if (picture != null && picture.optJSONObject("data") != null)
                    data.picture = picture.optJSONObject("data").optString("url", null);
                // A null listener is allowed, and the profile is then dropped.
                if (onServerResponseListener != null)
                    onServerResponseListener.onServerResponse(data);
            }
        });

        Bundle parameters = new Bundle();
        // picture.type(large) asks for the large picture in this same request. It comes back
        // nested, as read in the callback.
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        // Returns at once. The callback runs later, when the request completes.
        request.executeAsync();
    }
}
