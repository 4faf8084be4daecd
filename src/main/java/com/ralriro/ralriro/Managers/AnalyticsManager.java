/*
 * Process-wide singleton that sends analytics to Amplitude, Firebase Analytics, the Facebook app
 * events logger and Google Analytics. init must run with the Application before the logging
 * methods, because it starts Amplitude and sets the Firebase, Facebook and Google Analytics
 * handles they use; before that, those handles are null and the calls that use them fail inside
 * their catch blocks. Each logging method wraps the services in try blocks, so a failing service
 * is swallowed and never thrown to the caller.
 */
package com.ralriro.ralriro.Managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralriro.ralriro.Common.Helpers;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.SafeBundlePutter;

import org.json.JSONObject;

public class AnalyticsManager {

    private static AnalyticsManager s_instance = null;

    public static synchronized AnalyticsManager getInstance() {

        if (s_instance == null) {

            s_instance = new AnalyticsManager();

        }

        return s_instance;
    }

    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    private AnalyticsManager() {

    }

    FirebaseAnalytics mFirebaseAnalytics;
    AppEventsLogger mFacebookLogger;

    /**
     * The Amplitude key is read from string resources; calling init again replaces the Firebase,
     * Facebook and Google Analytics handles.
     */
    public void init(Application application) {

        String apiKey = application.getResources().getString(R.string.AmplitudeApiKey);

        Amplitude.getInstance().initialize(application, apiKey)
                .enableForegroundTracking(application);

        sAnalytics = GoogleAnalytics.getInstance(application);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        // Obtain the Facebook Logger instance
        mFacebookLogger = AppEventsLogger.newLogger(application);

    }

    /**
     * Sends the id as a decimal string, e.g. 42 becomes "42", to Firebase and Amplitude only.
     */
    public void setUserId(int userId) {

        try {

            String strUserId = Integer.toString(userId);

            mFirebaseAnalytics.setUserId(strUserId);
            Amplitude.getInstance().setUserId(strUserId);

        } catch (Exception ex) { ex.printStackTrace(); }

    }

    /**
     * title goes to Firebase, Amplitude and Facebook, while screen goes only to the Google
     * Analytics tracker. The Firebase call sits outside the inner try blocks, so if it throws, the
     * Amplitude, Facebook and tracker steps are all skipped.
     */
    public void logCurrentScreen(Activity activity, String title, String screen) {

        try {

            //Log Firebase
            mFirebaseAnalytics.setCurrentScreen(activity, title, null /* class override */);

            //Log Amplitude
            try {

                JSONObject params = new JSONObject();
                params.put("ActivityName", activity.getClass().getName());
                params.put("ScreenName", title);
                Amplitude.getInstance().logEvent("ScreenView", params );

            }
            catch (Exception e) {

                // If the Amplitude screen event fails, its error message is sent as a separate
                // LogScreenError event, and a failure there is dropped.
                try {
                    JSONObject params = new JSONObject();
                    params.put("Error", e.getLocalizedMessage());
                    Amplitude.getInstance().logEvent( "LogScreenError", params );
                }
                catch (Exception e1) {

                }

            }

            //Log Facebook
            try {

                Bundle params = new Bundle();
                SafeBundlePutter.putString(params, "ActivityName", activity.getClass().getName());
                SafeBundlePutter.putString(params, "ScreenName", title);
                mFacebookLogger.logEvent( "ScreenView", params );

            }
            catch (Exception e) {}

            Tracker tracker = this.getDefaultTracker();
            // Set screen name.
            tracker.setScreenName(screen);

            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception ex) { ex.printStackTrace(); }

    }

    /*
* Call event without any item in the event bundle
*/
    public void logEvent(String item) {
        logEvent(item, null);
    }

    /**
     * values may be null, as the one-argument overload passes it; the same bundle goes to Firebase
     * and Facebook and is converted to JSON for Amplitude.
     */
    public void logEvent(String item, Bundle values) {

        // Slashes become underscores before the length checks, e.g. Screen/Home becomes
        // Screen_Home; the word abbreviations run only when the name is over 40 characters.
        try {

            // shorten the name if necessary
            // Check and shorten the item name, there is a limit for Firebase
            if (item.contains("/"))
                item = item.replace("/", "_");

            // There is also a limit for the event name, shorten if necessary
            if (item.length() > 40)
                item = item.replace("Android", "And")
                        .replace("Questionnaire", "Q")
                        .replace("Business", "Bus")
                        .replace("Engineering", "Eng")
                        .replace("Preferences", "Prefs")
                        .replace("YearsOfProfessionalExperience", "ProExp")
                        .replace("Sub_Field", "SubFld");

            // max event name length for any service is 40, so substring
            // if necessary
            if (item.length() > 40) {

                // Still over 40 after abbreviating, e.g. 45 characters: an EventToLong event
                // carrying the first 39 characters is logged, and then the name itself is cut to
                // those 39. EventToLong is short, so this nested call does no further truncation.
                Bundle params = new Bundle();
                SafeBundlePutter.putString(params, "EventName", item.substring(0, 39));
                logEvent("EventToLong", params);

                item = item.substring(0, 39);

            }

            // The three services share one try, so an exception from one skips those after it.
            mFirebaseAnalytics.logEvent(item, values);

            // Log to Amplitude
            JSONObject params = Helpers.bundleToJson(values);
            Amplitude.getInstance().logEvent(item, params);

            // Log to Facebook
            mFacebookLogger.logEvent(item, values);

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    /**
     * params must not be null, because Action is written into the caller's bundle before any try;
     * each service then has its own try, so one failure does not stop the others.
     */
    public void logPushNotification( Bundle params, String action ) {

        params.putString("Action", action );

        try {
            mFirebaseAnalytics.logEvent("PushNotification_Open", params);
        } catch (Exception e) { }

        try {
            Amplitude.getInstance().logEvent("PushNotification_Open", Helpers.bundleToJson(params));
        } catch (Exception e) {}

        try {

            mFacebookLogger.logPushNotificationOpen(params, action);

        } catch (Exception e) {}

    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {

        // Built once from the global_tracker XML configuration and then reused; the synchronized
        // method keeps two threads from building separate trackers.
        if ( sTracker == null ) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }

        return sTracker;

    }
}
