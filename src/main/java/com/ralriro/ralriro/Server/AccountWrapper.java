/*
 * Static helpers that send account requests: each method fills a fresh RequestParams and hands it,
 * with an /Account path, to ServerHelpers. Methods that return a Task give the caller the JSON
 * object reply to continue from. The two void methods use runRequest and return nothing, so
 * callers cannot see their outcome. Most calls pass a Context through to ServerHelpers, but
 * registerWithEmailOnly, registerDevice and logEmail do not.
 */
package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;

import com.ralriro.ralriro.Models.oAuthDataModel;
import com.ralriro.ralriro.Utils.Globals;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AccountWrapper {
    public static Task<JSONObject> registerWithEmailOnly(String emailAddress) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("emailAddress", emailAddress);

        return ServerHelpers.runRequestObj("/Account/RegisterWithEmailOnly", requestParams);
    }

    public static Task<JSONObject> forgotPasswordJson(String emailAddress, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("emailAddress", emailAddress);

        return ServerHelpers.runRequestObj("/Account/ForgotPasswordJson", requestParams, context);
    }

    /**
     * The reset token and the new password go together in one request, each passed through as
     * given.
     */
    public static Task<JSONObject> resetPassword(String passwordConfirmationToken,String password, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("passwordConfirmationToken", passwordConfirmationToken);
        requestParams.put("password", password);

        return ServerHelpers.runRequestObj("/Account/ResetPassword", requestParams, context);
    }

    /**
     * Model fields are sent under different keys: id goes as providerUserID and picture as
     * imageName.
     */
    public static Task<JSONObject> oAuthLogin(oAuthDataModel oAuthData, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("providerName",oAuthData.providerName);
        requestParams.put("providerUserID", oAuthData.id);
        requestParams.put("emailAddress", oAuthData.email);
        requestParams.put("name", oAuthData.name);
        requestParams.put("imageName", oAuthData.picture);

        return ServerHelpers.runRequestObj("/Account/oAuthLogin", requestParams, context);
    }

    /**
     * Login and registration send the same two fields and differ only in the endpoint path.
     */
    public static Task<JSONObject> loginPostPartial(String emailAddress, String password, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("emailAddress", emailAddress);
        requestParams.put("password", password);

        return ServerHelpers.runRequestObj("/Account/LoginPostPartial", requestParams, context);
    }

    public static Task<JSONObject> registerPostPartial(String emailAddress, String password, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("emailAddress", emailAddress);
        requestParams.put("password", password);

        return ServerHelpers.runRequestObj("/Account/RegisterPostPartial", requestParams, context);
    }

    /**
     * The current device token is read from Globals.deviceToken at call time and sent beside the
     * device type and the old token.
     */
    public static void registerDevice(String userName, String deviceType, String oldDeviceToken) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("deviceToken",Globals.deviceToken);
        requestParams.put("deviceType",deviceType);
        requestParams.put("oldDeviceToken",oldDeviceToken);

        ServerHelpers.runRequest("/Account/RegisterDevice", requestParams);
    }

    /**
     * The itemId argument is sent under the emailAddress key.
     */
    public static void logEmail(String itemId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("emailAddress", itemId);

        ServerHelpers.runRequest("/Account/LogEmail", requestParams);
    }
}
