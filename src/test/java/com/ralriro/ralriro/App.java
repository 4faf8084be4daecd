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
    public static final String PICK_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    public Activity current;

    /** Lets the main looper (and its clock) run until the condition holds or the time is up. */
    public static boolean idle(BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (until.getAsBoolean()) return true;
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        return until.getAsBoolean();
    }

    /** Signs in as a returning user would have: the app's own sign-in call, then its user load. */
    public static void signIn(String email, String password) {
        boolean[] done = {false};
        AccountWrapper.loginPostPartial(email, password, null).continueWith(task -> {
            Globals.LoadUserInfo(response -> done[0] = true, response -> done[0] = true);
            return null;
        });
        if (!idle(() -> done[0], 20000)) throw new AssertionError("sign-in did not answer");
    }

    /** Starts the manifest's launcher activity with the given intent data (or none). */
    public Activity launch(Intent intent) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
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
        idle(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, millis);
        if (next[0] == null) return null;
        if (PICK_ACCOUNT.equals(next[0].getAction()) || next[0].getComponent() == null) {
            shadowOf(current).receiveResult(next[0], Activity.RESULT_CANCELED, null);
            return follow(millis);
        }
        return start(next[0]);
    }

    /** Saves a PNG of the current activity's screen. */
    public void screenshot(String path) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
