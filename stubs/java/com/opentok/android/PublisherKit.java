// Stand-in for OpenTok's PublisherKit: the local media; its view is a plain dark panel (no video).
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    final Context context;
    final boolean publishAudio;
    final boolean publishVideo;
    final BaseVideoRenderer renderer = new BaseVideoRenderer();
    PublisherListener listener;
    Stream stream;
    View view;

    PublisherKit(Context context, boolean publishAudio, boolean publishVideo) {
        this.context = context;
        this.publishAudio = publishAudio;
        this.publishVideo = publishVideo;
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        if (view == null) {
            view = new View(context);
            // Black when video is off and dark grey otherwise; the library shows the camera
            // preview instead.
            view.setBackgroundColor(publishVideo ? Color.DKGRAY : Color.BLACK);
        }
        return view;
    }
}
