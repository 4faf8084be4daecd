// Stand-in for the SignalR Java client's CookieCredentials: the served signalr4j client's.
package microsoft.aspnet.signalr.client.http;

public class CookieCredentials extends com.github.signalr4j.client.http.CookieCredentials {
}
