/*
 * Keeps a SignalR connection to the server's meetingHub alive and routes traffic both ways. The
 * constructor copies stored cookies into credentials and starts a ConnectionThread, which builds
 * the connection and starts it. When the connection closes, that routine runs again, and after
 * each successful start every meeting held by MeetingManager is rejoined and the reconnect
 * listener is told. Incoming messages are unpacked for each registered DataReceivedListener, while
 * sendRequest invokes hub methods on an AsyncTask only while Connected.
 */
package com.ralriro.ralriro.Socket;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.MeetingManager;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/**
 * Wrapper of the default SignalR connection. This will handle disconnects etc.
 */
public class gtSockets {
    /**
     * Built once when the class loads, so Globals.appContext must already be set; the scheme and
     * hub path are added around the base_url resource.
     */
    public final static String URL = "https://" + Globals.appContext.getString(R.string.base_url) + "/signalr/hubs/";
    ConnectionThread thread;

    PersistentCookieStore myCookieStore = new PersistentCookieStore(Globals.appContext);
    /**
     * Filled once in initConnection; every rebuilt connection reuses this snapshot, so cookies
     * stored later are not picked up.
     */
    CookieCredentials cookies;

    HubConnection connection;
    HubProxy hub;

    /**
     * Copy-on-write so listeners can be added or removed from any thread, even inside a callback,
     * while onReceived iterates.
     */
    final List<DataReceivedListener> dataReceivedListeners = new CopyOnWriteArrayList<>();
    gtOnServerResponseListener onServerResponseListener;

    private Context context;

    public gtSockets(Context context) {
        // Without stored cookies nothing is set up: thread, connection and hub stay null.
        if(myCookieStore.getCookies().size() == 0) {
            return;
        }
        this.context = context;
        initConnection();
    }

    /**
     * Adds rather than replaces; a listener added twice gets each message twice.
     */
    public void setOnDataReceivedListener(DataReceivedListener listener)
    {
        dataReceivedListeners.add(listener);
    }

    public void removeOnDataReceivedListener(DataReceivedListener listener)
    {
        dataReceivedListeners.remove(listener);
    }

    /**
     * Only one listener is kept; it is called with null after every successful start, including
     * the first.
     */
    public void setOnSocketReconnected(gtOnServerResponseListener listener){
        onServerResponseListener = listener;
    }

    /**
     * Initializes the connection & cookies.
     */
    private void initConnection() {
        // The Android platform component has to be loaded before any HubConnection is created.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        cookies = new CookieCredentials();

        for (Cookie c : myCookieStore.getCookies())
            cookies.addCookie(c.getName(), c.getValue());

        thread = new ConnectionThread();
        thread.start();
    }

    /**
     * Create the SignalR connection.
     */
    private void createConnection() {
        connection = new HubConnection(URL){

            @Override
            public void onReceived(JsonElement message) {
                // Raw hub messages carry the hub name in H, the method in M and the argument array
                // in A.
                JsonObject outerData = message.getAsJsonObject();

                JsonElement hub = outerData.get("H");
                JsonElement method = outerData.get("M");
                JsonElement dataObj = outerData.get("A");

                if (method != null) {
                    for (final DataReceivedListener d : dataReceivedListeners) {
                        try {
                            String hubStr = hub != null ? hub.getAsString() : null;
                            String methodStr = method != null ? method.getAsString() : null;

                            JsonObject data = null;
                            // Only the first argument is delivered, and only as a JSON object: for
                            // A = [{...}, 5] listeners get the object, for A = [] they get null,
                            // and a non-object first argument throws and is caught below.
                            if(dataObj != null && dataObj.getAsJsonArray().size() > 0)
                                data = dataObj.getAsJsonArray().get(0).getAsJsonObject();

                            d.dataReceived(hubStr, methodStr, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                super.onReceived(message);
            }

        };

        // On close, the whole connection routine reruns synchronously on the thread reporting the
        // close, rebuilding and restarting the connection.
        connection.closed(new Runnable() {
            public void run() {
                if (thread != null)
                    thread.run();
            }
        });

        connection.setCredentials(cookies);

        // Must be created after the credentials are set and before connection.start, which is the
        // order ConnectionThread follows.
        hub = this.connection.createHubProxy("meetingHub");
    }

    public void destroy() {
        if (thread != null) {
            // thread is cleared before stopping so the closed handler finds null and does not
            // reconnect.
            ConnectionThread cancelled = thread;
            thread = null;
            cancelled.cancel();
        }
        if (this.connection != null)
            this.connection.stop();
    }

    /**
     * Sends the meeting ID as an int with isHome false; the rejoin after each start uses this
     * form.
     */
    public void connectToMeeting(int meetingID){
        sendRequest("connectToMeeting", meetingID, false);
    }

    public void connectToMeeting(int meeting, boolean isHome){
        sendRequest("connectToMeeting", meeting, isHome);
    }

    public void sendChatMessage(int meetingID, UUID KeeperGUID, String text){
        sendRequest("sendChatMessage", meetingID, KeeperGUID, text);
    }

    public void setSessionTime(int meetingID, int seconds, boolean doStart){
        sendRequest("setSessionTime", meetingID, seconds, doStart);
    }

    public void checkMeetingStage(int meetingID){
        sendRequest("checkMeetingStage", meetingID);
    }

    public void requestTimeExtension(int meetingID){
        sendRequest("requestTimeExtension", meetingID);
    }

    public void reportMeetingStageChanged(int meetingID){
        sendRequest("reportMeetingStageChanged", meetingID);
    }


    public void askForExtension(int meetingID){
        sendRequest("askForExtension", meetingID);
    }

    public void confirmExtensionPayment(int meetingID){
        sendRequest("confirmExtensionPayment", meetingID);
    }

    public void payForExtension(int meetingID, String token){
        sendRequest("payForExtension", meetingID, token);
    }

    public void endSession(int meetingID)
    {
        // These three send the ID as its decimal string, so 42 goes out as "42", unlike the calls
        // above that send the int.
        sendRequest("endSession", Integer.toString(meetingID));
    }

    public void setAsPostMeeting(int meetingID)
    {
        sendRequest("setAsPostMeeting", Integer.toString(meetingID));
    }

    public void extensionAnswer(int meetingID, boolean isYes)
    {
        sendRequest("extensionAnswer", Integer.toString(meetingID), isYes);
    }

    /**
     * Each call runs a new AsyncTask; execute runs them one at a time on a shared background
     * thread, so calls go out in the order made.
     */
    private void sendRequest(String method, Object... params)
    {
        MessageSendTask mst = new MessageSendTask(method);
        mst.execute(params);
    }

    private class MessageSendTask extends AsyncTask<Object, String, String> {
        String methodName;

        public MessageSendTask(String methodName) {
            this.methodName = methodName;
        }

        protected String doInBackground(Object... args) {
            try {
                // Calls made while not Connected are not queued: the message is dropped and "no
                // connection" returned.
                if(connection.getState().name().equals(ConnectionState.Connected.name()))
                    hub.invoke(methodName, args);
                else return "no connection";
                return "ok";
            } catch (Exception e) {
                // Failures are reported and the task yields "error"; nothing reaches the caller.
                Globals.reportError(e);
            }

            return "error";
        }
    }

    private class ConnectionThread extends Thread {
        boolean isRunning;

        /**
         * Tears down any previous connection, builds a fresh one and starts it.
         */
        public void run() {
            isRunning = true;

            try {
                if (connection != null) {
                    connection.stop();
                    connection = null;
                }

                hub = null;
                System.gc();

                createConnection();

                // The loop has no exit test; it ends only when start or get throws, and that
                // exception is swallowed below.
                while (true) {
                    final SignalRFuture<Void> connected = connection.start();

                    // Runs once a start succeeds: rejoins every meeting MeetingManager holds, then
                    // notifies the reconnect listener, reporting failures of each step separately.
                    connected.done(new Action<Void>() {
                        @Override
                        public void run(Void obj) {
                            // socket restart
                            try {
                                Collection<Meeting> meetings = MeetingManager.getInstance().getMeetings();
                                if (meetings != null) {
                                    for (Meeting m : meetings) {
                                        connectToMeeting(m.ID);
                                    }
                                }
                            } catch (Exception e){
                                Globals.reportError(e);
                            }

                            if(onServerResponseListener != null){
                                try {
                                    onServerResponseListener.onServerResponse(null);
                                } catch (Exception e){
                                    Globals.reportError(e);
                                }
                            }

                        }
                    });

                    connected.get();
                }
            } catch (Exception e) {
                // ignore this
            }
        }

        /**
         * Errors from stop, including when no connection exists yet, are ignored.
         */
        public void cancel() {
            isRunning = false;
            try {
                connection.stop();
            } catch (Exception e) {
                // ignore this
            }
        }
    }
}
