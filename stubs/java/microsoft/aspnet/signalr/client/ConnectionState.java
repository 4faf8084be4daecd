// Stand-in for the SignalR Java client's ConnectionState (the served signalr4j client's states,
// compared by name).
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
