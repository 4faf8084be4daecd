/*
 * Holds process-wide static state for the app and the startup sequence that fills it. Init runs
 * once per process: it reads keys and the fee from resources, registers the device, builds the
 * permission list, sets default request headers, restores the saved user and cached start data
 * through readData, and then asks the server for fresh start data. Server calls return bolts Tasks
 * whose onSuccess continuations write results into these static fields and into DataFunctions
 * storage, so readers see new values only after those tasks finish. Logout and a 15-day staleness
 * check both reset the stored user fields through clearData.
 */
package com.ralriro.ralriro.Utils;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import bolts.Continuation;
import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Managers.MeetingManager;
import com.ralriro.ralriro.Models.AffiliateCategoryModel;
import com.ralriro.ralriro.Models.ApplicantModel;
import com.ralriro.ralriro.Models.DurationValuesModel;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.IntentDataModel;
import com.ralriro.ralriro.Models.NotificationModel;
import com.ralriro.ralriro.Models.PermissionModel;
import com.ralriro.ralriro.Models.UTMDataModel;
import com.ralriro.ralriro.Notifications.notificationsFunctions;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Server.GenericServerWrapper;
import com.ralriro.ralriro.Server.GlobalsWrapper;
import com.ralriro.ralriro.Server.ServerHelpers;
import com.ralriro.ralriro.Server.UserProfileWrapper;
import com.ralriro.ralriro.Socket.gtSockets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Globals {
    public static String GoogleApiKey;

    //region Variables
    public static double ralriroFee;

    /**
     * saveUTMData sends this once and then sets it to null, so later calls send nothing until it
     * is assigned again.
     */
    public static UTMDataModel utmDataModel;
    public static NotificationModel notificationModel;
    public static String StripeApiKey;

    /**
     * Filled by setPermissionList during Init; because Init returns early once appContext is set,
     * the entries are added once per process.
     */
    public static List<PermissionModel> appPermissions = new ArrayList<>();


    public static String resultsDataName = "PredictionResults";
    public static boolean ratingPopupShown = false;
    public static boolean forceReloadPredictorResults = false;
    public static boolean askAboutPredictor = true;

    /**
     * Replaced by postUserIDAction, which destroys any earlier instance first; logOut destroys it
     * but leaves the reference in place.
     */
    public static gtSockets socket;
    /**
     * Read once from the device setting in Init and not refreshed afterwards.
     */
    public static boolean is24Hours;

    //endregion

    //region Init

    public static void Init(Context context){


        // appContext doubles as the initialized flag, so repeated calls do not re-read resources
        // or add the permissions and headers a second time.
        if (appContext != null) return;

        appContext = context;
        debugMode = appContext.getResources().getBoolean(R.bool.debug_mode);


        FacebookApiKey = appContext.getResources().getString(R.string.FacebookApiKey);
        LinkedInApiKey = appContext.getResources().getString(R.string.LinkedInApiKey);
        GoogleApiKey = appContext.getResources().getString(R.string.GoogleApiKey);
        StripeApiKey = appContext.getResources().getString(R.string.StripeApiKey);
        OpentokKey = appContext.getResources().getString(R.string.OpentokKey);
        // The fee string must parse as a double, or the NumberFormatException from the Double
        // constructor propagates out of Init.
        ralriroFee = new Double(appContext.getResources().getString(R.string.ralriroFee));
        // Restores the saved token; setDeviceToken also puts it into the DeviceToken request
        // header.
        setDeviceToken(DataFunctions.getString("deviceToken"));

        notificationsFunctions.registerDevice();


        // Setting the permission list
        setPermissionList();

        is24Hours = DateFormat.is24HourFormat(appContext);

        // Headers registered here ride on later ServerHelpers requests; AppVersion is "Android "
        // followed by the text from getVersion.
        ServerHelpers.addHeader("DeviceTypeID", "2");
        ServerHelpers.addHeader("AppVersion", "Android " + Globals.getVersion());

        // Joda must be initialized before readData, which builds a DateTime to age the saved user
        // data.
        JodaTimeAndroid.init(appContext.getApplicationContext());
        readData();
        // Checked after readData has loaded the stored user, so a restored user gets the
        // crash-report id and a socket without waiting for the server.
        if (CurrentUserManager.getInstance().hasUserId()) {
            postUserIDAction();
        }

        // The fetch is asynchronous; until it completes, durationValues and the other start data
        // hold what readData loaded from storage or from the raw resource.
        GetAllStartData();
    }

    /**
     * Tags crash reports with the current user id and opens a fresh socket; runs from Init and
     * after each successful LoadUserInfo.
     */
    private static void postUserIDAction(){
        logUser();

        if (socket != null) socket.destroy();
        socket = new gtSockets(appContext);

    }

    /**
     * Linear search by exact name, safe when an entry's name is null; unknown names return null,
     * so callers must check. For example, Manifest.permission.CAMERA returns the entry with
     * request code 121.
     */
    public static PermissionModel getPermission(String permissionName){
        for(PermissionModel permissionModel : appPermissions){
            if(permissionModel.name == null ? permissionName == null : permissionModel.name.equals(permissionName)) return permissionModel;
        }
        return null;
    }

    // Creating the permission list
    private static void setPermissionList(){
        // The request codes 121 to 123 are distinct, so a permission result can be matched back to
        // its entry.
        appPermissions.add(new PermissionModel(Manifest.permission.CAMERA, 121, "RalriRo video meetings requires access to your camera."));
        appPermissions.add(new PermissionModel(Manifest.permission.RECORD_AUDIO, 122, "RalriRo video meetings requires access to your microphone."));
        appPermissions.add(new PermissionModel(Manifest.permission.MODIFY_AUDIO_SETTINGS, 123, "RalriRo video meetings requires access to your microphone."));
    }

    /**
     * Passes null for both listeners; the full overload checks each listener before calling it.
     */
    public static void LoadUserInfo() {
        LoadUserInfo(null, null);
    }

    public static void LoadUserInfo(final gtOnServerResponseListener onServerResponseListener) {
        LoadUserInfo(onServerResponseListener, null);
    }

    public static void LoadUserInfo(final gtOnServerResponseListener onServerResponseListener, final gtOnServerResponseListener onServerCrashedListener) {
        UserProfileWrapper.loadUserInfo().onSuccess(new Continuation<JSONObject, Void>() {
            public Void then(Task<JSONObject> task) {
                JSONObject res = task.getResult();
                // The opt getters fall back to 0, an empty string or false, so a response without
                // ID sets the user id to 0.
                int userId = res.optInt("ID");
                String userName = res.optString("Name");
                String userImage = res.optString("Image");
                boolean isCoach = res.optBoolean("IsCoach");
                boolean isRegisteredUser = res.optBoolean("RegisteredUser");
                boolean hasPredictor = res.optBoolean("hasPredictor");

                CurrentUserManager.getInstance().setValues(
                        userId,
                        userName,
                        userImage,
                        isCoach,
                        isRegisteredUser,
                        hasPredictor);

                // Persisted so readData can restore the same user on the next launch.
                DataFunctions.saveData("userID", userId);
                DataFunctions.saveData("userName", userName);
                DataFunctions.saveData("userImage", userImage);
                DataFunctions.saveData("isCoach", isCoach);
                DataFunctions.saveData("hasPredictor", hasPredictor);
                DataFunctions.saveData("registeredUser", isRegisteredUser);
                // postUserIDAction creates a new gtSockets on every successful load. Any socket
                // made earlier is destroyed first.
                Globals.postUserIDAction();
                // The listener gets null rather than the response; callers read CurrentUserManager
                // instead.
                if(onServerResponseListener !=null) onServerResponseListener.onServerResponse(null);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            public Void then(Task<Void> task) {
                if(task.getError() != null && onServerCrashedListener !=null) onServerCrashedListener.onServerResponse(null);
                return null;
            }
        });


    }

    public static void getApplicantData(final BaseActivity activity, final gtOnServerResponseListener onServerResponseListener){
        getApplicantData( activity,  onServerResponseListener, null);
    }

    public static void getApplicantData(final BaseActivity activity, final gtOnServerResponseListener onServerResponseListener, final gtOnServerResponseListener onServerErrorListener){
        GlobalsWrapper.getApplicantData(activity).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {

                // The static applicantModel is replaced on each success, so the latest response
                // wins.
                applicantModel = new ApplicantModel(task.getResult());
                onServerResponseListener.onServerResponse(applicantModel);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // The error listener and message fire only when the task actually failed.
                // onServerResponseListener must be non-null, since it is called without a check.
                if (task.getError() != null) {
                    if(onServerErrorListener!=null)onServerErrorListener.onServerResponse(null);
                    GuiFunctions.ShowMessage("[Error]");
                }
                return null;
            }
        });

    }

    //region Methods
    private static void logUser() {
        // The identifier is the user id as decimal text, which is "0" when no user is set.
        Crashlytics.setUserIdentifier(Integer.toString(CurrentUserManager.getInstance().getUserId()));
    }

    public static void saveUTMData() {
        // Sends only for a signed-in user (non-zero id) with all five UTM fields non-empty;
        // otherwise the model is kept for a later call.
        if(CurrentUserManager.getInstance().getUserId()!=0 && utmDataModel!=null &&
                !GuiFunctions.IsNullOrEmptyString(utmDataModel.Campaign) &&
                !GuiFunctions.IsNullOrEmptyString(utmDataModel.Content) &&
                !GuiFunctions.IsNullOrEmptyString(utmDataModel.Medium) &&
                !GuiFunctions.IsNullOrEmptyString(utmDataModel.Source) &&
                !GuiFunctions.IsNullOrEmptyString(utmDataModel.Term)) {
            GlobalsWrapper.saveUTMData(utmDataModel.Stringify()); utmDataModel = null;
        }
    }

    private static void GetAllStartData(){
        // There is no error continuation, so on failure nothing is stored and the cached start
        // data stays in effect.
        GlobalsWrapper.getAllStartData().onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                JSONObject res = task.getResult();
                setStartData(res);
                // Stored as text so readData can apply it on the next launch before this request
                // returns.
                DataFunctions.saveData("startData", res.toString());
                return null;
            }
        });
    }

    /**
     * Steps run in order. A missing key throws a JSONException, which is caught below; steps after
     * it are skipped while earlier steps keep their new values. durationValues is cleared first,
     * so a bad DurationValues array leaves it empty or partly filled.
     */
    private static void setStartData(JSONObject res){
        try {
            durationValues.clear();
            for(int i=0;i<res.getJSONArray("DurationValues").length(); i++){
                durationValues.add(new DurationValuesModel(res.getJSONArray("DurationValues").getJSONObject(i)));
            }
            // Orders the entries by ascending Minutes.
            Collections.sort(durationValues, new Comparator<DurationValuesModel>() {
                @Override
                public int compare(DurationValuesModel durationValuesModel1, DurationValuesModel durationValuesModel2) {
                    return durationValuesModel1.Minutes>=durationValuesModel2.Minutes?1:-1;
                }
            });

            ralriroFee = res.getDouble("RalriRoFee");
            AffiliateFunctions.setAffiliates(res.getJSONArray("AffiliatesByCategories"));
            GuiFunctions.setGuiLabels(res.getJSONArray("GUILabels"));
            PredictorFunctions.setPreferencesForSchool(res.getJSONArray("PreferencesForSchool"));
            PredictorFunctions.setClassRankOptions(res.getJSONArray("ClassRankOptions"));
            PredictorFunctions.setPredictorLawPersonalStatementOptions(res.getJSONArray("PredictorLawPersonalStatementOptions"));


        }catch (Exception ex){
            Globals.reportError(ex);
        }
    }

    /**
     * Rounds to two decimals. For example, 3.14159 becomes 314.159, rounds to 314, then divides
     * back to 3.14.
     */
    public static double fixPrice(double price){
        return (double)Math.round(price * 100) / 100;
    }
    /**
     * Sends the offset from GTDateTime; any exception is only reported, not rethrown.
     */
    public static void reportTimezone() {
        try {
            GTDateTime dt = new GTDateTime();
            UserProfileWrapper.reportTimeZone(dt.getTimeZoneOffset());
        } catch (Exception ex) {
            Globals.reportError(ex);

        }
    }

    /**
     * Maps a duration code to its minutes by a linear scan and returns 0 when no entry matches.
     */
    public static int getDuration(int value){
        if(durationValues!=null) {
            for (DurationValuesModel durationValuesModel : durationValues) {
                if (durationValuesModel.Value == value) return durationValuesModel.Minutes;
            }
        }
        return 0;
    }

    /**
     * hasPredictor survives logout because the current value is passed back in; every other user
     * field is reset.
     */
    public static void logOut(){
        clearData();
        MeetingManager.getInstance().clear();

        CurrentUserManager.getInstance().setEmailAddress(null);
        CurrentUserManager.getInstance().setValues(0,null,null,false,false, CurrentUserManager.getInstance().getHasPredictor());
        if(socket!=null) socket.destroy();
        ServerHelpers.removeCookies();

        // Failures in the SDK logout are swallowed so the remaining steps still run.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
        }

        try {
            // Disconnects only a client that exists and is connected.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception ex) {
        }
        clearData();

    }

    /**
     * Only prints the stack trace; nothing is rethrown or sent.
     */
    public static void reportError(Exception error){
        error.printStackTrace();
    }

    public static void logLocation(final BaseActivity activity, String pageCode) {
        // The user id is read before the null check; a null pageCode returns without logging
        // anything.
        final int userId = CurrentUserManager.getInstance().getUserId();
        if (pageCode == null) return;
        final String currentLocation = "android://" + pageCode;
        // Sent before the analytics calls, so an exception in analytics does not stop the server
        // log.
        GlobalsWrapper.logLocation(currentLocation, deviceToken);
        try {

            AnalyticsManager.getInstance().setUserId(userId);
            AnalyticsManager.getInstance().logCurrentScreen(activity, pageCode, currentLocation);

            Bundle bundle = new Bundle();

            bundle.putString("UserId", Integer.toString(userId));
            String eventName = "PV_Android_" + pageCode;
            AnalyticsManager.getInstance().logEvent(eventName, bundle);


        } catch (Exception ex) {
            System.out.println(ex);
        }

    }

    public static void logEmail(String email){
        // Null or empty emails are ignored; others are saved locally and sent to the server.
        if(!GuiFunctions.IsNullOrEmptyString(email)){
            DataFunctions.saveData("emailAddress", email);
            AccountWrapper.logEmail(email);
        }
    }

    //endregion

    //region Data

    public static void readData() {




        int userId = DataFunctions.getInt("userID");
        DateTime today = new DateTime();
        long userDataDate = DataFunctions.getLong("userDataDate");
        // A missing or zero userDataDate yields 0 ticks, so that data never counts as stale.
        long ticks = userDataDate>0?(today.getMillis()-userDataDate):0L;
        // The limit is 1000*60*60*24*15 = 1,296,000,000 ms, so saved data older than 15 days logs
        // the user out instead of being restored.
        if(ticks>1000L*60*60*24*15) logOut();
        else {

            // After clearData the id is 0, so nothing is restored for a signed-out user.
            if (userId > 0) {
                String userName = DataFunctions.getString("userName");
                String userImage = DataFunctions.getString("userImage");
                boolean isCoach = DataFunctions.getBoolean("isCoach");
                String emailAddress = DataFunctions.getString("emailAddress");
                boolean registeredUser = DataFunctions.getBoolean("registeredUser");
                boolean hasPredictor = DataFunctions.getBoolean("hasPredictor");
                CurrentUserManager.getInstance().setValues(userId, userName, userImage, isCoach, registeredUser, hasPredictor);
                CurrentUserManager.getInstance().setEmailAddress(emailAddress);
            }
        }


        String data = DataFunctions.getString("startData");
        DataFunctions.getString("version");
        String affiliates = DataFunctions.getString("affiliates");

        // Prefers the start data stored by GetAllStartData and falls back to the copy read by
        // DataFunctions.readStartDataFromRaw.
        if(!GuiFunctions.IsNullOrEmptyString(data)){
            try {
                setStartData(new JSONObject(data));
            }catch (Exception ex){reportError(ex);}
        }else {
            try {
                String res = DataFunctions.readStartDataFromRaw();
                setStartData(new JSONObject(res));
            }catch (Exception ex){reportError(ex);}
        }
        // Entries are appended to AffiliateFunctions.Affiliates without clearing it first, and
        // each element is re-parsed from its string form into a JSONObject.
        if(!GuiFunctions.IsNullOrEmptyString(affiliates)){
            try {
                JSONArray res = new JSONArray(affiliates);
                for(int i=0 ;i<res.length();i++){
                    AffiliateFunctions.Affiliates.add(new AffiliateCategoryModel(new JSONObject(res.get(i).toString())));

                }
            }catch (Exception ex){reportError(ex);}
        }

        // Records the current version after the stored data has been read.
        DataFunctions.saveData("version", getVersion());
    }

    /**
     * Resets the user fields to empty defaults and blanks the stored prediction results.
     */
    public static void clearData() {
        DataFunctions.saveData("userID", 0);
        DataFunctions.saveData("userName", "");
        DataFunctions.saveData("userImage", "");
        DataFunctions.saveData("isCoach", false);
        DataFunctions.saveData("registeredUser", false);
        DataFunctions.saveData("hasPredictor", false);
        DataFunctions.saveData(resultsDataName, "");
    }
    //endregion

    public static String getVersion(){
        // Returns a fixed number as decimal text; it feeds the AppVersion header and the stored
        // version key.
        String result = null;
        try {
            result = Integer.toString(319061815);
        } catch(Exception e) {
        }
        return result;
    }

    public static void saveEvent(int eventId, String eventName, String extraData) {
        // Only eventId and extraData go to the server; eventName is used only for the analytics
        // event.
        GlobalsWrapper.saveEvent(eventId, extraData);
        int userId = 0;
        try {
            userId = CurrentUserManager.getInstance().getUserId();
            AnalyticsManager.getInstance().setUserId(userId);
            Bundle bundle = new Bundle();
            bundle.putString("UserId", Integer.toString(userId));
            AnalyticsManager.getInstance().logEvent(eventName, bundle);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Updates memory and storage together so readData restores the same value.
     */
    public static void setHasPredictor(boolean hasPredictor){
        CurrentUserManager.getInstance().setHasPredictor(hasPredictor);
        DataFunctions.saveData("hasPredictor", hasPredictor);
    }

    public static void setDeviceToken(String deviceToken){
        // The header is updated before the field, and logLocation sends this same field with every
        // page log.
        ServerHelpers.addHeader("DeviceToken", deviceToken);

        Globals.deviceToken = deviceToken;
    }

    public static void logFieldOfStudySelection(Integer fieldOfStudyID, Integer predictorFieldID, boolean questionnaireAnswered){
        GenericServerWrapper.logFieldOfStudySelection(fieldOfStudyID, predictorFieldID, questionnaireAnswered);
    }

    public static String FacebookApiKey;
    public static String LinkedInApiKey;
    public static String OpentokKey;

    /**
     * Empty until setDeviceToken runs during Init or later.
     */
    public static String deviceToken = "";
    public static GoogleApiClient mGoogleApiClient;
    public static ApplicantModel applicantModel;

    /**
     * Kept sorted by Minutes after each setStartData; getDuration scans it.
     */
    public static ArrayList<DurationValuesModel> durationValues = new ArrayList<>();

    public static IntentDataModel intentData = new IntentDataModel();

    //endregion

    //region GlobalValues
    public static Context appContext;
    /**
     * Defaults to true until Init reads the debug_mode resource.
     */
    public static boolean debugMode = true;
    public static int appRunCounter;
    //endregion
}
