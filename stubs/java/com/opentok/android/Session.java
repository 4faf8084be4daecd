// Stand-in for OpenTok's Session: a plain stand-in of the video service. Sessions with the same id
// in this process meet each other: connecting, publishing and subscribing report back through the
// listeners on the main thread, as the service would; no media is sent.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Session {
    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    /** Connected sessions by session id. */
    static final HashMap<String, List<Session>> sessions = new HashMap<>();

    final Handler handler = new Handler(Looper.getMainLooper());
    final String sessionId;
    final ArrayList<PublisherKit> publishers = new ArrayList<>();
    final ArrayList<SubscriberKit> subscribers = new ArrayList<>();
    ConnectionListener connectionListener;
    SessionListener sessionListener;
    Connection connection;

    /**
     * The context and apiKey are ignored, so any key is accepted, where the library needs a valid
     * project key to connect.
     */
    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    List<Session> others() {
        List<Session> list = new ArrayList<>(sessions.containsKey(sessionId) ? sessions.get(sessionId) : new ArrayList<Session>());
        list.remove(this);
        return list;
    }

    /**
     * The token is not checked and every connect succeeds; the library reports an error for an
     * invalid token.
     */
    public void connect(String token) {
        handler.post(new Runnable() {
            public void run() {
                if (connection != null)
                    return;
                connection = new Connection();
                if (!sessions.containsKey(sessionId))
                    sessions.put(sessionId, new ArrayList<Session>());
                sessions.get(sessionId).add(Session.this);
                if (sessionListener != null)
                    sessionListener.onConnected(Session.this);
                for (Session s : others()) {
                    if (s.connectionListener != null)
                        s.connectionListener.onConnectionCreated(s, connection);
                    if (connectionListener != null)
                        connectionListener.onConnectionCreated(Session.this, s.connection);
                    for (PublisherKit p : s.publishers)
                        if (sessionListener != null)
                            sessionListener.onStreamReceived(Session.this, p.stream);
                }
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        handler.post(new Runnable() {
            public void run() {
                if (connection == null) {
                    if (publisher.listener != null)
                        publisher.listener.onError(publisher, new OpentokError("Session is not connected"));
                    return;
                }
                publisher.stream = new Stream(Session.this);
                publishers.add(publisher);
                if (publisher.listener != null)
                    publisher.listener.onStreamCreated(publisher, publisher.stream);
                for (Session s : others())
                    if (s.sessionListener != null)
                        s.sessionListener.onStreamReceived(s, publisher.stream);
            }
        });
    }

    public void unpublish(final PublisherKit publisher) {
        handler.post(new Runnable() {
            public void run() {
                if (publisher == null || !publishers.remove(publisher))
                    return;
                if (publisher.listener != null)
                    publisher.listener.onStreamDestroyed(publisher, publisher.stream);
                for (Session s : others())
                    if (s.sessionListener != null)
                        s.sessionListener.onStreamDropped(s, publisher.stream);
            }
        });
    }

    public void subscribe(final SubscriberKit subscriber) {
        handler.post(new Runnable() {
            public void run() {
                if (connection == null || publisherOf(subscriber.stream) == null) {
                    if (subscriber.listener != null)
                        subscriber.listener.onError(subscriber, new OpentokError("Stream is not available"));
                    return;
                }
                subscribers.add(subscriber);
                if (subscriber.listener != null)
                    subscriber.listener.onConnected(subscriber);
            }
        });
    }

    static PublisherKit publisherOf(Stream stream) {
        for (PublisherKit p : stream.session.publishers)
            if (p.stream == stream)
                return p;
        return null;
    }

    public void unsubscribe(final SubscriberKit subscriber) {
        handler.post(new Runnable() {
            public void run() {
                subscribers.remove(subscriber);
            }
        });
    }

    public void disconnect() {
        handler.post(new Runnable() {
            public void run() {
                if (connection == null)
                    return;
                for (PublisherKit p : new ArrayList<>(publishers))
                    unpublish(p);
                subscribers.clear();
                sessions.get(sessionId).remove(Session.this);
                for (Session s : others())
                    if (s.connectionListener != null)
                        s.connectionListener.onConnectionDestroyed(s, connection);
                connection = null;
                handler.post(new Runnable() {
                    public void run() {
                        if (sessionListener != null)
                            sessionListener.onDisconnected(Session.this);
                    }
                });
            }
        });
    }

    /**
     * Does nothing here; in the library it pauses the video of this session's publisher and
     * subscribers while the activity is paused.
     */
    public void onPause() {
    }

    /**
     * Does nothing here; the library resumes the video that onPause paused.
     */
    public void onResume() {
    }
}
