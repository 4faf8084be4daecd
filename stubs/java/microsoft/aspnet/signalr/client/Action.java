// Stand-in for the SignalR Java client's Action: hands on to the served signalr4j client.
package microsoft.aspnet.signalr.client;

public interface Action<E> extends com.github.signalr4j.client.Action<E> {
}
