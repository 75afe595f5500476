/*
 * Tests that drive the screens before the lobby as a user would: each builds an activity with
 * Robolectric, advances the main looper through Host.run and Host.until so backend replies arrive,
 * and asserts on views, started intents and alerts. Backend behaviour is set through the static
 * fields of state before an activity is built, and messages the backend sends are taken from
 * state. The static helpers are shared by the tests: confirm waits for and taps an alert, sendCode
 * asks for a code and delivers the SMS built by pdu, and pickPhoto answers the photo crop and pick
 * steps.
 */
package com.evleren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleren.app.Activity.activity_intro;
import com.evleren.app.Activity.activity_login;
import com.evleren.app.Activity.activity_password;
import com.evleren.app.Activity.activity_signup;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Pages.Home.home;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.backend.state;

/** Before the lobby: the start and its update check, log in and out, sign up, a forgotten password. */
public class LoginTest extends AppTest {

    @Test
    public void startChecksForAnUpdate() throws Exception {
        // Storage mounted and granted: the update button asks for nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the permission granted, the first activity the update button starts is the
        // installer view checked below, not a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(activity_intro.class).setup();
        // Host.run gives the login screen's startup request time to finish before its sign-in
        // layout is checked.
        Activity login = Start.follow();
        Host.run(1500);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_signin).getVisibility());

        // The backend knows a newer version: the update page downloads it and hands it to the installer.
        state.appversion = 1.20250101;
        // A new login activity is built after the version changes because the earlier one has
        // already done its check.
        login = Robolectric.buildActivity(activity_login.class).setup().get();
        Host.run(1500);
        assertEquals(View.GONE, login.findViewById(R.id.layout_signin).getVisibility());
        assertEquals("A new version of the app is available. Please update to continue.", ((TextView) login.findViewById(R.id.tv_message)).getText().toString());
        login.findViewById(R.id.btn_action).performClick();
        Intent[] install = new Intent[1];
        // The array holds the intent for the lambda, which can only capture effectively final
        // locals. The download gets up to 8000 ms of device time.
        assertTrue(Host.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is offered through the app's content provider, not as a file URI, so the
        // installer also needs the read-grant flag checked next.
        assertEquals("content://com.evleren.app.provider/external_files/Download/evleren-update.apk", install[0].getData().toString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver shows that it resolves to the
        // downloaded file and that its bytes are the ones the backend sent.
        try (InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData())) {
            assertEquals("Placeholder APK served by the backend stand-in", new String(apk.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void maintenanceAndABlockedAccountCloseTheApp() throws Exception {
        state.maintenance = "The system is under maintenance.";
        Activity login = Robolectric.buildActivity(activity_login.class).setup().get();
        // The alert shows at startup, before the form is used, and tapping its button ends the
        // activity.
        confirm("The system is under maintenance.");
        assertTrue(login.isFinishing());

        // Clearing maintenance lets the second login screen get past startup to the form.
        state.maintenance = null;
        login = Robolectric.buildActivity(activity_login.class).setup().get();
        Host.run(1500);
        ((TextView) login.findViewById(R.id.tv_username)).setText("blocked1");
        ((TextView) login.findViewById(R.id.tv_password)).setText("blocked123");
        login.findViewById(R.id.btn_login).performClick();
        confirm("Your account is blocked. Please contact your agent.");
        assertTrue(login.isFinishing());
        // The blocked account starts no activity, so it never reaches the lobby.
        assertNull(Host.next());
    }

    @Test
    public void seededPlayerReachesTheLobby() throws Exception {
        Activity login = Robolectric.buildActivity(activity_login.class).setup().get();
        Host.run(1500);
        // Empty fields: the form's own messages, nothing sent.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter username", ((TextView) login.findViewById(R.id.tv_username)).getError().toString());
        assertEquals("Please enter password", ((TextView) login.findViewById(R.id.tv_password)).getError().toString());
        // The hidden loading view shows that the empty-field errors came from the form alone and
        // that nothing was sent.
        assertEquals(View.GONE, login.findViewById(R.id.reloading).getVisibility());
        ((TextView) login.findViewById(R.id.tv_username)).setText("player1");
        ((TextView) login.findViewById(R.id.tv_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // After this alert the same activity still shows the form, so Host.login can reuse it
        // below.
        confirm("Invalid username or password.");

        // Host.login first drains earlier started intents, so the activity it returns is the one
        // the successful login starts.
        Activity main = Host.login(login, "player1", "player123");
        assertTrue(main instanceof MainActivity);
        // The home fragment can attach after MainActivity starts, so this polls for it for up to
        // 3000 ms.
        assertTrue(Host.until(() -> ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.mframelayout) instanceof home, 3000));
        ListView arenas = main.findViewById(R.id.lv_result);
        // The adapter arrives only after the lobby's request returns; exactly one arena is
        // expected for this account.
        assertTrue(Host.until(() -> arenas.getAdapter() != null && arenas.getAdapter().getCount() == 1, 3000));
    }

    @Test
    public void theNextStartLogsInByItselfUntilLogout() throws Exception {
        Host.enter("player1", "player123");
        // After one login, a freshly built login screen goes on to MainActivity without the form
        // being filled in again.
        Robolectric.buildActivity(activity_login.class).setup();
        Activity main = Start.follow();
        assertTrue(main instanceof MainActivity);

        main.findViewById(R.id.btn_menu).performClick();
        // The delay gives the menu time to open before its logout button is tapped.
        Host.run(1000);
        main.findViewById(R.id.btn_logout).performClick();
        confirm("Are you sure you want to Continue?");
        assertTrue(main.isFinishing());
        Activity login = Start.follow();
        assertTrue(login instanceof activity_login);
        Host.run(1500);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_signin).getVisibility());
        // The login screen that follows the logout starts nothing on its own, which shows the
        // saved login is gone.
        assertNull(Host.next());
    }

    @Test
    public void signUpReachesTheAgent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the sign-up page opens on its location gate.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Emptying the latitude means the "3.139" checked later can only come from the simulated
        // fix.
        MainModule.globalLocationLatitude = "";
        Activity login = Robolectric.buildActivity(activity_login.class).setup().get();
        Host.run(1500);
        login.findViewById(R.id.layout_sign_up).performClick();
        // Tapping sign up starts the code page, which sendCode fills in.
        Activity otp = Host.next();
        sendCode(otp, "0129998877");
        otp.findViewById(R.id.btn_verify).performClick();
        Activity signup = Start.follow();
        assertTrue(signup instanceof activity_signup);

        // The GPS gate: the form shows once the location is on.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.layout_nogps).getVisibility());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.139);
        fix.setLongitude(101.6869);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // The delay lets the app receive the fix and swap the gate for the form.
        Host.run(500);
        assertEquals(View.VISIBLE, signup.findViewById(R.id.layout_signup).getVisibility());
        assertEquals("3.139", MainModule.globalLocationLatitude);

        TextView mobile = signup.findViewById(R.id.tv_mobile);
        // The number comes over from the code page and is locked.
        assertEquals("0129998877", mobile.getText().toString());
        assertFalse(mobile.isEnabled());
        ((TextView) signup.findViewById(R.id.tv_fullname)).setText("Nina New");
        ((TextView) signup.findViewById(R.id.tv_username)).setText("nina1");
        ((TextView) signup.findViewById(R.id.tv_password)).setText("nina123");
        pickPhoto(signup);
        // The picked image is 600 pixels wide and the profile image shows 400, so the app resizes
        // the cropped photo.
        assertEquals(400, ((BitmapDrawable) ((ImageView) signup.findViewById(R.id.imageProfile)).getDrawable()).getBitmap().getWidth());
        signup.findViewById(R.id.cb_i_agree).performClick();
        signup.findViewById(R.id.btn_register).performClick();
        // The confirmation comes first; the second alert reports that the registration was sent.
        confirm("Are you sure you want to Continue?");
        confirm("Your registration was sent. You can log in once your agent approves it.");
        // After the second alert the app goes back to the login screen.
        assertTrue(Host.next() instanceof activity_login);

        // With no referral the registration goes to the master agent's New Account list.
        MainActivity main = Host.enter("master1", "master123");
        main.findViewById(R.id.btn_menu).performClick();
        Host.run(1000);
        main.findViewById(R.id.btn_new_account).performClick();
        // The master agent's New Account list loads over the network, so the name is awaited for
        // up to 5000 ms.
        assertTrue(Host.until(() -> Host.find(main.getWindow().getDecorView(), "Nina New") != null, 5000));
    }

    @Test
    public void leavingSignUpStopsWatchingTheLocation() throws Exception {
        // The extras open the sign-up page directly, skipping the code page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_signup.class).putExtra("mode", "signup").putExtra("mobilenumber", "0129998879");
        Intent providers = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // The baseline is counted before the page is built, so location threads still running from
        // earlier work in the process do not change the result.
        long watching = locationWatches();
        ActivityController<activity_signup> signup = Robolectric.buildActivity(activity_signup.class, intent).setup();
        // The page registers exactly one receiver for provider changes while it is shown.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(providers).size());
        assertEquals(watching + 1, locationWatches());
        // Running the lifecycle down to destroy is what should unregister the receiver and end the
        // thread.
        signup.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(providers).isEmpty());
        // The thread ends on its own schedule, so the count is polled rather than checked once.
        assertTrue(Host.until(() -> locationWatches() == watching, 5000));
    }

    /** The sign-up pages' location threads that run. */
    private static long locationWatches() {
        // Counts live threads with a stack frame from any class whose name ends in
        // $CountDownRunner, whichever outer class it belongs to.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().endsWith("$CountDownRunner"))).count();
    }

    @Test
    public void referralLinkSignsUpWithItsCodeAfterAWrongCode() throws Exception {
        // The referral code comes from the ref query parameter of the link that opens the login
        // screen.
        Robolectric.buildActivity(activity_login.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://signup.app.example/?ref=AGNT01"))).setup();
        Activity otp = Host.next();
        String code = sendCode(otp, "0129998878");
        ((TextView) otp.findViewById(R.id.tv_code)).setText((code.startsWith("1") ? "2" : "1") + code.substring(1));
        // The wrong code changes only the first digit: a leading 1 becomes 2, and anything else
        // becomes 1. So "123456" becomes "223456" and "523456" becomes "123456", which always
        // differs from the real code.
        otp.findViewById(R.id.btn_verify).performClick();
        confirm("The verification code is not valid.");
        // A rejected code starts no sign-up page.
        assertNull(Host.next());

        ((TextView) otp.findViewById(R.id.tv_code)).setText(code);
        otp.findViewById(R.id.btn_verify).performClick();
        Activity signup = Start.follow();
        TextView referral = signup.findViewById(R.id.tv_referral_code);
        assertEquals("AGNT01", referral.getText().toString());
        // The referral field is filled from the link and locked.
        assertFalse(referral.isEnabled());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Activity login = Robolectric.buildActivity(activity_login.class).setup().get();
        Host.run(1500);
        login.findViewById(R.id.layout_forgot_pass).performClick();
        Activity otp = Host.next();
        sendCode(otp, "0120000003");
        otp.findViewById(R.id.btn_verify).performClick();
        Activity password = Start.follow();
        assertTrue(password instanceof activity_password);
        ((TextView) password.findViewById(R.id.tv_password1)).setText("fresh123");
        ((TextView) password.findViewById(R.id.tv_password2)).setText("fresh123");
        password.findViewById(R.id.btn_confirm).performClick();
        confirm("Are you sure you want to Continue?");
        confirm("Your password was changed. Please log in.");

        // After the second alert the app starts the login screen, which Host.next builds.
        login = Host.next();
        Host.run(1500);
        ((TextView) login.findViewById(R.id.tv_username)).setText("player1");
        ((TextView) login.findViewById(R.id.tv_password)).setText("player123");
        login.findViewById(R.id.btn_login).performClick();
        // The old password is rejected after the reset, and the new one then logs in.
        confirm("Invalid username or password.");
        assertTrue(Host.login(login, "player1", "fresh123") instanceof MainActivity);
    }

    /** Waits for the alert that says message and taps its confirm button. */
    static void confirm(String message) {
        // The message is also the assertion text, so a timeout names the alert that never
        // appeared. The latest dialog must be a SweetAlertDialog, must be showing and must carry
        // exactly this text.
        assertTrue(message, Host.until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()), 8000));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The delay lets the work behind the tap run before the caller goes on.
        Host.run(500);
    }

    /** Asks for a code for the number; the stand-in's SMS arrives as the phone gets it and fills the code in. */
    static String sendCode(Activity otp, String number) throws Exception {
        ((TextView) otp.findViewById(R.id.tv_mobile)).setText(number);
        otp.findViewById(R.id.btn_send_code).performClick();
        confirm("A verification code was sent to " + number + ".");
        // takeSms hands over the messages the backend queued. Each one is broadcast with the pdus
        // and format extras an incoming SMS carries, so the app's receiver can read it.
        for (state.sms sms : state.takeSms()) {
            assertEquals(number, sms.number);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[]{pdu("62888", sms.text)}).putExtra("format", "3gpp"));
            Host.run(200);
        }
        String code = ((TextView) otp.findViewById(R.id.tv_code)).getText().toString();
        // The code field must hold six characters once the SMS has been handled.
        assertEquals(6, code.length());
        return code;
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, an international sender, the GSM 7-bit alphabet (ASCII text only). */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A zero length means the PDU carries no service-centre address.
        o.write(0);
        o.write(0x04);
        // The address length counts digits, not bytes: 5 for "62888".
        o.write(from.length());
        o.write(0x91);
        // Digits are packed two per byte, with the low nibble first. An odd count is padded with
        // F, so "62888" becomes "62888F" and is written as 0x26, 0x88, 0xF8.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            o.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        o.write(0);
        o.write(0);
        o.write(new byte[]{0x42, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The length is the number of 7-bit characters, not the number of bytes that follow.
        o.write(text.length());
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            // Each character keeps only its low 7 bits and is placed above the bits still pending
            // in acc. Any non-ASCII character would be changed.
            acc |= (c & 0x7f) << bits;
            // Whole bytes are written out as soon as 8 bits are pending. For "ab", 'a' leaves 7
            // bits pending; 'b' adds 7 more, giving 0x3161, so 0x61 is written and 0x31 stays with
            // 6 bits.
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                o.write(acc & 0xff);
            }
        }
        // Any leftover bits are written as a last byte, as 0x31 is for "ab", so 2 characters take
        // 2 bytes.
        if (bits > 0) {
            o.write(acc);
        }
        return o.toByteArray();
    }

    /** Upload Photo: the crop step asks for an image and the user picks one from the cache. */
    static void pickPhoto(Activity signup) throws Exception {
        signup.findViewById(R.id.btn_upload).performClick();
        // The upload button starts the cropper for a result, and that request is answered on the
        // last line.
        ShadowActivity.IntentForResult crop = shadowOf(signup).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper in turn asks for an image with a content-pick request.
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(signup.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A solid 600 by 600 image is enough to go through cropping and resizing.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper must receive the picked URI before its result code and intent are read on
        // the next line.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The cropper's own result is passed back to the sign-up page as the answer to its crop
        // request.
        shadowOf(signup).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
