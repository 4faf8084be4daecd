package com.ralriro.ralriro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: `mvn test -Dtest=Start` runs the Application and the launcher
 * activity, lets the splash route, prints the activity and page reached and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        Activity reached = app.follow(30000);
        // The condition never holds: always idles the full 3 s so the splash has routed and the
        // page is drawn before the screenshot.
        App.idle(() -> false, 3000);
        // Stays empty when the reached activity is not a FragmentActivity.
        String page = "";
        if (reached instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) reached).getSupportFragmentManager().getFragments()) {
                page += " " + f.getClass().getSimpleName();
            }
        }
        // When follow gives null, the current activity's name is printed instead.
        System.out.println("Reached: " + (reached == null ? app.current.getClass().getName() : reached.getClass().getName()) + ", page:" + page);
        app.screenshot("target/start.png");
        System.out.println("Screen saved: target/start.png");
    }
}
