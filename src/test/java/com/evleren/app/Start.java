package com.evleren.app;

import android.app.Activity;

import java.io.File;

import com.evleren.app.Activity.activity_intro;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

/**
 * The app's start on its host, Robolectric: boots it with the backend stand-in (AppTest), starts the
 * launcher activity, runs the main looper
 * as the device would, follows the activities as they start and saves a screenshot of each screen under
 * target/screens. Run it with: mvn -q test-compile exec:java
 */
public class Start extends AppTest {

    public static void main(String[] args) {
        // The test runs through JUnit so that AppTest's runner and setup apply, as they would
        // under mvn test.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("screens saved under " + Host.SCREENS.getAbsolutePath());
        // Robolectric leaves a thread running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // This clears the previous run's screenshots so only this run's remain. listFiles gives
        // null when the folder does not exist yet.
        File[] old = Host.SCREENS.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // setup() takes the activity through create, start and resume, so its first screen is
        // drawn before the screenshot.
        Activity screen = Robolectric.buildActivity(activity_intro.class).setup().get();
        Host.screenshot(screen, screen.getLocalClassName());
        screen = follow();
        Host.run(1500);
        Host.screenshot(screen, screen.getLocalClassName());
        // A seeded player (README) logs in and reaches the lobby.
        screen = Host.login(screen, "player1", "player123");
        Host.run(1500);
        Host.screenshot(screen, screen.getLocalClassName());
    }

    /** Waits for the app to start its next activity, as long as the intro's delay, and starts it. */
    static Activity follow() throws Exception {
        // This is a one-element array because the lambda cannot assign a local variable. It stays
        // null if nothing starts within 8000 ms.
        Activity[] next = new Activity[1];
        Host.until(() -> {
            try {
                return (next[0] = Host.next()) != null;
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }, 8000);
        return next[0];
    }
}
