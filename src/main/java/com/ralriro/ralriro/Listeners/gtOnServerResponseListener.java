package com.ralriro.ralriro.Listeners;

// This interface is used to implement a single method to allow the host of the async operation to respond
    // The dataResponse is usually a JSONObject or JSONArray.

public interface gtOnServerResponseListener<T> {

        /**
         * T is usually a JSONObject or a JSONArray.
         */
        void onServerResponse(T dataResponse);

}
