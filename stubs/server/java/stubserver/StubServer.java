package stubserver;

// Stand-in for the app's own server (not the real one): HTTPS on localhost with an in-memory store
// seeded from stubs/server/seed.json. It answers every /Api path the app calls, /Images/... with a
// placeholder PNG, /Test/... for tests (MarkPaid, ResetToken, Reset, Plain, FailNext), and /signalr/... (Hub.java).
// Payments are not reached: they answer unpaid unless a test marked the user or token paid.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    static final Object LOCK = new Object();
    static String seedPath;
    static JsonObject seed;
    static Map<Integer, JsonObject> users, meetings;
    static List<JsonObject> messages;
    static Map<String, Integer> sessions = new HashMap<>(), resetTokens;
    static Set<String> paidTokens;
    static Set<String> failNext = new HashSet<>();  // test-only: paths whose next request fails with 500
    static int nextId;

    /** An answer with an HTTP status other than 200 (always a JSON body, so the app's onError runs). */
    static class Fail extends RuntimeException {
        int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        seedPath = args[2];
        load();
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 50);
        } catch (BindException e) {
            System.out.println("Stand-in server: port " + args[0] + " is already in use; leaving the running one.");
            return;
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[1])) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new StubServer());
        server.start();
        System.out.println("Stand-in server listening on https://localhost:" + args[0]);
    }

    /** (Re)loads the seed: accounts, meetings, messages; everything else is read from the seed as needed. */
    static void load() throws Exception {
        synchronized (LOCK) {
            seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
            users = new LinkedHashMap<>();
            meetings = new LinkedHashMap<>();
            messages = new ArrayList<>();
            resetTokens = new HashMap<>();
            paidTokens = new HashSet<>();
            nextId = 20000;
            for (JsonElement e : seed.getAsJsonArray("Accounts")) {
                JsonObject u = e.getAsJsonObject().deepCopy();
                users.put(u.get("ID").getAsInt(), u);
                if (u.has("WeeklyHours")) {  // [[days], [hours]]: a coach free at those hours on those days
                    JsonArray days = u.getAsJsonArray("WeeklyHours").get(0).getAsJsonArray(), hours = u.remove("WeeklyHours").getAsJsonArray().get(1).getAsJsonArray();
                    for (JsonElement d : days) for (JsonElement h : hours) list(u, "Availability").add(obj("ID", nextId++, "Day", d, "Hour", h));
                }
            }
            Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
            for (JsonElement e : seed.getAsJsonArray("Meetings")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("StartDate", now.plus(m.remove("StartInMinutes").getAsLong(), ChronoUnit.MINUTES).toString());
                meetings.put(m.get("ID").getAsInt(), m);
            }
            for (JsonElement e : seed.getAsJsonArray("Messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("CreationDate", now.minus(m.remove("MinutesAgo").getAsLong(), ChronoUnit.MINUTES).toString());
                messages.add(m);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().normalize().getPath();
            if (path.toLowerCase().startsWith("/signalr/")) {
                Hub.handle(ex, path.replaceAll("/+$", "").replaceAll(".*/", "").toLowerCase(), params(ex));
                return;
            }
            String first = path.replaceAll("^/+", "").replaceAll("/.*", "").toLowerCase();
            if (first.equals("images") || first.equals("tempfiles")) {
                send(ex, 200, "image/png", png(path + "?" + ex.getRequestURI().getRawQuery()));
                return;
            }
            Map<String, String> p = params(ex);
            String[] parts = path.replaceAll("/+$", "").split("/");
            String key = parts.length < 2 ? path : (parts[parts.length - 2] + "/" + parts[parts.length - 1]).toLowerCase();
            if (key.equals("test/plain")) {  // test-only: a plain-text body with the given status
                send(ex, Integer.parseInt(p.get("status")), "text/plain; charset=utf-8", p.get("body").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object res;
            synchronized (LOCK) {
                try {
                    if (failNext.remove(key)) throw new Fail(500, "Failed for a test");
                    res = new Api(ex, p).answer(key);
                } catch (Fail f) {
                    sendJson(ex, f.status, obj("Message", f.getMessage()));
                    return;
                }
            }
            if (res == null) {
                System.err.println("Stand-in server: no answer for " + ex.getRequestMethod() + " " + path + " " + p);
                sendJson(ex, 404, obj("Message", "No such path: " + path));
            } else {
                sendJson(ex, 200, res instanceof JsonElement ? (JsonElement) res : obj("val", res));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try { sendJson(ex, 500, obj("Message", String.valueOf(t))); } catch (Exception ignored) { }
        }
    }

    // ---- HTTP helpers ----

    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex);
        if (body.length > 0 && (type == null || type.contains("form-urlencoded")))
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    static byte[] readAll(HttpExchange ex) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) p.put(URLDecoder.decode(pair, "UTF-8"), "");
            else p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static void sendJson(HttpExchange ex, int status, JsonElement body) throws Exception {
        send(ex, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** A 64x64 PNG holding one solid disc, its colour taken from the image's path. */
    static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The user of the request's session cookie, or null. */
    static Integer sessionUser(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String c : cookieHeader.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("sid") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
        }
        return null;
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(json(o));
        return a;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static int num(JsonObject o, String k, int def) {
        try { return o.get(k).getAsInt(); } catch (Exception e) { return def; }
    }

    static double dbl(JsonObject o, String k, double def) {
        try { return o.get(k).getAsDouble(); } catch (Exception e) { return def; }
    }

    static boolean flag(JsonObject o, String k) {
        try { return o.get(k).getAsBoolean(); } catch (Exception e) { return false; }
    }

    static JsonArray list(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    /** The affiliate links of the start data's AffiliatesByCategories, one list; those of a field when one is named. */
    static JsonArray affiliates(String field) {
        JsonArray a = new JsonArray();
        for (JsonElement c : seed.getAsJsonObject("StartData").getAsJsonArray("AffiliatesByCategories"))
            for (JsonElement l : c.getAsJsonObject().getAsJsonArray("Affiliates")) if (field == null || field.equals(str(l.getAsJsonObject(), "TargetField"))) a.add(l);
        return a;
    }

    static JsonElement parse(String s) {
        try { return s == null ? JsonNull.INSTANCE : new JsonParser().parse(s); } catch (Exception e) { return JsonNull.INSTANCE; }
    }

    static Instant time(String s) {
        if (s == null || s.isEmpty()) throw new Fail(400, "A date is missing");
        try { return Instant.parse(s); } catch (Exception e) { return OffsetDateTime.parse(s).toInstant(); }
    }

    /** Answers of one request, built from its parameters and the store. */
    static class Api {
        HttpExchange ex;
        Map<String, String> p;
        JsonObject me;

        Api(HttpExchange ex, Map<String, String> p) {
            this.ex = ex;
            this.p = p;
            Integer id = sessionUser(ex.getRequestHeaders().getFirst("Cookie"));
            me = id == null ? null : users.get(id);
        }

        String s(String k) { return p.get(k); }
        int i(String k, int def) { try { return (int) Double.parseDouble(p.get(k)); } catch (Exception e) { return def; } }
        boolean b(String k) { return "true".equalsIgnoreCase(p.get(k)); }

        JsonObject user() {
            if (me == null) throw new Fail(401, "Not signed in");
            return me;
        }

        /** The session's user; an anonymous one is made for a request that saves without one. */
        JsonObject userOrNew() {
            if (me == null) signIn(newUser(null, null));
            return me;
        }

        JsonObject newUser(String email, String password) {
            JsonObject u = obj("ID", nextId++, "Email", email, "Password", password, "Name", email == null ? "" : email.replaceAll("@.*", ""),
                    "Image", "", "IsCoach", false, "Registered", password != null);
            users.put(u.get("ID").getAsInt(), u);
            return u;
        }

        void signIn(JsonObject u) {
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, u.get("ID").getAsInt());
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
            me = u;
        }

        JsonObject byEmail(String email) {
            for (JsonObject u : users.values())
                if (email != null && email.trim().equalsIgnoreCase(str(u, "Email"))) return u;
            return null;
        }

        JsonObject coach(int id) {
            JsonObject c = users.get(id);
            if (c == null || !flag(c, "IsCoach")) throw new Fail(404, "No coach " + id);
            return c;
        }

        JsonObject meeting(int id) {
            JsonObject m = meetings.get(id);
            if (m == null) throw new Fail(404, "No meeting " + id);
            return m;
        }

        boolean paid() { return me != null && flag(me, "Paid"); }

        Object answer(String key) {
            switch (key) {
                // ---- accounts ----
                case "account/loginpostpartial": {
                    JsonObject u = byEmail(s("emailAddress"));
                    if (u == null || s("password") == null || !s("password").equals(str(u, "Password"))) return obj("userID", -1);
                    signIn(u);
                    return obj("userID", num(u, "ID", 0));
                }
                case "account/registerpostpartial": {
                    String email = s("emailAddress");
                    JsonObject other = byEmail(email);
                    if (email == null || !email.contains("@") || s("password") == null || (other != null && flag(other, "Registered"))) return obj("userID", -1);
                    JsonObject u = other != null ? other : me != null && !flag(me, "Registered") && str(me, "Email") == null ? me : newUser(null, null);
                    u.addProperty("Email", email.trim());
                    u.addProperty("Password", s("password"));
                    u.addProperty("Registered", true);
                    if (str(u, "Name").isEmpty()) u.addProperty("Name", email.trim().replaceAll("@.*", ""));
                    signIn(u);
                    return obj("userID", num(u, "ID", 0));
                }
                case "account/registerwithemailonly": {
                    String email = s("emailAddress");
                    JsonObject other = byEmail(email);
                    if (email == null || !email.contains("@")) return obj("userID", -1, "email error", "Please enter a valid e-mail address.");
                    if (other != null && other != me) return obj("userID", -1, "email error", "This e-mail is already registered. Please sign in.");
                    JsonObject u = userOrNew();
                    u.addProperty("Email", email.trim());
                    if (str(u, "Name").isEmpty()) u.addProperty("Name", email.trim().replaceAll("@.*", ""));
                    return obj("userID", num(u, "ID", 0));
                }
                case "account/forgotpasswordjson": {
                    JsonObject u = byEmail(s("emailAddress"));
                    if (u == null) return false;
                    resetTokens.put(UUID.randomUUID().toString().replace("-", ""), num(u, "ID", 0));
                    return true;
                }
                case "account/resetpassword": {
                    Integer id = resetTokens.remove(String.valueOf(s("passwordConfirmationToken")));
                    if (id == null) return obj("Key", false, "Value", "This reset link is not valid any more.");
                    if (s("password") == null || s("password").length() < 6) {
                        resetTokens.put(s("passwordConfirmationToken"), id);
                        return obj("Key", false, "Value", "The password must have at least 6 characters.");
                    }
                    users.get(id).addProperty("Password", s("password"));
                    users.get(id).addProperty("Registered", true);
                    signIn(users.get(id));
                    return obj("Key", true, "Value", "");
                }
                case "account/oauthlogin": {
                    String link = s("providerName") + ":" + s("providerUserID"), email = s("emailAddress");
                    for (JsonObject u : users.values())
                        if (list(u, "Logins").contains(new JsonPrimitive(link))) { signIn(u); return 1; }
                    if (email == null || email.trim().isEmpty()) return 3;
                    if (!email.contains("@")) return 4;
                    if (byEmail(email) != null) return 2;
                    JsonObject u = newUser(email.trim(), null);
                    u.addProperty("Registered", true);
                    if (s("name") != null) u.addProperty("Name", s("name"));
                    list(u, "Logins").add(link);
                    signIn(u);
                    return 0;
                }
                case "account/registerdevice":
                    if (me != null) me.addProperty("DeviceToken", s("deviceToken"));
                    return true;
                case "account/logemail": case "genericdata/saveutmdata": case "ralriro/loglocation": case "userevents/saveevent":
                case "gui/setguilanguage": case "gui/updateuseofguilabel": case "fieldsofstudy/logfieldofstudyselection":
                case "messages/lognotification": case "schools/recordaction": case "feedback/savefeedbackanswer":
                case "predictor/savetcpastatus":
                    return true;

                // ---- start data, labels, fields, lookups ----
                case "genericdata/getstartdata": {
                    JsonObject sd = seed.getAsJsonObject("StartData").deepCopy();
                    sd.add("GUILabels", labels());
                    return sd;
                }
                case "gui/getalllabels": return labels();
                case "fieldsofstudy/getfieldsofstudy": {
                    JsonArray a = seed.getAsJsonArray("FieldsOfStudy").deepCopy();
                    for (JsonElement e : a) e.getAsJsonObject().add("FieldOfStudyID", e.getAsJsonObject().get("ID"));
                    return a;
                }
                case "predictor/getfieldsofstudy": return seed.get("PredictorFields");
                case "predictor/getfieldsofstudyforpredictorfield": {
                    JsonArray a = new JsonArray();
                    for (JsonElement e : seed.getAsJsonArray("FieldsOfStudy")) {
                        JsonObject f = e.getAsJsonObject();
                        if (num(f, "PredictorFieldID", 0) == i("fieldId", -1))
                            a.add(obj("Value", f.get("ID"), "Label", f.get("Name"), "ImageName", f.get("ImageName")));
                    }
                    return a;
                }
                case "predictor/getschoolsforfield": {
                    JsonArray a = new JsonArray();
                    for (JsonObject sc : schools(i("dependency", 0))) a.add(obj("Value", sc.get("ID"), "Label", sc.get("Name")));
                    return a;
                }
                case "search/lookforsearchitem": return lookup();

                // ---- user profile and settings ----
                case "userprofile/getbasicuserdata":
                    if (me == null) return obj("ID", 0, "Name", "", "Image", "", "IsCoach", false, "RegisteredUser", false, "hasPredictor", false);
                    return obj("ID", me.get("ID"), "Name", me.get("Name"), "Image", me.get("Image"), "IsCoach", flag(me, "IsCoach"),
                            "RegisteredUser", flag(me, "Registered"), "hasPredictor", me.has("LastPredictor"), "EmailAddress", me.get("Email"));
                case "userprofile/settimezone":
                    if (me != null) me.addProperty("TimezoneOffset", Double.parseDouble(s("offset")));
                    return true;
                case "userprofile/getcoachdata": {
                    int id = i("id", 0);
                    if (me == null && id <= 0) return obj("Name", "");  // a coach invited by a link, not yet signed up
                    return coachData(id > 0 && (me == null || id != num(me, "ID", 0)) ? coach(id) : user(), true);
                }
                case "userprofile/getcoachbyid": return coachData(coach(i("coachID", 0)), true);
                case "userprofile/setcoachprivacy":
                    user().addProperty("IsPrivate", b("state"));
                    return true;
                case "userprofile/getsettings": {
                    JsonObject u = user();
                    String[] names = str(u, "Name").split(" ", 2);
                    return obj("FirstName", u.has("FirstName") ? u.get("FirstName") : names[0], "LastName", u.has("LastName") ? u.get("LastName") : names.length > 1 ? names[1] : "",
                            "EmailAddress", u.get("Email"), "PaypalAccount", u.has("PaypalAccount") ? u.get("PaypalAccount") : "", "IsPrivate", flag(u, "IsPrivate"));
                }
                case "userprofile/savesettings": {
                    JsonObject u = user(), d = parse(s("data")).getAsJsonObject();
                    String email = str(d, "EmailAddress");
                    if (email != null && byEmail(email) != null && byEmail(email) != u) return false;
                    for (String k : new String[]{"FirstName", "LastName", "PaypalAccount", "IsPrivate"}) if (d.has(k)) u.add(k, d.get(k));
                    if (email != null) u.addProperty("Email", email);
                    if (d.has("FirstName") || d.has("LastName"))
                        u.addProperty("Name", ((str(d, "FirstName") == null ? "" : str(d, "FirstName")) + " " + (str(d, "LastName") == null ? "" : str(d, "LastName"))).trim());
                    return true;
                }
                case "userprofile/getmeetingsforuser": {
                    JsonArray a = new JsonArray();
                    for (JsonObject m : myMeetings()) a.add(meetingJson(m));
                    return a;
                }
                case "questionnaire/getuserdata": {
                    JsonObject u = user(), pr = lastPredictor(u);
                    int field = pr == null ? 0 : num(pr, "FieldID", 0), school = pr == null ? 0 : num(pr, "TargetSchoolID", 0);
                    return obj("ID", u.get("ID"), "Name", u.get("Name"), "Image", u.get("Image"), "HomeCountry", u.get("HomeCountry"), "TargetCountry", u.get("TargetCountry"),
                            "FieldOfStudy", u.get("FieldOfStudy"), "HelpTopic", u.get("HelpTopic"), "Affiliates", affiliates(null), "HasMeetings", !myMeetings().isEmpty(),
                            "TimezoneOffset", dbl(u, "TimezoneOffset", 0), "Is24HoursClock", false, "isPredictorRelevant", field > 0,
                            "PredictorFieldData", obj("PredictorField", obj("ID", field, "Name", fieldName(field)), "TargetSchool", obj("ID", school, "Name", school > 0 ? str(school(school), "Name") : "")));
                }
                case "questionnaire/saveuserdata": {
                    JsonObject u = userOrNew();
                    for (String k : new String[]{"Name", "HomeCountry", "FieldOfStudy", "TargetCountry", "HelpTopic"}) if (s(k) != null) u.addProperty(k, s(k));
                    if (s("EmailAddress") != null && str(u, "Email") == null) u.addProperty("Email", s("EmailAddress"));
                    return true;
                }

                // ---- coach's own profile ----
                case "coachflow/savecoachuserdata": {
                    JsonObject u = me;
                    if (u == null || (s("emailAddress") != null && !s("emailAddress").isEmpty() && str(u, "Email") == null)) {
                        if (s("emailAddress") != null && byEmail(s("emailAddress")) != null && byEmail(s("emailAddress")) != me) throw new Fail(409, "This e-mail is already registered.");
                        if (u == null) u = newUser(null, null);
                        if (s("emailAddress") != null && !s("emailAddress").isEmpty()) u.addProperty("Email", s("emailAddress"));
                        if (s("password") != null && !s("password").isEmpty()) { u.addProperty("Password", s("password")); u.addProperty("Registered", true); }
                        signIn(u);
                    }
                    u.addProperty("IsCoach", true);
                    if (s("name") != null) u.addProperty("Name", s("name"));
                    if (s("currentPosition") != null) u.addProperty("CurrentPosition", s("currentPosition"));
                    if (s("bestTip") != null) u.addProperty("BestTip", s("bestTip"));
                    JsonElement hc = parse(s("homeCountries"));
                    if (hc.isJsonArray()) {
                        JsonArray clean = new JsonArray();
                        for (JsonElement c : hc.getAsJsonArray()) if (!c.getAsString().trim().isEmpty()) clean.add(c.getAsString().trim());
                        u.add("HomeCountries", clean);
                    }
                    u.addProperty("ProfileFeedbackAllowed", b("profileFeedbackAllowed"));
                    return true;
                }
                case "coachflow/saveavailabilityform":
                    user().addProperty("BookAheadInDays", i("BookAheadInDays", 14));
                    return true;
                case "coachflow/getservicesforcoach": {
                    JsonObject u = user();
                    return obj("RalriRoFee", seed.getAsJsonObject("StartData").get("RalriRoFee"), "DurationValues", seed.getAsJsonObject("StartData").get("DurationValues"),
                            "FixedServices", fixedServices(u, false), "AdditionalServices", list(u, "CustomServices"));
                }
                case "coachflow/saveservicesforcoach": {
                    JsonObject u = user();
                    JsonElement fixed = parse(s("fixedServices")), custom = parse(s("additionalServices"));
                    if (fixed.isJsonArray()) u.add("FixedServices", services(fixed.getAsJsonArray(), false));
                    if (custom.isJsonArray()) u.add("CustomServices", services(custom.getAsJsonArray(), true));
                    return true;
                }
                case "coachflow/savefitform": {
                    JsonObject u = user();
                    u.addProperty("Summary", s("Summary"));
                    u.addProperty("MatchDescription", s("MatchDescription"));
                    JsonArray langs = new JsonArray();
                    for (String l : String.valueOf(s("languageCollection")).split(","))
                        if (!l.trim().isEmpty() && !l.trim().equals("null")) langs.add(obj("Name", l.trim()));
                    u.add("Languages", langs);
                    return true;
                }
                case "educationforuser/saveeducationforuser": {
                    // The coach's whole lists, {"Education":[...],"Jobs":[...]}; items with id 0 get one.
                    JsonObject d = parse(s("data")).getAsJsonObject(), u = user();
                    for (String k : new String[]{"Education", "Jobs"}) {
                        if (!d.has(k) || !d.get(k).isJsonArray()) continue;
                        JsonArray items = new JsonArray();
                        for (JsonElement e : d.getAsJsonArray(k)) {
                            JsonObject o = e.getAsJsonObject();
                            int id = num(o, "id", 0) > 0 ? num(o, "id", 0) : nextId++;
                            o.addProperty("id", id);
                            o.addProperty("ID", id);
                            items.add(o);
                        }
                        u.add(k, items);
                    }
                    return true;
                }
                case "educationforuser/deleteitem":
                    for (String k : new String[]{"Education", "Jobs"}) {
                        JsonArray items = list(user(), k);
                        for (int n = items.size() - 1; n >= 0; n--) if (num(items.get(n).getAsJsonObject(), "id", -1) == i("id", 0)) items.remove(n);
                    }
                    return true;

                // ---- availability and booking ----
                case "availability/getitems": return list(user(), "Availability");
                case "availability/saveselection": {
                    JsonObject u = user();
                    JsonArray av = list(u, "Availability"), res = new JsonArray();
                    u.addProperty("TimezoneOffset", Double.parseDouble(p.getOrDefault("timezoneOffset", "0")));
                    for (int d = Math.min(i("startDay", 0), i("endDay", 0)); d <= Math.min(6, Math.max(i("startDay", 0), i("endDay", 0))); d++)  // a drag to the grid's edge ends one past it
                        for (int h = Math.min(i("startHour", 0), i("endHour", 0)); h <= Math.min(23, Math.max(i("startHour", 0), i("endHour", 0))); h++) {
                            JsonObject found = null;
                            for (JsonElement e : av) if (num(e.getAsJsonObject(), "Day", -1) == d && num(e.getAsJsonObject(), "Hour", -1) == h) found = e.getAsJsonObject();
                            if (found == null) { found = obj("ID", nextId++, "Day", d, "Hour", h); av.add(found); }
                            res.add(found);
                        }
                    return res;
                }
                case "availability/deleteselection": {
                    JsonArray av = list(user(), "Availability"), res = new JsonArray();
                    JsonElement ids = parse(s("idList"));
                    if (ids.isJsonArray())
                        for (JsonElement id : ids.getAsJsonArray())
                            for (int k = av.size() - 1; k >= 0; k--)
                                if (num(av.get(k).getAsJsonObject(), "ID", -1) == id.getAsInt()) { av.remove(k); res.add(id.getAsInt()); }
                    return res;
                }
                case "availability/getdatafortimeframe": {
                    JsonObject c = coach(i("userID", 0));
                    Instant from = time(s("calendarStartDate")), to = time(s("calendarEndDate"));
                    JsonArray items = new JsonArray();
                    for (Instant[] r : freeRanges(c, from, to)) items.add(obj("StartDate", r[0].toString(), "EndDate", r[1].toString(), "IsAvailability", true));
                    for (JsonObject m : meetings.values())
                        if (num(m, "CoachUserID", 0) == num(c, "ID", 0) && num(m, "statusID", 0) > 2 && num(m, "ID", 0) != i("meetingID", 0))
                            items.add(obj("StartDate", str(m, "StartDate"), "EndDate", time(str(m, "StartDate")).plus(num(m, "Duration", 30), ChronoUnit.MINUTES).toString(), "IsAvailability", false));
                    return obj("CalendarItems", items, "ServiceDuration", serviceMinutes(c, i("serviceID", 0)));
                }
                case "marketplace/getclosestavaliabletimejson": {
                    JsonObject c = coach(i("coachID", 0));
                    int offsetMin = (int) Math.round(Double.parseDouble(p.getOrDefault("timeZoneOffset", "0")) * 60);
                    LocalDate day = time(s("startDateString")).atOffset(ZoneOffset.UTC).toLocalDate().plusDays(i("day", 0));
                    Instant want = day.atTime(i("hours", 0), i("minutes", 0)).toInstant(ZoneOffset.ofTotalSeconds(offsetMin * 60));
                    Instant best = closestFree(c, want, i("duration", 30), i("meetingID", 0));
                    return obj("Key", (best == null ? want : best).toString(), "Value", best != null && !best.equals(want));
                }
                case "main/iscoachblockedforuser":
                    return me != null && list(me, "BlockedCoaches").contains(new JsonPrimitive(i("coachID", 0)));
                case "marketplace/bookandpay": {
                    JsonObject u = user(), c = coach(i("coachID", 0));
                    String token = s("token");
                    boolean free = "0".equals(token);
                    if (!free && !paidTokens.contains(token)) return "";
                    Instant start = time(s("date"));
                    int duration = i("duration", 30);
                    if (list(u, "BlockedCoaches").contains(new JsonPrimitive(num(c, "ID", 0))) || !fits(c, start, duration, 0)) return "";
                    JsonObject svc = service(c, i("providedServiceID", 0));
                    JsonObject m = obj("ID", nextId++, "CoachUserID", c.get("ID"), "ApplicantUserID", u.get("ID"), "StartDate", start.toString(), "Duration", duration,
                            "statusID", 4, "ServiceID", i("providedServiceID", 0), "ServiceName", svc != null ? str(svc, "Name") : "Meeting", "Paid", !free);
                    meetings.put(num(m, "ID", 0), m);
                    return num(m, "ID", 0);
                }
                case "marketplace/paymentpreapprovedjson": {
                    JsonObject m = meetings.get(i("id", 0));
                    return obj("paymentResults", m != null && flag(m, "Paid"), "meetingID", i("id", 0));
                }
                case "marketplace/confirmmeetingjson": {
                    JsonObject m = meeting(i("meetingID", 0));
                    m.addProperty("statusID", 8);
                    return obj("result", true);
                }
                case "marketplace/declinemeetingjson": {
                    JsonObject m = meeting(i("meetingID", 0));
                    m.addProperty("statusID", user() == users.get(num(m, "CoachUserID", 0)) ? 1 : 2);
                    return true;
                }
                case "calendar/savereasonforcancellation":
                    meeting(i("meetingID", 0)).addProperty("CancelReason", s("reason"));
                    return true;
                case "calendar/getmeeting": {
                    JsonObject m = meeting(i("meetingID", 0));
                    return obj("Meeting", meetingJson(m), "Coach", coachData(users.get(num(m, "CoachUserID", 0)), false));
                }
                case "calendar/suggestnewtimejson": {
                    JsonObject m = meeting(i("meetingID", 0));
                    Instant t = time(s("newDate"));
                    if (t.isBefore(Instant.now())) return "The new time has already passed.";
                    m.addProperty("StartDate", t.toString());
                    m.addProperty("statusID", user() == users.get(num(m, "CoachUserID", 0)) ? 6 : 5);
                    return "";
                }

                // ---- payments: answered unpaid unless a test marked the user or token paid ----
                case "marketplace/payforproduct": {
                    JsonObject u = userOrNew();
                    if (s("emailAddress") != null && str(u, "Email") == null) u.addProperty("Email", s("emailAddress"));
                    if (!paidTokens.contains(s("token"))) return -1;
                    u.addProperty("Paid", true);
                    u.addProperty("PlanID", i("gtProductID", 0));
                    return 1;
                }
                case "marketplace/checkpaymentforproduct": case "predictor/checkforportfoliopayment": return paid();
                case "marketplace/verifycoupon": {
                    for (JsonElement e : seed.getAsJsonArray("Coupons"))
                        if (str(e.getAsJsonObject(), "CouponID").equalsIgnoreCase(String.valueOf(s("couponID")))) return e;
                    return obj("CouponID", s("couponID"), "DiscountPercentage", 0);
                }
                case "marketplace/getavaliableplans": {
                    JsonObject r = obj("availablePlans", seed.get("Plans"));
                    if (paid() && me.has("PlanID"))
                        for (JsonElement e : seed.getAsJsonArray("Plans")) if (num(e.getAsJsonObject(), "ID", 0) == num(me, "PlanID", 0)) r.add("currentUserSubscription", e);
                    return r;
                }
                case "marketplace/cancelusersubscriptions":
                    user().remove("PlanID");
                    return true;

                // ---- meetings: sessions, chat, feedback, summary ----
                case "sessions/getsessioninfo": {
                    JsonObject u = user();
                    int id = i("meetingID", i("chatID", 0));
                    return obj("SessionID", "stub-session-" + id, "Token", "stub-token-" + u.get("ID"), "CommunicationMethod", 3, "isInitiator", flag(u, "IsCoach"));
                }
                case "sessions/istimeextensionpossible": return false;
                case "files/getviewedfile": return "";
                case "sessions/getmessagesformeeting": case "sessions/getnewmessagesformeeting": {
                    // A meeting's chat: the messages saved with its MeetingID (the hub's sendChatMessage saves them).
                    JsonObject m = meeting(i("meetingID", 0)), u = user();
                    JsonArray a = new JsonArray();
                    for (JsonObject c : messages)
                        if (num(c, "MeetingID", 0) == num(m, "ID", 0) && num(c, "ID", 0) > i("maxMessageID", -1))
                            a.add(obj("ID", c.get("ID"), "MeetingID", m.get("ID"), "InitiatingUser", c.get("From"), "Content", c.get("Content"), "Date", c.get("CreationDate"),
                                    "MessageType", 0, "IsCurrentUser", num(c, "From", 0) == num(u, "ID", 0)));
                    JsonObject other = users.get(num(m, num(u, "ID", 0) == num(m, "CoachUserID", 0) ? "ApplicantUserID" : "CoachUserID", 0));
                    return key.contains("getnew") ? a : obj("Chats", a, "OtherUserImage", other == null ? "" : str(other, "Image"));
                }
                case "sessions/getmeetingsummary": {
                    JsonObject m = meeting(i("meetingID", 0));
                    return m.has("Summary") ? m.get("Summary") : obj("meetingID", m.get("ID"), "mainTopics", "", "toolsGiven", "", "furtherHelp", "");
                }
                case "sessions/savesessionsummaryform": {
                    JsonObject m = meeting(i("meetingID", 0));
                    m.add("Summary", obj("meetingID", m.get("ID"), "mainTopics", s("mainTopics"), "toolsGiven", s("toolsGiven"), "furtherHelp", s("furtherHelp")));
                    if (num(m, "statusID", 0) < 21) m.addProperty("statusID", 21);
                    return true;
                }
                case "sessions/getmeetingfeedbackdata": {
                    JsonObject m = meeting(i("meetingID", 0));
                    return m.has("Feedback") ? m.get("Feedback") : obj("ID", 0, "ratingCare", 0, "ratingUseOfTime", 0, "ratingProductiveAdvice", 0, "ratingPrepared", 0,
                            "ratingValueForMoney", 0, "ratingRecommend", 0, "ratingAV", 0, "textualFeedback", "");
                }
                case "sessions/saveratingform": {
                    JsonObject m = meeting(i("meetingID", 0));
                    m.add("Feedback", obj("ID", nextId++, "ratingCare", i("CareRating", 0), "ratingUseOfTime", i("UseOfTimeRating", 0), "ratingProductiveAdvice", i("HelpfulAdviceRating", 0),
                            "ratingPrepared", i("PreparedRating", 0), "ratingValueForMoney", i("ValueForMoneyRating", 0), "ratingRecommend", i("RecommendRating", 0),
                            "ratingAV", i("AVRating", 0), "textualFeedback", p.getOrDefault("Feedback", "")));
                    return true;
                }

                // ---- messages ----
                case "messages/getmessagesjson": return messagesFor(user(), i("startPoint", 0), i("userID", 0));
                case "messages/savemessage": {
                    JsonObject u = user(), to = users.get(i("toUserID", 0));
                    if (to == null || s("content") == null || s("content").trim().isEmpty()) return false;
                    messages.add(obj("ID", nextId++, "From", u.get("ID"), "To", to.get("ID"), "ParentID", i("parentID", 0) > 0 ? i("parentID", 0) : null,
                            "Content", s("content"), "CreationDate", Instant.now().toString(), "IsNew", true));
                    return true;
                }

                // ---- predictor ----
                case "predictor/getuserdata": {
                    String k = p.containsKey("fieldID") ? "P" + s("fieldID") : null;
                    JsonObject d = me != null && k != null && me.has("Predictors") && me.getAsJsonObject("Predictors").has(k) ? me.getAsJsonObject("Predictors").getAsJsonObject(k).deepCopy() : null;
                    if (d == null) d = obj("ID", 0, "FieldID", i("fieldID", 0));
                    if (i("fieldID", 0) == 3 && !d.has("ClassRankOptions")) {  // a new Law model: its empty lists and the start data's options
                        for (String l : new String[]{"PredictorLawHonorSelections", "PredictorLawOtherAcademicExperienceSelections", "PredictorLawPositionsInJournalSelections",
                                "PredictorLawProfessionalExperienceSelections", "PredictorLawPublicationSelections", "PredictorLawRecommendersSelections",
                                "PredictorLawResearchTeachingAssistantSelections", "PredictorLawUnrelatedAwards", "PredictorLawVolunteerSelections", "PredictorLawClerkshipInternshipSelections"})
                            if (!d.has(l)) d.add(l, new JsonArray());
                        d.add("ClassRankOptions", seed.getAsJsonObject("StartData").get("ClassRankOptions"));
                        JsonArray ps = new JsonArray();
                        for (JsonElement e : seed.getAsJsonObject("StartData").getAsJsonArray("PredictorLawPersonalStatementOptions")) ps.add(obj("IsSelected", false, "PredictorLawPersonalStatement", e));
                        d.add("PredictorLawPersonalStatementSelection", ps);
                    }
                    if (p.containsKey("schoolID")) {  // the data for that school: its name and, for law, its requirements
                        JsonObject sc = school(i("schoolID", 0));
                        d.add("TargetSchoolID", sc.get("ID"));
                        d.add("TargetSchoolName", sc.get("Name"));
                        JsonObject req = sc.has("LawRequirements") ? sc.getAsJsonObject("LawRequirements") : obj("minRecommenders", 0, "maxRecommenders", 100, "minTOEFL", 0, "isProfessorRequired", false);
                        if (i("fieldID", 0) == 3) for (String r : req.keySet()) d.add(r, req.get(r));
                    }
                    return d;
                }
                case "predictor/savewizarddata": {
                    JsonObject u = userOrNew();
                    JsonElement d = parse(s("data"));
                    JsonObject data = d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
                    Integer field = p.containsKey("fieldID") ? i("fieldID", 0) : null, fos = p.containsKey("fieldOfStudyID") ? i("fieldOfStudyID", 0) : null;
                    if (field == null && fos != null) field = fieldOfStudyField(fos);
                    String k = field != null && field > 0 ? "P" + field : "F" + fos;
                    if (!u.has("Predictors")) u.add("Predictors", new JsonObject());
                    JsonObject old = u.getAsJsonObject("Predictors").getAsJsonObject(k);
                    data.addProperty("ID", old != null ? num(old, "ID", 0) : nextId++);
                    if (field != null) data.addProperty("FieldID", field);
                    if (fos != null) data.addProperty("FieldOfStudyID", fos);
                    if (p.containsKey("targetSchoolID")) data.addProperty("TargetSchoolID", i("targetSchoolID", 0));
                    if (str(data, "EmailAddress") != null && str(u, "Email") == null && byEmail(str(data, "EmailAddress")) == null) u.addProperty("Email", str(data, "EmailAddress"));
                    u.getAsJsonObject("Predictors").add(k, data);
                    if (field != null && field > 0 || !u.has("LastPredictor")) u.addProperty("LastPredictor", k);
                    return true;
                }
                case "predictor/getpredictorresults": return predictorResults();
                case "predictor/getpredictionvalue": {
                    JsonObject pr = me == null || !me.has("Predictors") ? null : me.getAsJsonObject("Predictors").getAsJsonObject("P" + i("fieldID", 0));
                    if (pr == null) pr = lastPredictor(me);
                    JsonObject sc = school(i("targetSchoolID", 0)), res = schoolResult(sc, i("fieldID", 0), pr, true);
                    JsonArray sugg = new JsonArray();
                    sugg.add(obj("Key", "Improvement", "Value", str(res, "impovementText")));
                    return obj("schoolData", obj("SchoolResults", arr(List.of(res)), "ImprovementSuggestions", sugg), "textImprovement", str(res, "impovementText"),
                            "UserPaid", paid(), "predictorID", pr == null ? 0 : num(pr, "ID", 0),
                            "WasInterestedInSchool", me != null && list(me, "Interested").contains(new JsonPrimitive(num(sc, "ID", 0))), "affiliatesData", affiliates(fieldName(i("fieldID", 0))));
                }
                case "predictor/getpredictionforexistingdata": {
                    List<JsonObject> all = new ArrayList<>();
                    JsonObject pr = me == null ? null : lastPredictor(me);
                    if (pr != null) for (JsonObject sc : schools(num(pr, "FieldID", 0))) all.add(schoolResult(sc, num(pr, "FieldID", 0), pr, true));
                    all.sort((x, y) -> Double.compare(dbl(y, "PredictionResult", 0), dbl(x, "PredictionResult", 0)));
                    int at = Math.max(0, Math.min(i("startIndex", 0), all.size() - 1));
                    JsonArray one = new JsonArray();
                    if (!all.isEmpty()) one.add(all.get(at));
                    return obj("textImprovement", all.isEmpty() ? "" : str(all.get(at), "impovementText"), "schoolData", obj("SchoolResults", one, "ImprovementSuggestions", new JsonArray()),
                            "enablePreviousButton", at < all.size() - 1, "totalResults", all.size());
                }
                case "predictor/getaffiliatesforfield": case "predictor/getimprovementsuggestions": return new JsonArray();
                case "predictor/gettcpastatus": return false;

                // ---- schools, coaches, search ----
                case "schools/saveitersteduserinfo": {
                    JsonObject u = me;
                    if (u == null) {
                        if (s("emailAddress") == null || !s("emailAddress").contains("@")) return false;
                        u = byEmail(s("emailAddress")) != null && !flag(byEmail(s("emailAddress")), "Registered") ? byEmail(s("emailAddress")) : userOrNew();
                        if (u != me) signIn(u);
                    }
                    if (str(u, "Email") == null && s("emailAddress") != null) u.addProperty("Email", s("emailAddress"));
                    if (!list(u, "Interested").contains(new JsonPrimitive(i("schoolID", 0)))) list(u, "Interested").add(i("schoolID", 0));
                    return true;
                }
                case "schools/getcoachesforschool": case "schools/getcoachesforschoolpage": {
                    int schoolID = key.endsWith("page") ? i("schoolPageDataID", 0) / 10 : i("SchoolID", 0);
                    List<JsonObject> found = new ArrayList<>();
                    for (JsonObject c : coaches()) if (list(users.get(num(c, "ID", 0)), "Schools").contains(new JsonPrimitive(schoolID))) found.add(c);
                    JsonArray page = page(found, i("startIndex", 0), i("count", 8));
                    return obj("TotalCount", found.size(), "Count", page.size(), "Coaches", page);
                }
                case "search/getcoachesbyquestionnaire":
                    return obj("searchID", s("searchID") == null || s("searchID").isEmpty() ? "search-1" : s("searchID"), "results", page(coaches(), i("startIndex", 0), i("numberOfCoaches", 10)));
                case "search/jsongetcoachesforportfolio": return obj("Coaches", page(coaches(), 0, 10));

                // ---- newsfeed, offers, affiliates, feedback ----
                case "newsfeed/getnewsfeedforuser": {
                    JsonArray ms = new JsonArray();
                    if (me != null) for (JsonObject m : myMeetings()) ms.add(meetingJson(m));
                    return obj("Meetings", ms, "Tweets", seed.get("Tweets"), "RalriRoTweets", seed.get("RalriRoTweets"));
                }
                case "offers/getoffers": return seed.get("Offers");
                case "offers/offerclicked":
                    for (JsonElement e : seed.getAsJsonArray("Offers")) if (num(e.getAsJsonObject(), "Id", 0) == i("id", 0)) return str(e.getAsJsonObject(), "Url");
                    return "";
                case "affiliates/affiliatelinkclicked": return "gt" + Integer.toHexString(UUID.randomUUID().hashCode());
                case "feedback/getquestionsforproduct": return seed.get("FeedbackQuestions");
                case "questionorfeedback/saveitem":
                    if (s("content") == null || s("content").trim().isEmpty()) return false;
                    seed.getAsJsonArray("ContactItems").add(obj("content", s("content"), "emailAddress", s("emailAddress"), "userID", me == null ? 0 : num(me, "ID", 0)));
                    return true;

                // ---- test-only paths ----
                case "test/markpaid": {
                    if (s("token") != null) paidTokens.add(s("token"));
                    JsonObject u = s("email") != null ? byEmail(s("email")) : me;
                    if (u != null) u.addProperty("Paid", true);
                    return u != null || s("token") != null;
                }
                case "test/resettoken": {
                    JsonObject u = byEmail(s("email"));
                    if (u == null) return "";
                    // Word characters only: the app reads the token as the reset link's last path segment.
                    String t = UUID.randomUUID().toString().replace("-", "");
                    resetTokens.put(t, num(u, "ID", 0));
                    return t;
                }
                case "test/failnext":  // the next request to that path (e.g. account/resetpassword) fails
                    failNext.add(s("path").toLowerCase());
                    return true;
                case "test/reset":
                    try { load(); } catch (Exception e) { throw new Fail(500, e.toString()); }
                    Hub.reset();
                    return true;
            }
            return null;
        }

        // ---- labels and lookups ----

        /** GUILabels as the app reads them: Key and a Value holding each language's text. */
        JsonArray labels() {
            JsonArray a = new JsonArray();
            String[] langs = {"English", "French", "Portuguese", "Spanish"};
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("Labels").entrySet()) {
                JsonObject v = obj("LabelName", e.getKey(), "Used", true);
                JsonArray texts = e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : arr(List.of(e.getValue().getAsString()));
                for (int k = 0; k < texts.size() && k < langs.length; k++) v.add(langs[k], texts.get(k));
                a.add(obj("Key", e.getKey(), "Value", v));
            }
            return a;
        }

        JsonArray lookup() {
            String cat = String.valueOf(s("categoryName")).toLowerCase(), term = p.getOrDefault("term", "").toLowerCase().trim();
            List<JsonObject> items = new ArrayList<>();
            if (cat.contains("school")) for (JsonObject sc : schools(0)) items.add(obj("Value", sc.get("ID"), "Label", sc.get("Name")));
            else if (cat.contains("field")) for (JsonElement e : seed.getAsJsonArray("FieldsOfStudy")) items.add(obj("Value", e.getAsJsonObject().get("ID"), "Label", e.getAsJsonObject().get("Name")));
            else
                for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("Lookups").entrySet())
                    if (cat.contains(e.getKey())) {
                        int n = 1;
                        for (JsonElement name : e.getValue().getAsJsonArray()) items.add(obj("Value", n++, "Label", name));
                    }
            JsonArray a = new JsonArray();
            for (JsonObject o : items) if (str(o, "Label").toLowerCase().contains(term)) a.add(o);
            return a;
        }

        // ---- coaches and services ----

        List<JsonObject> coaches() {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : users.values()) if (flag(u, "IsCoach") && !flag(u, "IsPrivate") && u.has("FixedServices")) l.add(coachData(u, false));
            return l;
        }

        JsonArray page(List<JsonObject> items, int start, int count) {
            JsonArray a = new JsonArray();
            for (int k = Math.max(0, start); k < items.size() && k < start + count; k++) a.add(items.get(k));
            return a;
        }

        /** A coach as UserDataModel reads it; the coach's own view also gets inactive fixed services. */
        JsonObject coachData(JsonObject c, boolean full) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"ID", "Name", "Image", "CurrentPosition", "Summary", "BestTip", "HomeCountries", "Languages", "Jobs", "Reviews", "Rating",
                    "ReviewRating", "ReviewsCount", "Description", "MatchDescription", "ProfileFeedbackAllowed", "IsPrivate", "Role", "Rank"})
                if (c.has(k)) o.add(k, c.get(k));
            o.addProperty("TimeZoneOffset", dbl(c, "TimezoneOffset", 0));
            o.add("Education", list(c, "Education"));
            o.addProperty("BookAheadInDays", num(c, "BookAheadInDays", 14));
            o.add("FixedServices", fixedServices(c, !(full && c == me)));
            o.add("CustomServices", list(c, "CustomServices"));
            JsonObject cheapest = null;
            for (JsonElement e : o.getAsJsonArray("FixedServices")) {
                JsonObject s = e.getAsJsonObject();
                if (flag(s, "IsActive") && (cheapest == null || dbl(s, "Price", 0) < dbl(cheapest, "Price", 0))) cheapest = s;
            }
            if (cheapest != null)
                o.add("CheapestPrice", obj("ServiceID", cheapest.get("ID"), "ServiceName", cheapest.get("Name"), "ServiceType", 2, "Minutes", cheapest.get("Time"), "Price", cheapest.get("Price")));
            return o;
        }

        /** The platform's fixed services with the coach's prices and choices. */
        JsonArray fixedServices(JsonObject c, boolean activeOnly) {
            JsonArray a = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("FixedServiceCatalog")) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                for (JsonElement own : list(c, "FixedServices"))
                    if (num(own.getAsJsonObject(), "GTServiceID", -1) == num(s, "GTServiceID", 0))
                        for (Map.Entry<String, JsonElement> en : own.getAsJsonObject().entrySet()) s.add(en.getKey(), en.getValue());
                s.addProperty("ID", num(s, "GTServiceID", 0));
                if (!s.has("Time")) s.addProperty("Time", minutes(num(s, "DurationValue", 0)));
                if (!activeOnly || flag(s, "IsActive")) a.add(s);
            }
            return a;
        }

        /** Saved services: ids kept (new custom ones get one), minutes from the duration, the rest as sent. */
        JsonArray services(JsonArray in, boolean custom) {
            JsonArray out = new JsonArray();
            for (JsonElement e : in) {
                if (!e.isJsonObject()) continue;
                JsonObject s = e.getAsJsonObject().deepCopy();
                s.remove("DurationModel");
                if (custom && num(s, "ID", 0) <= 0) s.addProperty("ID", nextId++);
                if (custom) s.addProperty("isCustomService", true);
                s.addProperty("Time", minutes(num(s, "DurationValue", 0)) > 0 ? minutes(num(s, "DurationValue", 0)) : num(s, "Time", 30));
                out.add(s);
            }
            return out;
        }

        int minutes(int durationValue) {
            for (JsonElement e : seed.getAsJsonObject("StartData").getAsJsonArray("DurationValues"))
                if (num(e.getAsJsonObject(), "Value", -1) == durationValue) return num(e.getAsJsonObject(), "Minutes", 0);
            return 0;
        }

        JsonObject service(JsonObject c, int id) {
            for (JsonElement e : fixedServices(c, false)) if (num(e.getAsJsonObject(), "ID", -1) == id) return e.getAsJsonObject();
            for (JsonElement e : list(c, "CustomServices")) if (num(e.getAsJsonObject(), "ID", -1) == id) return e.getAsJsonObject();
            return null;
        }

        int serviceMinutes(JsonObject c, int serviceID) {
            JsonObject s = service(c, serviceID);
            if (s != null && num(s, "Time", 0) > 0) return num(s, "Time", 0);
            JsonObject cheapest = coachData(c, false).getAsJsonObject("CheapestPrice");
            return cheapest != null ? num(cheapest, "Minutes", 30) : 30;
        }

        // ---- availability: Day 0 = Sunday, Hour 0-23, in the coach's time zone ----

        /** The coach's free hours between two times as ranges, one per run of hours within a day. */
        List<Instant[]> freeRanges(JsonObject c, Instant from, Instant to) {
            List<Instant[]> res = new ArrayList<>();
            ZoneOffset zone = ZoneOffset.ofTotalSeconds((int) Math.round(dbl(c, "TimezoneOffset", 0) * 3600));
            Instant limit = Instant.now().plus(num(c, "BookAheadInDays", 14), ChronoUnit.DAYS), now = Instant.now();
            for (LocalDate d = from.atOffset(zone).toLocalDate(); !d.isAfter(to.atOffset(zone).toLocalDate()); d = d.plusDays(1)) {
                boolean[] free = new boolean[25];
                for (JsonElement e : list(c, "Availability"))
                    if (num(e.getAsJsonObject(), "Day", -1) == d.getDayOfWeek().getValue() % 7) free[num(e.getAsJsonObject(), "Hour", 24)] = true;
                for (int h = 0; h < 24; h++) {
                    if (!free[h] || (h > 0 && free[h - 1])) continue;
                    int end = h;
                    while (free[end]) end++;
                    Instant st = d.atTime(h, 0).toInstant(zone), en = end == 24 ? d.plusDays(1).atStartOfDay().toInstant(zone) : d.atTime(end, 0).toInstant(zone);
                    if (en.isAfter(now) && st.isBefore(limit)) res.add(new Instant[]{st, en});
                }
            }
            return res;
        }

        boolean fits(JsonObject c, Instant start, int minutes, int exceptMeeting) {
            Instant end = start.plus(minutes, ChronoUnit.MINUTES);
            if (start.isBefore(Instant.now())) return false;
            boolean inside = false;
            for (Instant[] r : freeRanges(c, start.minus(1, ChronoUnit.DAYS), end.plus(1, ChronoUnit.DAYS)))
                if (!start.isBefore(r[0]) && !end.isAfter(r[1])) inside = true;
            if (!inside) return false;
            for (JsonObject m : meetings.values()) {
                if (num(m, "CoachUserID", 0) != num(c, "ID", 0) || num(m, "statusID", 0) <= 2 || num(m, "ID", 0) == exceptMeeting) continue;
                Instant ms = time(str(m, "StartDate")), me2 = ms.plus(num(m, "Duration", 30), ChronoUnit.MINUTES);
                if (start.isBefore(me2) && ms.isBefore(end)) return false;
            }
            return true;
        }

        /** The wanted time if it fits, else the nearest start on a quarter hour that does (null if none within the booking window). */
        Instant closestFree(JsonObject c, Instant want, int minutes, int meetingID) {
            if (fits(c, want, minutes, meetingID)) return want;
            Instant base = want.truncatedTo(ChronoUnit.HOURS);
            for (int k = 1; k < 4 * 24 * 60; k++) {
                Instant later = base.plus(15L * k, ChronoUnit.MINUTES), earlier = base.minus(15L * k, ChronoUnit.MINUTES);
                if (fits(c, earlier, minutes, meetingID)) return earlier;
                if (fits(c, later, minutes, meetingID)) return later;
            }
            return null;
        }

        // ---- meetings ----

        List<JsonObject> myMeetings() {
            List<JsonObject> l = new ArrayList<>();
            int id = me == null ? -1 : num(me, "ID", 0);
            for (JsonObject m : meetings.values()) if (num(m, "CoachUserID", 0) == id || num(m, "ApplicantUserID", 0) == id) l.add(m);
            return l;
        }

        /** A meeting as the Meeting model reads it, seen by the request's user (Name and Image are the other side's). */
        JsonObject meetingJson(JsonObject m) {
            boolean iAmCoach = me != null && num(me, "ID", 0) == num(m, "CoachUserID", 0);
            JsonObject other = users.get(num(m, iAmCoach ? "ApplicantUserID" : "CoachUserID", 0));
            String name = other == null ? "" : str(other, "Name");
            Instant st = time(str(m, "StartDate"));
            if (num(m, "statusID", 0) >= 8 && num(m, "statusID", 0) <= 10 && Instant.now().isAfter(st.plus(num(m, "Duration", 30), ChronoUnit.MINUTES)))
                m.addProperty("statusID", 11);  // a confirmed meeting whose time is over has ended
            return obj("ID", m.get("ID"), "Name", name, "Image", other == null ? "" : other.get("Image"), "status", stageText(num(m, "statusID", 0)), "statusID", m.get("statusID"),
                    "ServiceID", m.get("ServiceID"), "ServiceName", m.get("ServiceName"), "ApplicantUserID", m.get("ApplicantUserID"), "CoachUserID", m.get("CoachUserID"),
                    "UserName", name, "UserFirstName", name.split(" ")[0], "StartDate", st.toString(), "EndDate", st.plus(num(m, "Duration", 30), ChronoUnit.MINUTES).toString(),
                    "IsSequential", false, "TimeFullyUsed", num(m, "ActualSessionTime", 0) >= num(m, "Duration", 30) * 60, "Duration", m.get("Duration"));
        }

        // ---- messages ----

        JsonObject messagesFor(JsonObject u, int start, int otherID) {
            int id = num(u, "ID", 0);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : messages) {
                int from = num(m, "From", 0), to = num(m, "To", 0);
                if ((from == id || to == id) && (otherID <= 0 || from == otherID || to == otherID)) mine.add(m);
            }
            mine.sort((x, y) -> str(y, "CreationDate").compareTo(str(x, "CreationDate")));
            if (otherID <= 0) {
                Set<Integer> seen = new HashSet<>();
                mine.removeIf(m -> !seen.add(num(m, "From", 0) == id ? num(m, "To", 0) : num(m, "From", 0)));
            }
            JsonArray out = new JsonArray(), images = new JsonArray();
            Set<Integer> imaged = new HashSet<>();
            for (int k = start; k < mine.size() && k < start + 20; k++) {
                JsonObject m = mine.get(k), from = users.get(num(m, "From", 0)), to = users.get(num(m, "To", 0));
                out.add(obj("ID", m.get("ID"), "ReceivingUserID", to.get("ID"), "ReceivingUserName", to.get("Name"), "ReplyToUserID", num(from, "ID", 0) == id ? to.get("ID") : from.get("ID"),
                        "InitiatingUserID", from.get("ID"), "InitiatingUserName", from.get("Name"), "InitiatingUserImage", from.get("Image"), "Image", from.get("Image"),
                        "ParentID", m.get("ParentID"), "CreationDate", m.get("CreationDate"), "Title", "Message from " + str(from, "Name"), "Content", m.get("Content"),
                        "MeetingID", m.get("MeetingID"), "IsNew", num(m, "To", 0) == id && flag(m, "IsNew"), "ChildMessages", new JsonArray()));
                for (JsonObject x : new JsonObject[]{from, to}) if (imaged.add(num(x, "ID", 0))) images.add(obj("ID", x.get("ID"), "Image", x.get("Image")));
                if (otherID > 0 && num(m, "To", 0) == id) m.addProperty("IsNew", false);
            }
            JsonObject other = users.get(otherID);
            return obj("UserID", otherID, "UserName", other == null ? "" : other.get("Name"), "Messages", out, "Images", images, "IsCompleteList", start + 20 >= mine.size());
        }

        // ---- schools and predictions ----

        List<JsonObject> schools(int field) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("Schools"))
                if (field == 0 || list(e.getAsJsonObject(), "Fields").contains(new JsonPrimitive(field))) l.add(e.getAsJsonObject());
            return l;
        }

        JsonObject school(int id) {
            for (JsonObject s : schools(0)) if (num(s, "ID", 0) == id) return s;
            throw new Fail(404, "No school " + id);
        }

        String fieldName(int field) {
            for (JsonElement e : seed.getAsJsonArray("PredictorFields")) if (num(e.getAsJsonObject(), "Value", -1) == field) return str(e.getAsJsonObject(), "Label");
            return "";
        }

        int fieldOfStudyField(int fos) {
            for (JsonElement e : seed.getAsJsonArray("FieldsOfStudy")) if (num(e.getAsJsonObject(), "ID", -1) == fos) return num(e.getAsJsonObject(), "PredictorFieldID", 0);
            return 0;
        }

        JsonObject lastPredictor(JsonObject u) {
            return u == null || !u.has("LastPredictor") ? null : u.getAsJsonObject("Predictors").getAsJsonObject(str(u, "LastPredictor"));
        }

        /** The applicant's strength, 0..1, from the saved GPA and exam scores. */
        double strength(JsonObject pr) {
            List<Double> parts = new ArrayList<>();
            if (pr != null) {
                double gpa = dbl(pr, "GPA", dbl(pr, "GPAScore", -1)), max = dbl(pr, "GPAMax", 4);
                if (gpa >= 0 && max > 0) parts.add(Math.min(1, gpa / max));
                if (dbl(pr, "GMATScore", 0) > 0) parts.add(Math.min(1, (dbl(pr, "GMATScore", 0) - 200) / 600));
                if (dbl(pr, "GREScore", 0) > 0) parts.add(Math.min(1, (dbl(pr, "GREScore", 0) - 260) / 80));
                if (dbl(pr, "LSATScore", 0) > 0) parts.add(Math.min(1, (dbl(pr, "LSATScore", 0) - 120) / 60));
                if (dbl(pr, "TOEFLScore", 0) > 0) parts.add(Math.min(1, dbl(pr, "TOEFLScore", 0) / 120));
            }
            double sum = 0;
            for (double d : parts) sum += d;
            return parts.isEmpty() ? 0.6 : sum / parts.size();
        }

        /** One school's result: chance from strength and the school's difficulty; hidden (SchoolID 0) when locked. */
        JsonObject schoolResult(JsonObject sc, int field, JsonObject pr, boolean visible) {
            double chance = Math.max(3, Math.min(97, Math.round(100 * (0.5 + 1.6 * (strength(pr) - dbl(sc, "Difficulty", 0.5))))));
            int cat = chance < 30 ? 0 : chance < 70 ? 1 : 2;
            String tip = chance >= 70 ? "Your profile is strong for " + str(sc, "ShortName") + "; a coach can help you polish your essays."
                    : "Raising your exam score or GPA would improve your chances at " + str(sc, "ShortName") + ".";
            int sid = num(sc, "ID", 0);
            JsonObject program = obj("ProgramID", sid * 10 + field, "SchoolPagesDataID", sid * 10 + field, "Name", str(sc, "ShortName") + " " + fieldName(field) + " program", "Tuition", sc.get("Tuition"),
                    "AcceptanceRate", sc.get("AcceptanceRate"), "Description", fieldName(field) + " program at " + str(sc, "Name"), "ApplyNowUrl", sc.get("Url"), "BannerImage", "school" + sid + ".png");
            JsonObject r = obj("SchoolID", visible ? sid : 0, "PredictionDate", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(), "SchoolName", visible ? sc.get("Name") : null,
                    "FieldID", field, "FieldName", fieldName(field), "CityName", sc.get("City"), "StateName", sc.get("State"), "SchoolRank", sc.get("Rank"),
                    "PredictionResult", chance, "impovementText", tip, "Tuition", sc.get("Tuition"), "AcceptanceRate", sc.get("AcceptanceRate"),
                    "SchoolShortName", visible ? sc.get("ShortName") : null, "Summary", sc.get("Summary"), "Program", visible ? program : null, "PredictorResultCategory", cat);
            if (!visible) r.addProperty("impovementText", "Unlock your results to see this school.");
            return r;
        }

        /** The latest saved questionnaire's results, grouped Reach, Match, Safety; unpaid users see the target school and two more. */
        JsonObject predictorResults() {
            JsonObject pr = lastPredictor(me);
            int field = pr == null ? 0 : num(pr, "FieldID", 0);
            if (pr == null || field == 0) return obj("PredictorID", pr == null ? 0 : num(pr, "ID", 0), "FieldID", field, "Results", new JsonArray(), "UserPaid", paid(),
                    "FieldOfStudyID", pr == null ? null : pr.get("FieldOfStudyID"), "questionIndex", pr == null ? -1 : num(pr, "CurrentQuestionIndex", -1), "Affiliates", new JsonArray());
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject sc : schools(field)) all.add(schoolResult(sc, field, pr, true));
            all.sort((x, y) -> Double.compare(dbl(y, "PredictionResult", 0), dbl(x, "PredictionResult", 0)));
            JsonArray groups = new JsonArray();
            for (int k = 0; k < 3; k++) groups.add(new JsonArray());
            int shown = 0;
            for (JsonObject r : all) {
                boolean visible = paid() || num(r, "SchoolID", 0) == num(pr, "TargetSchoolID", -1) || shown < 2;
                if (visible && !paid() && num(r, "SchoolID", 0) != num(pr, "TargetSchoolID", -1)) shown++;
                JsonObject out = visible ? r : schoolResult(school(num(r, "SchoolID", 0)), field, pr, false);
                groups.get(num(out, "PredictorResultCategory", 1)).getAsJsonArray().add(out);
            }
            return obj("Results", groups, "PredictorID", pr.get("ID"), "FieldID", field, "Affiliates", new JsonArray(), "FieldOfStudyID", pr.get("FieldOfStudyID"),
                    "questionIndex", num(pr, "CurrentQuestionIndex", -1), "UserPaid", paid());
        }
    }

    static String stageText(int stage) {
        switch (stage) {
            case 1: return "Declined by the coach";
            case 2: return "Canceled";
            case 4: return "Waiting for the coach to confirm";
            case 5: return "New time suggested by the applicant";
            case 6: return "New time suggested by the coach - please confirm or reschedule";
            case 8: return "Confirmed";
            case 9: case 10: return "In progress";
            case 18: return "Session ended";
            case 21: return "Completed";
            default: return stage >= 11 ? "Ended" : "Pending";
        }
    }
}
