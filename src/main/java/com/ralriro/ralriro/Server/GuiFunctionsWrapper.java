/*
 * Static helpers for GUI language and label requests sent to /Gui paths.
 */
package com.ralriro.ralriro.Server;

import bolts.Task;

import com.ralriro.ralriro.Models.GTEnumerators;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;

public class GuiFunctionsWrapper {

    public static void setGuiLanguage(GTEnumerators.Languages guiLanguageID) {
        RequestParams requestParams = new RequestParams();
        // The language goes as its enum ordinal, so reordering the Languages constants changes the
        // id sent.
        requestParams.put("guiLanguageID",guiLanguageID.ordinal());
        ServerHelpers.runRequest("/Gui/SetGuiLanguage", requestParams);
    }

    public static Task<JSONArray> LoadLabels(GTEnumerators.Languages language) {
        RequestParams requestParams = new RequestParams();
        // Here the enum value itself is put, not its ordinal as in setGuiLanguage.
        requestParams.put("language",language);

        return ServerHelpers.runRequestArray("/Gui/GetAllLabels", requestParams);
    }

    /**
     * Only the label name is sent, and nothing is returned.
     */
    public static void updateUseOfGuiLabel(String labelName){
        RequestParams requestParams = new RequestParams();
        requestParams.put("labelName",labelName);

        ServerHelpers.runRequest("/Gui/UpdateUseOfGuiLabel", requestParams);
    }
}
