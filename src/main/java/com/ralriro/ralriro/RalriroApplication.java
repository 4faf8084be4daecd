package com.ralriro.ralriro;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Utils.DataFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

/**
 * The app's Application: sets up the globals, the analytics clients and the Facebook SDK once per
 * process, restores the saved language and counts the app's runs.
 */
public class RalriroApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Globals.Init(this);
        // The saved int is used as an index into Languages.values(). A stored value outside that
        // range throws here, during app start.
        GuiFunctions.currentLanguage = GTEnumerators.Languages.values()[DataFunctions.getInt("selectedLanguage")];
        // Each process start adds one to the stored count and saves it back. Activity restarts do
        // not count.
        Globals.appRunCounter = DataFunctions.getInt("appRunCounter") + 1;
        DataFunctions.saveData("appRunCounter", Globals.appRunCounter);
        // The id is set before sdkInitialize, so initialisation sees this id.
        FacebookSdk.setApplicationId(Globals.FacebookApiKey);
        FacebookSdk.sdkInitialize(this);
        AnalyticsManager.getInstance().init(this);
    }
}
