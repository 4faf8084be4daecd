// Stand-in for the SignalR Java client's HubConnection: the served signalr4j client's.
package microsoft.aspnet.signalr.client.hubs;

import com.github.signalr4j.client.ConnectionBase;
import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.http.HttpConnection;
import com.github.signalr4j.client.http.HttpConnectionFuture;
import com.github.signalr4j.client.transport.ConnectionType;
import com.github.signalr4j.client.transport.DataResultCallback;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

import java.util.concurrent.CountDownLatch;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubConnection extends com.github.signalr4j.client.hubs.HubConnection {
    public HubConnection(String url) {
        super(url);
    }

    /** Started while connected, the future stands until the connection closes, and then fails. */
    private SignalRFuture<Void> whileConnected;

    @Override
    public SignalRFuture<Void> start() {
        if (getState() == com.github.signalr4j.client.ConnectionState.Connected) {
            return whileConnected = new SignalRFuture<>();
        }
        // Always uses the event-stream transport, where the library's start() tries transports in
        // turn through AutomaticTransport.
        return SignalRFuture.of(super.start(new EventStreamTransport(getLogger())));
    }

    @Override
    protected void onClosed() {
        if (whileConnected != null) {
            whileConnected.triggerError(new IllegalStateException("The connection was closed"));
        }
        super.onClosed();
    }

    @Override
    public HubProxy createHubProxy(String hubName) {
        // signalr4j keeps its own proxy for the hub's events; this one shares its connection and name.
        super.createHubProxy(hubName);
        return new HubProxy(this, hubName);
    }

    /**
     * signalr4j's event-stream transport, whose response is handed on only once {@code start} has
     * stored the request's future: signalr4j stores it after the request has begun, and a quick
     * answer otherwise finds it unset and the start never ends.
     */
    private static class EventStreamTransport extends ServerSentEventsTransport {
        private final GatedConnection http;

        EventStreamTransport(Logger logger) {
            this(logger, new GatedConnection(com.github.signalr4j.client.Platform.createHttpConnection(logger)));
        }

        private EventStreamTransport(Logger logger, GatedConnection connection) {
            super(logger, connection);
            http = connection;
        }

        @Override
        public com.github.signalr4j.client.SignalRFuture<Void> start(ConnectionBase connection, ConnectionType connectionType, DataResultCallback callback) {
            CountDownLatch started = new CountDownLatch(1);
            http.gate = started;
            try {
                return super.start(connection, connectionType, callback);
            } finally {
                started.countDown();
            }
        }
    }

    /** An HTTP connection whose responses wait for the gate that stood when their request was made. */
    private static class GatedConnection implements HttpConnection {
        private final HttpConnection connection;
        volatile CountDownLatch gate = new CountDownLatch(0);

        GatedConnection(HttpConnection connection) {
            this.connection = connection;
        }

        @Override
        public HttpConnectionFuture execute(com.github.signalr4j.client.http.Request request, HttpConnectionFuture.ResponseCallback callback) {
            CountDownLatch opened = gate;
            return connection.execute(request, response -> {
                opened.await();
                callback.onResponse(response);
            });
        }
    }
}
