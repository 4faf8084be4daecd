package stubserver;

// Stand-in for the server's SignalR 2 hub "meetingHub" (protocol 1.3, as much as the signalr4j
// client needs): negotiate, connect/reconnect over serverSentEvents or longPolling (webSockets is
// refused, so the client falls back), poll, send, abort, ping. Hub calls from one connection reach
// the other connections of the same meeting as the messages the app's listeners handle.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.StubServer.obj;

class Hub {
    /** One client connection: its user, the meetings it joined (video: joined from the meeting page) and its outgoing messages. */
    static class Conn {
        String id = UUID.randomUUID().toString();
        int user;
        Set<Integer> meetings = ConcurrentHashMap.newKeySet(), video = ConcurrentHashMap.newKeySet();
        LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        volatile boolean closed, aborted;
    }

    static final Map<String, Conn> conns = new ConcurrentHashMap<>();
    static final AtomicLong messageId = new AtomicLong();

    static void reset() {
        for (Conn c : conns.values()) close(c);
    }

    static void handle(HttpExchange ex, String action, Map<String, String> p) throws Exception {
        Conn c = p.get("connectionToken") == null ? null : conns.get(p.get("connectionToken"));
        switch (action) {
            case "negotiate": {
                Conn n = new Conn();
                synchronized (StubServer.LOCK) {
                    Integer u = StubServer.sessionUser(ex.getRequestHeaders().getFirst("Cookie"));
                    n.user = u == null ? 0 : u;
                }
                conns.put(n.id, n);
                // The connection token is the bare connection id, where a SignalR 2 server sends a
                // protected token that differs from ConnectionId.
                StubServer.sendJson(ex, 200, obj("Url", "/signalr", "ConnectionToken", n.id, "ConnectionId", n.id, "KeepAliveTimeout", 20.0, "DisconnectTimeout", 30.0,
                        "ConnectionTimeout", 110.0, "TryWebSockets", false, "ProtocolVersion", "1.3", "TransportConnectTimeout", 5.0, "LongPollDelay", 0.0));
                return;
            }
            case "connect": case "reconnect": case "poll":
                if ("webSockets".equals(p.get("transport"))) {
                    StubServer.sendJson(ex, 400, obj("Message", "Unknown transport"));
                } else if (c == null || c.closed || action.equals("reconnect")) {
                    // A connection the server has dropped (reset, or aborted: signalr4j sends abort
                    // with each reconnect): the client is told to disconnect ("D":1), as a SignalR
                    // server does, and starts a new one.
                    if (c != null) close(c);
                    if ("serverSentEvents".equals(p.get("transport"))) stream(ex, DROPPED);
                    else StubServer.sendJson(ex, 200, obj("D", 1));
                } else if ("serverSentEvents".equals(p.get("transport"))) {
                    stream(ex, c);
                } else if (action.equals("poll")) {
                    // A poll is held at most 20 seconds, though negotiate advertises a
                    // ConnectionTimeout of 110; a SignalR 2 server holds a long poll for up to its
                    // ConnectionTimeout.
                    String first = c.out.poll(20, TimeUnit.SECONDS);
                    JsonArray all = new JsonArray();
                    for (String m = first; m != null; m = c.out.poll()) all.addAll(new JsonParser().parse(m).getAsJsonObject().getAsJsonArray("M"));
                    // C is one counter shared by every connection, and the client's messageId is
                    // never read, so nothing missed is sent again after a poll or reconnect; a
                    // SignalR 2 server resumes from the cursor the client sends.
                    StubServer.sendJson(ex, 200, obj("C", "" + messageId.incrementAndGet(), "M", all));
                } else {
                    StubServer.sendJson(ex, 200, obj("C", "" + messageId.incrementAndGet(), "S", 1, "M", new JsonArray()));
                }
                return;
            case "start":
                // Start answers started for any connection token, known or not, where a SignalR 2
                // server refuses a request whose connection token it cannot read.
                StubServer.sendJson(ex, 200, obj("Response", "started"));
                return;
            case "ping":
                StubServer.sendJson(ex, 200, obj("Response", "pong"));
                return;
            case "abort":
                if (c != null) {
                    c.aborted = true;
                    close(c);
                }
                StubServer.send(ex, 200, "text/plain", new byte[0]);
                return;
            case "send": {
                JsonObject call = new JsonParser().parse(p.get("data")).getAsJsonObject();
                // The call's hub name H is never read, and a call to a method that invoke does not
                // know still gets a plain reply with only I; a SignalR 2 server answers a hub or
                // method it cannot resolve with an error (E).
                if (c != null) synchronized (StubServer.LOCK) { invoke(c, call.get("M").getAsString(), call.getAsJsonArray("A")); }
                StubServer.sendJson(ex, 200, obj("I", call.get("I")));
                return;
            }
            default:
                StubServer.sendJson(ex, 404, obj("Message", "No such hub path: " + action));
        }
    }

    static final Conn DROPPED = new Conn();
    static { DROPPED.closed = true; }

    /**
     * serverSentEvents: one long response; each message is "data: {...}", with a keep-alive every
     * 10 seconds. Once the connection is closed, the stream ends with the disconnect command, unless
     * the client aborted it: that client is already disconnecting, and signalr4j deadlocks when it
     * is told to disconnect during its stop.
     */
    static void stream(HttpExchange ex, Conn c) {
        try {
            ex.getResponseHeaders().set("Content-Type", "text/event-stream");
            ex.sendResponseHeaders(200, 0);
            OutputStream os = ex.getResponseBody();
            os.write("data: initialized\n\n".getBytes(StandardCharsets.UTF_8));
            os.flush();
            while (!c.closed) {
                String m = c.out.poll(10, TimeUnit.SECONDS);
                os.write(("data: " + (m == null ? "{}" : m) + "\n\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
            if (!c.aborted) os.write("data: {\"D\":1}\n\n".getBytes(StandardCharsets.UTF_8));
            os.close();
        } catch (Exception e) {
            close(c);
        }
    }

    static void close(Conn c) {
        if (c.closed) return;
        c.closed = true;
        c.out.add("{}");  // wakes its stream, which then ends
        conns.remove(c.id);
        synchronized (StubServer.LOCK) {
            for (int m : c.video) {
                countChanged(m);
                sendTo(videoConns(m), "UserDisconnected", obj("UserID", c.user, "MeetingID", m));
            }
        }
    }

    // ---- hub methods ----

    static void invoke(Conn c, String method, JsonArray a) {
        int id = a.size() > 0 ? a.get(0).getAsInt() : 0;
        JsonObject m = StubServer.meetings.get(id);
        if (m == null || (c.user != StubServer.num(m, "CoachUserID", 0) && c.user != StubServer.num(m, "ApplicantUserID", 0))) return;
        switch (method.toLowerCase()) {
            case "connecttomeeting":
                c.meetings.add(id);
                if (a.size() > 1 && a.get(1).getAsBoolean()) {
                    c.video.add(id);
                    countChanged(id);
                    int stage = StubServer.num(m, "statusID", 0);
                    if ((stage == 8 || stage == 9) && users(videoConns(id)) >= 2) {
                        m.addProperty("statusID", 10);
                        sendTo(videoConns(id), "SessionStageReport", stageReport(m));
                    }
                    sendTo(List.of(c), "MeetingStatusReport", status(m));
                }
                break;
            case "sendchatmessage": {
                String date = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
                int other = StubServer.num(m, c.user == StubServer.num(m, "CoachUserID", 0) ? "ApplicantUserID" : "CoachUserID", 0);
                JsonObject msg = obj("ID", StubServer.nextId++, "From", c.user, "To", other, "MeetingID", id, "Content", a.get(2).getAsString(), "CreationDate", date, "IsNew", true);
                StubServer.messages.add(msg);
                sendTo(meetingConns(m), "BroadcastMessage", obj("ID", msg.get("ID"), "MeetingID", id, "InitiatingUser", c.user, "guid", a.get(1).getAsString(),
                        "Content", msg.get("Content"), "Date", date, "MessageType", 0, "isBlocked", false));
                break;
            }
            case "setsessiontime":
                if (a.get(1).getAsInt() > StubServer.num(m, "ActualSessionTime", 0)) m.addProperty("ActualSessionTime", a.get(1).getAsInt());
                List<Conn> others = videoConns(id);
                others.remove(c);
                sendTo(others, "MeetingStatusReport", status(m));
                break;
            case "checkmeetingstage":
                sendTo(List.of(c), "MeetingStatusReport", status(m));
                break;
            case "reportmeetingstagechanged":
                stageChanged(m);
                break;
            case "endsession":
                if (StubServer.num(m, "statusID", 0) < 18) setStage(m, 18);
                break;
            case "setaspostmeeting":
                if (StubServer.num(m, "statusID", 0) < 21) setStage(m, 21);
                break;
            default:
                // Time extensions are paid and payments are not reached here: no extension is offered.
                break;
        }
    }

    static void setStage(JsonObject m, int stage) {
        m.addProperty("statusID", stage);
        sendTo(videoConns(StubServer.num(m, "ID", 0)), "SessionStageReport", stageReport(m));
        stageChanged(m);
    }

    /** MeetingStageReport to every connection of both sides (a new meeting may not be joined yet). */
    static void stageChanged(JsonObject m) {
        List<Conn> to = new ArrayList<>();
        for (Conn c : conns.values())
            if (c.user == StubServer.num(m, "CoachUserID", 0) || c.user == StubServer.num(m, "ApplicantUserID", 0)) to.add(c);
        int stage = StubServer.num(m, "statusID", 0);
        sendTo(to, "MeetingStageReport", obj("MeetingID", m.get("ID"), "MeetingStageID", stage, "MeetingStageText", StubServer.stageText(stage), "Date", m.get("StartDate")));
    }

    static void countChanged(int id) {
        List<Conn> v = videoConns(id);
        sendTo(v, "NumberOfConnectionsChanged", obj("MeetingID", id, "Count", users(v)));
    }

    static JsonObject stageReport(JsonObject m) {
        return obj("MeetingID", m.get("ID"), "MeetingStage", m.get("statusID"), "ExtensionPrice", 0.0, "TimeExtensionInMinutes", 0);
    }

    static JsonObject status(JsonObject m) {
        Instant start = StubServer.time(StubServer.str(m, "StartDate")), now = Instant.now();
        int duration = StubServer.num(m, "Duration", 30);
        boolean meetingTime = !now.isBefore(start.minus(10, ChronoUnit.MINUTES)) && now.isBefore(start.plus(duration, ChronoUnit.MINUTES));
        return obj("MeetingID", m.get("ID"), "ActualSessionTime", StubServer.num(m, "ActualSessionTime", 0), "TargetTimeInMinutes", duration, "isMeetingTime", meetingTime,
                "MeetingStage", m.get("statusID"), "ExtensionPrice", 0.0, "TimeExtensionInMinutes", 0);
    }

    static List<Conn> meetingConns(JsonObject m) {
        List<Conn> l = new ArrayList<>();
        for (Conn c : conns.values()) if (c.meetings.contains(StubServer.num(m, "ID", 0))) l.add(c);
        return l;
    }

    static List<Conn> videoConns(int id) {
        List<Conn> l = new ArrayList<>();
        for (Conn c : conns.values()) if (c.video.contains(id)) l.add(c);
        return l;
    }

    static int users(List<Conn> l) {
        Set<Integer> u = new HashSet<>();
        for (Conn c : l) u.add(c.user);
        return u.size();
    }

    static void sendTo(List<Conn> to, String method, JsonObject data) {
        JsonArray args = new JsonArray();
        args.add(data);
        JsonArray ms = new JsonArray();
        ms.add(obj("H", "meetingHub", "M", method, "A", args));
        String msg = obj("C", "" + messageId.incrementAndGet(), "M", ms).toString();
        for (Conn c : to) c.out.add(msg);
    }
}
