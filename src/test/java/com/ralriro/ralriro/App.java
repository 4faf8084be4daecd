package com.ralriro.ralriro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Utils.Globals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric as Android would: the launcher activity, then each activity it starts. */
public class App {
    /**
     * The splash starts this action for the account picker. follow and next answer it as cancelled
     * and never start it.
     */
    public static final String PICK_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    /**
     * The activity last started by start. follow and next watch it for the next intent it starts.
     */
    public Activity current;

    /** Lets the main looper (and its clock) run until the condition holds or the time is up. */
    public static boolean idle(BooleanSupplier until, long millis) {
        // The wait is bounded by real time, but each pass moves the looper clock 50 ms. With 10 ms
        // of sleep per pass, 20000 ms allows at most 2000 passes, which is up to 100 s of looper
        // time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A condition that already holds returns after one 50 ms step.
            if (until.getAsBoolean()) return true;
            // An interrupt ends the wait as failed, without a last check.
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        // A last check, so a condition met during the final step still counts.
        return until.getAsBoolean();
    }

    /** Signs in as a returning user would have: the app's own sign-in call, then its user load. */
    public static void signIn(String email, String password) {
        // An array so that the lambdas can set it. Success and failure both end the wait, so
        // signIn only checks that some answer came.
        boolean[] done = {false};
        // The user load runs once the login task completes, whatever its result.
        AccountWrapper.loginPostPartial(email, password, null).continueWith(task -> {
            Globals.LoadUserInfo(response -> done[0] = true, response -> done[0] = true);
            return null;
        });
        // 20 s of real time. The looper is stepped meanwhile, so the callbacks can run.
        if (!idle(() -> done[0], 20000)) throw new AssertionError("sign-in did not answer");
    }

    /** Starts the manifest's launcher activity with the given intent data (or none). */
    public Activity launch(Intent intent) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Finds the launcher in the manifest, so no class is named here. get(0) throws if no
        // launcher activity is declared.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // Only the component is set, and the action and data stay. This way a deep link reaches
        // the launcher activity.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        // The intent must name an Activity class on the test classpath. An intent with no
        // component throws here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so the returned
        // activity is already on screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller.get();
        return current;
    }

    /**
     * Waits for the current activity to start another one of the app's and starts it; the account
     * picker the splash asks for is answered as a person who cancels it would.
     */
    public Activity follow(long millis) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in next[0]
        // rather than asking again.
        idle(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, millis);
        if (next[0] == null) return null;
        // start cannot build an intent with no component, such as the picker. It is answered as
        // cancelled, and the wait starts over with the full time.
        if (PICK_ACCOUNT.equals(next[0].getAction()) || next[0].getComponent() == null) {
            shadowOf(current).receiveResult(next[0], Activity.RESULT_CANCELED, null);
            return follow(millis);
        }
        // Starting it makes it current, so the next follow waits on this activity.
        return start(next[0]);
    }

    /** Saves a PNG of the current activity's screen. */
    public void screenshot(String path) throws Exception {
        View root = current.getWindow().getDecorView();
        // At least 1 by 1 pixel, because createBitmap rejects a width or height of zero, as before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of a shown view and of every shown view inside it, one line each. */
    public static String text(View v) {
        // Views that are INVISIBLE or GONE are left out together with everything inside them.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        // A TextView ends the walk, so children of TextView subclasses are not read.
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        String s = "";
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s += text(((android.view.ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * The other user of a two-sided job, beside the app in the same run: signs in to the stand-in
     * with its own cookie, calls its paths and joins the hub; hub messages land in `received`.
     */
    public static class Peer {
        /**
         * Same host as the app's base_url, always over https.
         */
        final String base = "https://" + RuntimeEnvironment.getApplication().getString(R.string.base_url);
        String cookie;
        /**
         * The hub's thread fills this while the test thread reads it, which is why it is a
         * copy-on-write list.
         */
        public final java.util.List<com.google.gson.JsonObject> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        microsoft.aspnet.signalr.client.hubs.HubConnection hub;
        com.github.signalr4j.client.hubs.HubProxy proxy;

        public Peer(String email, String password) throws Exception {
            post("/Api/Account/LoginPostPartial", "emailAddress=" + email + "&password=" + password);
        }

        /** POSTs a form to the stand-in and returns the answer's text. */
        public String post(String path, String form) throws Exception {
            // A new connection per call. Only the cookie carries the sign-in from one call to the
            // next.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // There is no cookie before the first answer, so the login call goes without one.
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Keeps only the name=value part of the cookie, dropping its attributes. Any answer
            // that sets a cookie replaces the one held.
            if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
            // getInputStream throws on an error status, so a failed call ends the test with an
            // exception.
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }

        /** Connects to the hub and joins a meeting (video: as from the meeting page). */
        public void join(int meetingID, boolean video) throws Exception {
            // The hub is created and started once per Peer. Later joins reuse it.
            if (hub == null) {
                hub = new microsoft.aspnet.signalr.client.hubs.HubConnection(base + "/signalr/hubs/") {
                    @Override
                    public void onReceived(com.google.gson.JsonElement message) {
                        // Only server calls, the frames with an M field, are kept. Every frame
                        // still goes on to the library.
                        if (message.getAsJsonObject().has("M")) received.add(message.getAsJsonObject());
                        super.onReceived(message);
                    }
                };
                microsoft.aspnet.signalr.client.http.CookieCredentials credentials = new microsoft.aspnet.signalr.client.http.CookieCredentials();
                // Needs the cookie from a sign-in: a null cookie throws here. The value keeps any
                // = after the first one.
                credentials.addCookie(cookie.split("=", 2)[0], cookie.split("=", 2)[1]);
                hub.setCredentials(credentials);
                proxy = hub.createHubProxy("meetingHub");
                // Blocks for up to 20 s. On a timeout it throws, but hub is already set, so a
                // second join will not start it again.
                hub.start().get(20, java.util.concurrent.TimeUnit.SECONDS);
            }
            call("connectToMeeting", meetingID, video);
        }

        /** Invokes a hub method and waits for the server to take it. */
        public void call(String method, Object... args) throws Exception {
            // Waits for the server's answer to this invocation, not for the messages it sends
            // afterwards.
            proxy.invoke(method, args).get(20, java.util.concurrent.TimeUnit.SECONDS);
        }

        /** The first argument of the first hub message of that name whose `key` field has that value, or null. */
        public com.google.gson.JsonObject got(String method, String key, Object value) {
            for (com.google.gson.JsonObject m : received) {
                // Every kept message is read as having an A array whose first element is an
                // object. A message of another shape throws here.
                com.google.gson.JsonObject a = m.getAsJsonArray("A").get(0).getAsJsonObject();
                // Values compare as strings, so a value of 8 matches both 8 and "8" in the
                // message.
                if (method.equals(m.get("M").getAsString()) && a.has(key) && a.get(key).getAsString().equals(String.valueOf(value))) return a;
            }
            return null;
        }

        public void close() {
            // Does nothing if join was never called.
            if (hub != null) hub.stop();
        }
    }

    /** The first fragment of that class the activity holds (in its dialogs and pages too), or null. */
    public static <T> T fragment(android.support.v4.app.FragmentActivity a, Class<T> cls) {
        return find(a.getSupportFragmentManager(), cls);
    }

    static <T> T find(android.support.v4.app.FragmentManager m, Class<T> cls) {
        // Depth-first: an added fragment's children are searched before its later siblings.
        // Fragments that are not added are not searched into, and null entries are skipped.
        for (android.support.v4.app.Fragment f : m.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T t = f != null && f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** Waits for the current activity to start something and returns its intent unstarted (the account picker answered as cancelled). */
    public Intent next(long millis) {
        Intent[] next = new Intent[1];
        idle(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, millis);
        // Unlike follow, only the picker is answered. Other intents, including ones with no
        // component, are returned for the test to check.
        if (next[0] != null && PICK_ACCOUNT.equals(next[0].getAction())) {
            shadowOf(current).receiveResult(next[0], Activity.RESULT_CANCELED, null);
            return next(millis);
        }
        return next[0];
    }

    /** The first view inside v (itself included) whose text contains the given text, or null. */
    public static View withText(View v, String text) {
        // A substring match, so "10:00 AM" also finds "10:00 AM - 10:15 AM". Unlike text, hidden
        // views are searched too.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** As a new process would: what the app holds in memory is dropped and the Application starts again over its saved data. */
    public static void restart() throws Exception {
        // Reflection empties the private singleton, so it no longer holds the user from before the
        // restart.
        java.lang.reflect.Field user = com.ralriro.ralriro.Managers.CurrentUserManager.class.getDeclaredField("s_instance");
        user.setAccessible(true);
        user.set(null, null);
        // Cleared before onCreate, which calls Globals.Init again.
        Globals.appContext = null;
        com.ralriro.ralriro.Utils.GuiFunctions.currentLanguage = com.ralriro.ralriro.Models.GTEnumerators.Languages.English;
        // Runs the same onCreate as a real start, so the stored run counter goes up by one again.
        RuntimeEnvironment.getApplication().onCreate();
    }
}
