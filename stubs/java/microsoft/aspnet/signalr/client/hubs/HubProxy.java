// Stand-in for the SignalR Java client's HubProxy: the served signalr4j client's.
package microsoft.aspnet.signalr.client.hubs;

public class HubProxy extends com.github.signalr4j.client.hubs.HubProxy {
    HubProxy(HubConnection connection, String hubName) {
        super(connection, hubName, connection.getLogger());
    }
}
