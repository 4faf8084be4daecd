/*
 * Helpers for coach and item searches: by questionnaire search ID, by school page or school, by
 * portfolio field, and a free-text lookup of search items. Each builds a form and returns the
 * ServerHelpers task, a JSON object for the coach lists and a JSON array for the item lookup.
 * Paging uses a start index with a count. The two school queries call the four-argument
 * runRequestObj with a null Context and a true flag.
 */
package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;

import com.ralriro.ralriro.Models.ListItem;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchWrapper {

    public static Task<JSONObject> getCoachesByQuestionnaire(int startIndex,String searchID,int numberOfCoaches){
        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);
        params.put("searchID", searchID);
        // The first page asks for one extra coach: startIndex 0 with 10 requested sends 11, while
        // startIndex 10 sends 10.
        params.put("numberOfCoaches", numberOfCoaches + (startIndex == 0 ? 1 : 0));

        String urlEndpoint = "/Search/GetCoachesByQuestionnaire";
        return ServerHelpers.runRequestObj(urlEndpoint, params);
    }

    public static Task<JSONObject> getCoachesByProgramID(Integer schoolPageDataID, int startIndex, int count){
        RequestParams params = new RequestParams();
        if (schoolPageDataID != null)
            params.put("schoolPageDataID", schoolPageDataID);
        params.put("startIndex", startIndex);
        params.put("count", count);

        String urlEndPoint = "/Schools/GetCoachesForSchoolPage";
        return ServerHelpers.runRequestObj(urlEndPoint, params, null, true);
    }

    public static Task<JSONObject> getCoachesForSchool(int schoolID, Integer predictorFieldID, int startIndex, int count){
        RequestParams params = new RequestParams();
        // SchoolID is capitalised here, unlike schoolPageDataID above; predictorFieldID is added
        // only when non-null.
        params.put("SchoolID", schoolID);

        if (predictorFieldID != null)
            params.put("predictorFieldID", predictorFieldID);

        params.put("startIndex", startIndex);
        params.put("count", count);

        String urlEndPoint = "/Schools/GetCoachesForSchool";
        return ServerHelpers.runRequestObj(urlEndPoint, params, null, true);

    }

    public static Task<JSONArray> lookForSearchItem(String term, String categoryName, String dependency, String start, List<ListItem> extraParams, Context context){
        RequestParams params = new RequestParams();
        params.put("term", term);
        params.put("categoryName", categoryName);
        params.put("dependency",dependency);

        // start is added only when non-null, while term, categoryName and dependency are always
        // put.
        if (start != null) {
            params.put("start", start);
        }

        // Each extra item is put as Name to ID; RequestParams keeps one value per key, so an item
        // whose Name repeats an earlier key, such as term, replaces that value.
        if (extraParams != null)
        {
            for (ListItem item : extraParams)
            {
                params.put(item.Name,item.ID);
            }
        }
        String urlEndPoint = "/Search/LookForSearchItem";
        return ServerHelpers.runRequestArray(urlEndPoint, params, context);
    }

    public static Task<JSONObject> getCoachesForPortfolio(int targetFieldID, Context context)
    {
        RequestParams params = new RequestParams();
        params.put("fieldID",targetFieldID);

        String urlEndpoint = "/Search/JsonGetCoachesForPortfolio";
        return ServerHelpers.runRequestObj(urlEndpoint, params, context);
    }
}
