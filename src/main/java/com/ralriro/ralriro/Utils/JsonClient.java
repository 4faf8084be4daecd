/*
 * Wraps the loopj AsyncHttpClient to send form-encoded requests to the app's API and hand each
 * reply to overridable onSuccess and onError methods. A constructor stores the URL, parameters and
 * thread id, then builds a new client and loads the static header list and a persistent cookie
 * store into it. sendRequest shows an optional progress dialog, posts or gets, and routes each
 * library callback. Every reply reaches the hooks as a JSONObject or JSONArray, and plain values
 * are wrapped under the key "val". The client, header list and cookie store are static, so all
 * instances share them and each construction replaces the client and the store.
 */
package com.ralriro.ralriro.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.KeyValue;
import com.ralriro.ralriro.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonClient {
    /**
     * Rebuilt by every init call; sendRequest reads this static field, so it sends through the
     * client built most recently.
     */
    public static AsyncHttpClient JsonClient;
    /**
     * Default headers are copied into each client at construction, so a header added later reaches
     * only clients built afterwards.
     */
    static GTList<KeyValue> headers = new GTList<>();
    /**
     * Null until the first JsonClient is constructed; the static cookie helpers below read and
     * write it.
     */
    public static PersistentCookieStore myCookieStore;

    public UUID threadID;
    /**
     * Set by sendRequest when a context is given, and cleared by whichever callback dismisses it
     * first.
     */
    public ProgressDialog progressDialog = null;
    public RequestParams requestParams = null;
    String requestUrl = null;
    boolean showProgressIndicator = false;

    public JsonClient(String requestUrl) {
        init(requestUrl, null, false, null);
    }

    public JsonClient(String requestUrl, RequestParams requestParams) {
        init(requestUrl, requestParams, false, null);
    }

    public JsonClient(String requestUrl, RequestParams requestParams, UUID threadID) {
        init(requestUrl, requestParams, false, threadID);
    }

    public JsonClient(String requestUrl, RequestParams requestParams, boolean showProgressIndicator, UUID threadID) {
        init(requestUrl, requestParams, showProgressIndicator, threadID);
    }

    public JsonClient(String requestUrl, UUID threadID) {
        init(requestUrl, null, false, threadID);
    }

    public JsonClient(String requestUrl, Method method) {
        init(requestUrl, null, false, null);
    }

    public JsonClient(String requestUrl, Method method, UUID threadID) {
        init(requestUrl, null, false, threadID);
    }

    /**
     * Each pair becomes one request parameter; with no pairs the request still carries an empty
     * parameter set rather than null.
     */
    public JsonClient(String requestUrl, KeyValue... params) {
        RequestParams requestParams = new RequestParams();
        for (KeyValue p : params) {
            requestParams.put(p.Key, p.Value);
        }
        init(requestUrl, requestParams, false, null);
    }


    /**
     * Called by every constructor; sendRequest relies on the static client built here.
     */
    public void init(String requestUrl, RequestParams requestParams, boolean showProgressIndicator, UUID threadID) {
        this.requestUrl = requestUrl;
        this.requestParams = requestParams;
        this.threadID = threadID;

        // The HTTP and HTTPS ports come from integer resources.
        JsonClient = new AsyncHttpClient(Globals.appContext.getResources().getInteger(R.integer.http_port),
                Globals.appContext.getResources().getInteger(R.integer.https_port)) {
        };
        JsonClient.setURLEncodingEnabled(true);
        // item.Value is cast to String; addHeader stores only Strings, so the cast holds for
        // entries added through it.
        for (KeyValue item : headers) {
            JsonClient.addHeader(item.Key, (String) item.Value);
        }

        // The store is bound to the application context, not to any screen.
        myCookieStore = new PersistentCookieStore(Globals.appContext);
        JsonClient.setCookieStore(myCookieStore);

    }

    /**
     * Inserts or updates one default header by name: an entry with an equal key has its value
     * replaced, otherwise a new entry is appended, so the list holds one entry per name when
     * filled only through here. TextUtils.equals treats two nulls as equal.
     */
    public static void addHeader(String name, String value) {
        KeyValue head = headers.find(item -> TextUtils.equals(item.Key, name));
        if (head == null) {
            head = new KeyValue();
            headers.add(head);
        }
        head.Key = name;
        head.Value = value;
    }

    public void sendRequest() {
        sendRequest(null, false);
    }

    public void sendRequest(boolean useGet) {
        sendRequest(null, useGet);
    }

    public void sendRequest(Context context) {
        sendRequest(new SoftReference<Context>(context), false);
    }

    /**
     * Shows the dialog, sets the timeout, sends, then stamps "userDataDate"; the reply arrives
     * later on the handler. If the soft reference has been cleared, showProgressDialog receives
     * null; any exception there is printed and the request still goes out.
     */
    public void sendRequest(SoftReference<Context> context, boolean useGet) {
        if (context != null) {
            try {
                progressDialog = GuiFunctions.showProgressDialog(context.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Timeout in milliseconds, here 30 seconds.
        JsonClient.setTimeout(30000);
        JsonHttpResponseHandler httpResponseHandler = new JsonHttpResponseHandler(!Globals.appContext.getResources().getBoolean(R.bool.allow_insecure_connection)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Each callback dismisses the dialog before delivering the result, so a throwing
                // onSuccess or onError override cannot leave it showing; dismiss errors are
                // ignored.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                }
                try {
                    // Exceptions from the override are printed and swallowed, so they never reach
                    // the library.
                    JsonClient.this.onSuccess(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.gc();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                }
                try {
                    // A top-level JSON string reply such as "ok" becomes {"val":"ok"}, so callers
                    // receive a JSONObject.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("val", response);
                    JsonClient.this.onSuccess(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.gc();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                }
                try {
                    JsonClient.this.onSuccess(response);
                    System.gc();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A plain (non-JSON) response lands here; with a success status its value is wrapped and
            // delivered as a success, and an error status goes on to onError
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A status outside 200–299, for example 404 with an HTML body, goes to the
                // JSONObject failure handler with a null body, so onError(404) runs and nothing is
                // reported.
                if (statusCode < 200 || statusCode >= 300) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                    return;
                }
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (responseString != null) {
                        // A reply of "42" wrapped in double quotes loses them, is numeric and is
                        // delivered as {"val":42.0}; "true" becomes a boolean and any other text
                        // stays a string.
                        if (responseString.startsWith("\"") && responseString.endsWith("\"")) {
                            responseString = responseString.substring(1, responseString.length() - 1);
                        }
                        if (GuiFunctions.isNumeric(responseString)) {
                            jsonObject.put("val", Double.parseDouble(responseString));
                        } else if (GuiFunctions.isBoolean(responseString)) {
                            jsonObject.put("val", Boolean.parseBoolean(responseString));
                        } else jsonObject.put("val", responseString);
                    } else {
                        // A missing body becomes {"val":""}.
                        jsonObject.put("val", "");
                    }
                    JsonClient.this.onSuccess(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.gc();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                }
                // Logs only in debug mode; the printed URL leaves out the scheme and the "/Api"
                // segment used when sending.
                if (Globals.debugMode)
                    System.out.println("Error: " + Integer.toString(statusCode) + ", " + errorResponse + ", url: " + Globals.appContext.getString(R.string.base_url) + requestUrl);
                try {
                    // onError gets only the status code; the body, when present, goes to
                    // Globals.reportError afterwards.
                    JsonClient.this.onError(statusCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (errorResponse != null){
                    Globals.reportError(new Exception(errorResponse.toString()));
                }
                System.gc();
            }
        };
        if (useGet) {
            JsonClient.get("https://" + Globals.appContext.getString(R.string.base_url) + "/Api" + requestUrl, requestParams, httpResponseHandler);
        } else {
            JsonClient.post("https://" + Globals.appContext.getString(R.string.base_url) + "/Api" + requestUrl, requestParams, httpResponseHandler);
        }
        // Runs right after dispatch, so the stored time marks when the request was sent, whether
        // or not it later succeeds.
        DataFunctions.saveData("userDataDate", new DateTime().getMillis());
    }

    public void onSuccess(Object response) {
        System.out.println("Object: " + response);
    }

    /**
     * The default hooks only print; the handler picks the JSONObject or JSONArray overload by the
     * parsed type, so subclasses override those to consume replies.
     */
    public void onSuccess(JSONArray response) {
        System.out.println("JSONArray: " + response);
    }

    public void onSuccess(JSONObject response) {
        System.out.println(requestUrl);
        System.out.println("JSONObject: " + response);
    }

    /**
     * Empty by default, so error statuses have no effect unless a subclass overrides this.
     */
    public void onError(int statusCode) {
    }

    /**
     * Sets the user id to 0 and clears both the shared store and a fresh store on the application
     * context. myCookieStore is used directly, so a client must have been constructed first.
     */
    public void clearCookies() {
        CurrentUserManager.getInstance().setUserId(0);
        myCookieStore.clear();
        removeCookies();
    }


    /**
     * Before any client exists the store is null, and the resulting exception goes to
     * Globals.reportError instead.
     */
    public static void addCookie(String cookieName, String cookieValue) {
        try {
            BasicClientCookie cookie = new BasicClientCookie(cookieName, cookieValue);
            myCookieStore.addCookie(cookie);
        } catch (Exception ex) {
            Globals.reportError(ex);
        }
    }

    /**
     * Returns null when the cookie is absent or its value is not an integer: "12" gives 12 and
     * "abc" gives null.
     */
    public static Integer getIntValueFromCookie(String cookieName) {
        String value = getStringValueFromCookie(cookieName);
        Integer intVal = null;
        try {if (value != null) intVal = Integer.parseInt(value);} catch (Exception ex1){}
        return intVal;
    }

    /**
     * Returns the value of the first cookie whose name matches exactly, or null when none does or
     * the store has not been created yet.
     */
    public static String getStringValueFromCookie(String cookieName) {
        String value = null;
        try {
            for (Cookie ck : myCookieStore.getCookies()) {
                if (ck.getName().equals(cookieName)) {
                    value = ck.getValue();
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Static, so cookies can be cleared without an instance and before the shared store exists.
     */
    public static void removeCookies() {
        new PersistentCookieStore(Globals.appContext).clear();
    }


}
