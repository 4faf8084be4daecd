/*
 * Gates SignalR data callbacks behind a disposed flag: dataReceived forwards to the overridable
 * onDataReceived until Dispose is called.
 */
package com.ralriro.ralriro.Socket;

import com.google.gson.JsonObject;

/**
 * Simple listener for data events received through SignalR
 */
public class DataReceivedListener {
    boolean disposed;

    public DataReceivedListener(){
        disposed = false;
    }

    public void dataReceived(String hub, String method, JsonObject data){
        if(!disposed)
            onDataReceived(hub, method, data);
    }

    public void Dispose(){
        disposed = true;
    }

    /**
     * Does nothing by default; subclasses override it to handle messages.
     */
    public void onDataReceived(String hub, String method, JsonObject data){

    }
}
