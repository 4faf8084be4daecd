// Stand-in for OpenTok's SubscriberKit: a remote stream; its view is a plain dark panel (no video).
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SubscriberKit {
    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    final Context context;
    final Stream stream;
    final BaseVideoRenderer renderer = new BaseVideoRenderer();
    SubscriberListener listener;
    View view;

    SubscriberKit(Context context, Stream stream) {
        this.context = context;
        this.stream = stream;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        this.listener = listener;
    }

    /**
     * Styles set on this renderer change nothing here; the library scales or crops the video by
     * them.
     */
    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(Color.DKGRAY);
        }
        return view;
    }
}
