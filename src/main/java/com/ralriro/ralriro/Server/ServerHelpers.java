package com.ralriro.ralriro.Server;

import android.content.Context;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.ralriro.ralriro.Utils.JsonClient;
import com.loopj.android.http.RequestParams;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helper members to invoke server methods and fetch the response.
 */
public class ServerHelpers
{
    /**
     * Run a server request which will return a single JSON object.
     * @param url The URL of the request - endpoint + params
     * @return A successful task that contains a JSONObject, or an unsuccessful one if a problem occurs.
     */
    public static Task<JSONObject> runRequestObj(String url, RequestParams params)
    {
        return runRequestObj(url, params, null);
    }

    /**
     * Run a server request which will return a single JSON object.
     * @param url The URL of the request - endpoint + params
     * @param context The context from which the request is created.
     * @return A successful task that contains a JSONObject, or an unsuccessful one if a problem occurs.
     */
    public static Task<JSONObject> runRequestObj(String url, RequestParams params, Context context)
    {
        return runRequestObj(url, params, context, false);
    }

    /**
     * Run a server request which will return a single JSON object.
     * @param url The URL of the request - endpoint + params
     * @param context The context from which the request is created.
     * @param useGet whether the request is sent as a GET rather than a POST.
     * @return A successful task that contains a JSONObject, or an unsuccessful one if a problem occurs.
     */
    public static Task<JSONObject> runRequestObj(String url, RequestParams params, Context context, boolean useGet)
    {
        // The source is completed exactly once; onSuccess uses setResult/setError, which would
        // throw if onError had already completed it, while onError uses trySetError so a late or
        // repeated error is dropped.
        final TaskCompletionSource tcs = new TaskCompletionSource();
        JsonClient client = new JsonClient(url, params) {
            @Override
            public void onSuccess(JSONObject response) {
                // A null response is turned into a failed task, so callers never see a successful
                // task holding null.
                if(response != null)
                    tcs.setResult(response);
                else {
                    Exception error = new Exception("No data returned");
                    tcs.setError(error);
                }
            }

            @Override
            public void onError(int statusCode) {
                // The base handler runs first so JsonClient's own error handling still happens
                // before the task fails.
                super.onError(statusCode);
                tcs.trySetError(new Exception("Url Error: " + statusCode));
            }
        };

        // Without a context the request is sent with no context at all; with one, only a
        // SoftReference is passed so the pending request does not keep the context reachable.
        if(context == null)
            client.sendRequest(useGet);
        else {
            SoftReference<Context> cr = new SoftReference<>(context);
            client.sendRequest(cr, useGet);
        }

        return tcs.getTask();
    }

    /**
     * Run a server request which will return a JSON array.
     * @param url The URL of the request - endpoint + params
     * @return A successful task that contains a JSONArray, or an unsuccessful one if a problem occurs.
     */
    public static Task<JSONArray> runRequestArray(String url, RequestParams params)
    {
        return runRequestArray(url, params, null);
    }

    /**
     * Run a server request which will return a JSON array.
     * @param url The URL of the request - endpoint + params
     * @param context The context from which the request is created.
     * @return A successful task that contains a JSONArray, or an unsuccessful one if a problem occurs.
     */
    public static Task<JSONArray> runRequestArray(String url, RequestParams params, Context context)
    {
        return runRequestArray(url, params, context, false);
    }

    /**
     * Run a server request which will return a JSON array.
     * @param url The URL of the request - endpoint + params
     * @param context The context from which the request is created.
     * @param useGet whether the request is sent as a GET rather than a POST.
     * @return A successful task that contains a JSONArray, or an unsuccessful one if a problem occurs.
     */
    public static Task<JSONArray> runRequestArray(String url, RequestParams params, Context context, boolean useGet)
    {
        // Same completion rules as runRequestObj: one setResult or setError, with later errors
        // ignored through trySetError.
        final TaskCompletionSource tcs = new TaskCompletionSource();
        JsonClient client = new JsonClient(url, params) {
            @Override
            public void onSuccess(JSONArray response) {
                // A null array fails the task with "No data returned" instead of succeeding with
                // null.
                if(response != null)
                    tcs.setResult(response);
                else {
                    Exception error = new Exception("No data returned");
                    tcs.setError(error);
                }
            }

            @Override
            public void onError(int statusCode) {
                // JsonClient's base error handling runs before the task is failed with the status
                // code in the message.
                super.onError(statusCode);
                tcs.trySetError(new Exception("Url Error: " + statusCode));
            }
        };

        // Only a SoftReference to the context is handed to the client, matching runRequestObj.
        if(context == null)
            client.sendRequest(useGet);
        else {
            SoftReference<Context> cr = new SoftReference<>(context);
            client.sendRequest(cr, useGet);
        }

        return tcs.getTask();
    }

    /**
     * Run a server request which will return some sort of result object.
     * @param url The URL of the request - endpoint + params
     * @return A successful task that contains a Object, or an unsuccessful one if a problem occurs.
     */
    public static Task<Object> runRequest(String url, RequestParams params)
    {
        return runRequest(url, params, null);
    }

    /**
     * Run a server request which will return some sort of result object.
     * @param url The URL of the request - endpoint + params
     * @return A successful task that contains a Object, or an unsuccessful one if a problem occurs.
     */
    public static Task<Object> runRequest(String url, RequestParams params, Context context)
    {
        // Unlike the object and array variants, this one has no GET flag and passes the
        // context directly rather than through a SoftReference.
        final TaskCompletionSource tcs = new TaskCompletionSource();
        JsonClient client = new JsonClient(url, params) {
            @Override
            public void onSuccess(Object response) {
                // Any non-null response type succeeds; null becomes an error.
                if(response != null)
                    tcs.setResult(response);
                else {
                    Exception error = new Exception("No data returned");
                    tcs.setError(error);
                }
            }

            @Override
            public void onError(int statusCode) {
                super.onError(statusCode);
                tcs.trySetError(new Exception("Url Error: " + statusCode));
            }
        };

        if(context == null)
            client.sendRequest();
        else {
            client.sendRequest(context);
        }

        return tcs.getTask();
    }

    public static void addHeader(String header, String value){
        // The header goes to JsonClient's shared state, so it applies to later requests from every
        // helper here.
        JsonClient.addHeader(header, value);
    }

    public static void removeCookies(){
        JsonClient.removeCookies();
    }
}
