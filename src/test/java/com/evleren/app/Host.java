package com.evleren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleren.app.Activity.activity_login;
import com.evleren.app.Firebase.firebase_service;
import com.evleren.app.Module.MainModule;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.server;
import standin.backend.state;

/** The host's part of running the app: the main looper, the activities that start, the screen. */
public final class Host {

    /**
     * Relative to the working directory. shots numbers screenshots across every test in the JVM.
     */
    static final File SCREENS = new File("target/screens");
    static int shots;

    private Host() {
    }

    /** Runs the main looper for about ms of the device's time while the app's other threads answer. */
    static void run(long ms) {
        // The condition is never true, so this always runs the full ms.
        until(() -> false, ms);
    }

    /** Runs the main looper until the condition holds, for at most ms of the device's time. */
    static boolean until(BooleanSupplier condition, long ms) {
        // Each step advances the looper 20 ms of device time and sleeps 5 ms of real time, so
        // network and other threads can answer. With ms ≤ 0 the condition is checked once.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Starts, as the device would, the activity that the app asked for last; null if none. */
    @SuppressWarnings("unchecked")
    static Activity next() throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent. An intent without a component is skipped as
        // null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the credentials into the login form, taps Login and starts the activity that follows. */
    static Activity login(Activity login, String username, String password) throws Exception {
        // Drains every queued start, so the next one taken is the login's own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // What the form asked for before (its permission request) is not what the login starts.
        }
        ((TextView) login.findViewById(R.id.tv_username)).setText(username);
        ((TextView) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Activity[] next = new Activity[1];
        until(() -> {
            try {
                // Each poll takes at most one started intent.
                return (next[0] = next()) != null;
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }, 8000);
        // Lets the started activity finish its first loads.
        run(1500);
        return next[0];
    }

    /** Starts the app at its login form and logs in, as the README's seeded accounts can. */
    static MainActivity enter(String username, String password) throws Exception {
        Activity login = Robolectric.buildActivity(activity_login.class).setup().get();
        run(1500);
        return (MainActivity) login(login, username, password);
    }

    /** Delivers the push messages that the backend stand-in sent, to the app's messaging service, as Android does. */
    static void deliverPushes() {
        for (state.push push : state.takePushes()) {
            // A fresh service per push. The sender address is the FCM form of the push's
            // recipient.
            firebase_service service = Robolectric.buildService(firebase_service.class).create().get();
            service.onMessageReceived(new RemoteMessage.Builder(push.to + "@fcm.googleapis.com").setData(push.data).build());
            run(500);
        }
    }

    /** The registered receivers whose class name starts with prefix. */
    static long receivers(String prefix) {
        // The prefix keeps library and platform receivers out of the count.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver.getClass().getName().startsWith(prefix)).count();
    }

    /** The first view under root whose text is the given text, or null. */
    static TextView find(View root, String text) {
        // Depth-first, parent before children. contentEquals compares the CharSequence text,
        // including styled text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves what the screen shows: the activity, and the dialog in front of it if one shows. */
    static void screenshot(Activity activity, String name) {
        save(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    static void save(View view, String name) {
        // A view with no size is skipped: no file is written and the counter stays.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        // Named like 01-event.png. From the 100th shot the number has three digits.
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, String.format("%02d-%s.png", ++shots, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Another user's (or device's) request to the backend stand-in, as its app sends it: the form, x encrypted as the app does. */
    static JSONObject post(String endpoint, String type, String... kv) throws Exception {
        // x carries the encrypted type. kv alternates key and value and must have even length;
        // keys are not URL-encoded.
        StringBuilder body = new StringBuilder("x=" + URLEncoder.encode(MainModule.Encrypt(type), "UTF-8"));
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + "app/" + endpoint + ".jsp").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // A non-2xx answer makes getInputStream throw. A non-object body fails in JSONObject.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }
}
