// Stand-in for the SignalR Java client's HubConnection: the served signalr4j client's.
package microsoft.aspnet.signalr.client.hubs;

import com.github.signalr4j.client.transport.ServerSentEventsTransport;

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
        return SignalRFuture.of(super.start(new ServerSentEventsTransport(getLogger())));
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
}
