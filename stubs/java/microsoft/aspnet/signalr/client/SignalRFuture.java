// Stand-in for the SignalR Java client's SignalRFuture: the served signalr4j client's future.
package microsoft.aspnet.signalr.client;

import com.github.signalr4j.client.FutureHelper;

public class SignalRFuture<V> extends com.github.signalr4j.client.SignalRFuture<V> {
    /** A future that finishes, fails or is cancelled when the given signalr4j future does. */
    public static <V> SignalRFuture<V> of(com.github.signalr4j.client.SignalRFuture<V> source) {
        final SignalRFuture<V> future = new SignalRFuture<>();
        FutureHelper.copyHandlers(source, future);
        source.done(future::setResult);
        return future;
    }
}
