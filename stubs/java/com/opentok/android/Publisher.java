// Stand-in for OpenTok's Publisher (see PublisherKit).
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    public Publisher(Context context, String name, boolean audioTrack, boolean videoTrack) {
        // The name is not kept.
        super(context, audioTrack, videoTrack);
    }
}
