// Stand-in for OpenTok's Stream: one publisher's media in a session.
package com.opentok.android;

import java.util.UUID;

public class Stream {
    final String streamId = UUID.randomUUID().toString();
    final Session session;

    Stream(Session session) {
        this.session = session;
    }

    public String getStreamId() {
        return streamId;
    }
}
