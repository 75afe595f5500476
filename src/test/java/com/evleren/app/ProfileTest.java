/*
 * Robolectric tests that drive the running app through its profile screens as a user would:
 * clicking views, confirming SweetAlert dialogs and reading back the app's static Information
 * fields, its started intents and its local database. The static helpers build on each other:
 * profile() opens the page, info() goes one level deeper, and sweet() and press() wait for and
 * confirm dialogs by their title. Steps run in order, and after each click Host.run gives the app
 * time to handle it. The shared() and logout() helpers consume the started-activity queue, so each
 * test reads the intents in the order the app started them.
 */
package com.evleren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evleren.app.Module.Information;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Pages.Home.home;
import com.evleren.app.Pages.Profile.profile;
import com.evleren.app.Pages.Profile.profile_info_avatar;
import com.evleren.app.Pages.Profile.profile_info_menu;
import com.facebook.drawee.view.SimpleDraweeView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import standin.backend.console;

/** The profile pages, the referral code, promos, settings and the floating menu (issue 14). */
public class ProfileTest extends AppTest {

    /**
     * The five buttons that the floating menu shows and hides together, in the order that the
     * "11111" and "00000" visibility strings refer to.
     */
    static final int[] FAB = {R.id.fav_home, R.id.fav_deposit, R.id.fav_whatsapp, R.id.fav_messenger, R.id.fav_share};

    /**
     * Every UI step in these tests goes through this helper, so each click gets the same 300 ms of
     * run time before the next assertion.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.run(300);
    }

    /**
     * The logout button is the sign that the profile page is in place; opening the page is not
     * instant, so the helpers below wait for it rather than checking once.
     */
    static void profile(MainActivity main) {
        click(main, R.id.btn_menu);
        assertTrue(Host.until(() -> main.findViewById(R.id.btn_logout) != null, 3000));
    }

    /** Profile → Game Profile → one of the profile menu's pages. */
    static void info(MainActivity main, int button) {
        profile(main);
        click(main, R.id.btn_game_profile);
        click(main, button);
    }

    /** The SweetAlert dialog with this title, once it shows. */
    static SweetAlertDialog sweet(String title) {
        // The title doubles as the assertion message, so a timeout names the dialog that never
        // showed. The title check matters because an earlier SweetAlert can still be the latest
        // dialog while the next one is on its way.
        assertTrue(title, Host.until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText()), 5000));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(String title) {
        // Waiting through sweet() first means a press never hits the confirm button of an older
        // dialog with a different title.
        sweet(title).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.run(300);
    }

    /** The text that the share sheet the app opened would share. */
    static String shared() {
        // Taking the next started activity consumes it, so a second call reads the share after
        // this one, as in the two shares of playerSharesTheAppFromTheProfileAndTheFloatingMenu.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser only wraps the real share intent; the text sits in that inner intent's
        // EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Logs out from the profile and returns the login form that opens. */
    static Activity logout(MainActivity main) throws Exception {
        click(main, R.id.btn_logout);
        // Logging out asks for confirmation first, so the login form only opens after that dialog
        // is confirmed.
        press("Confirmation");
        Activity login = Host.next();
        Host.run(1500);
        return login;
    }

    /**
     * Builds a string with one character per id: '1' if the view is VISIBLE and '0' for INVISIBLE
     * or GONE. One string comparison then checks a whole row of buttons, for example "01000000"
     * for a player.
     */
    static String visible(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        return s.toString();
    }

    /**
     * A photo counts as loaded once the ImageView holds a BitmapDrawable, checked again until 8000
     * ms pass.
     */
    static boolean photo(MainActivity main, int id) {
        return Host.until(() -> ((ImageView) main.findViewById(id)).getDrawable() instanceof BitmapDrawable, 8000);
    }

    @Test
    public void eachRoleSeesItsProfileButtons() throws Exception {
        // Each digit follows the id order of the visible() call below. For example, agent1's
        // "01111111" means every profile button shows except search account. The password is the
        // username with its digits removed plus "123", so "cash1" logs in with "cash123".
        String[][] roles = {{"master1", "10111011"}, {"agent1", "01111111"}, {"cash1", "00000100"}, {"referrer1", "01001001"}, {"player1", "01000000"}};
        Activity login = null;
        for (String[] role : roles) {
            String pass = role[0].replaceAll("\\d", "") + "123";
            // Only the first role logs in from a fresh start; each later role logs in at the form
            // that the previous role's logout opened.
            MainActivity main = login == null ? Host.enter(role[0], pass) : (MainActivity) Host.login(login, role[0], pass);
            profile(main);
            assertEquals(role[0], role[1], visible(main, R.id.btn_search_account, R.id.btn_request_score, R.id.btn_score_request, R.id.btn_agent_list,
                    R.id.btn_win_loss_report, R.id.layout_upline_banking, R.id.layout_downline_banking, R.id.layout_commission));
            click(main, R.id.btn_game_profile);
            // Digit 3 of the role string is the agent list button, so the deposit instruction
            // button must show exactly for the roles that see the agent list: master, agent and
            // referrer, not cash or player.
            assertEquals(role[0], role[1].charAt(3), visible(main, R.id.btn_deposit_instruction).charAt(0));
            click(main, R.id.btn_back_page);
            login = logout(main);
        }
    }

    @Test
    public void newAgentFetchesAndSharesItsReferralCode() throws Exception {
        String[] s = ReportsTest.session("agent1", "agent123");
        // The agent upgrades account 100003 with commission 3 on the server, so player1 logs in
        // afterwards as an agent and has a referral code to fetch.
        Host.post("xCustomer", "customer_upgrade", s[0], s[1], s[2], s[3], "accountid", "100003", "commission", "3");
        MainActivity main = Host.enter("player1", "player123");
        click(main, R.id.fav_menu);
        click(main, R.id.fav_share);
        // The share button fetches the code; the code having six characters is the sign that it
        // arrived.
        assertTrue(Host.until(() -> Information.globalReferralCode.length() == 6, 5000));
        Dialog referral = ShadowDialog.getLatestDialog();
        assertEquals(Information.globalReferralCode, ((TextView) referral.findViewById(R.id.tv_referralcode)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) referral.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap());
        Host.screenshot(main, "referral-code");
        referral.findViewById(R.id.btn_copy).performClick();
        // Copying does not put the code on the clipboard here; it opens a share sheet whose text
        // ends with the ref query parameter holding the fetched code.
        assertTrue(shared().endsWith("?ref=" + Information.globalReferralCode));
    }

    @Test
    public void playerSharesTheAppFromTheProfileAndTheFloatingMenu() throws Exception {
        MainActivity main = Host.enter("player1", "player123");
        click(main, R.id.fav_menu);
        click(main, R.id.fav_share);
        // The floating menu's share needs no referral code for a player; its text ends with the
        // download line for the app.
        assertTrue(shared().endsWith("Download at https://app-site.example/app-mobile.apk"));
        profile(main);
        click(main, R.id.btn_share);
        assertTrue(shared().contains("app-mobile.apk"));
    }

    @Test
    public void profileReceiversGoWithThePage() throws Exception {
        MainActivity main = Host.enter("player1", "player123");
        profile(main);
        // Counts receivers whose class name starts with profile's name plus "$", meaning profile's
        // inner classes. Two while the page shows, none after leaving and two again on return
        // means the page registers and unregisters them each time it opens and closes.
        assertEquals(2, Host.receivers(profile.class.getName() + "$"));
        click(main, R.id.btn_home);
        assertEquals(0, Host.receivers(profile.class.getName() + "$"));
        profile(main);
        assertEquals(2, Host.receivers(profile.class.getName() + "$"));
    }

    @Test
    public void promoBannerOpensInTheImageViewer() throws Exception {
        MainActivity main = Host.enter("player1", "player123");
        profile(main);
        click(main, R.id.btn_promos);
        ListView list = main.findViewById(R.id.lv_result);
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        // The row is built from the adapter directly, so the banner click works without the list
        // having laid out its rows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_banner).performClick();
        // The image viewer puts its ViewPager as the only child of the dialog's content view; it
        // opens on the tapped banner, item 0.
        ViewPager pager = (ViewPager) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, pager.getCurrentItem());
        // With one banner the pager has one page; that page counts as loaded once its drawee
        // hierarchy has an image.
        assertTrue(Host.until(() -> pager.getChildCount() == 1 && ((SimpleDraweeView) pager.getChildAt(0)).getHierarchy().hasImage(), 8000));
        Host.screenshot(main, "promo-viewer"); // the first drawing starts the viewer's fade-in
        Host.run(500);
        Host.screenshot(main, "promo-viewer");
    }

    @Test
    public void detailsAreSavedOnlyFrom18() throws Exception {
        MainActivity main = Host.enter("player1", "player123");
        // Saving the name and mobile needs two confirmations: the question first, then the success
        // dialog.
        info(main, R.id.btn_update_info);
        ((EditText) main.findViewById(R.id.txtDisplayName)).setText("Paolo P");
        ((EditText) main.findViewById(R.id.txtRegMobileNumber)).setText("0123456789");
        click(main, R.id.btn_apply);
        press("Confirmation");
        press("Hurray!");
        assertEquals("Paolo P", Information.globalDisplayname);

        click(main, R.id.btn_update_info);
        click(main, R.id.txtRegBirthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1 of the current year minus 17 makes the user 17 on any day of this year, one
        // year below the limit.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 17, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(300);
        click(main, R.id.btn_apply);
        assertEquals("Birth date is invalid. This app is for 18 years old and above only", ShadowToast.getTextOfLatestToast());
        // The picker still being the latest dialog shows that apply only raised the toast and
        // opened no confirmation dialog.
        assertTrue(ShadowDialog.getLatestDialog() == picker);
    }

    @Test
    public void avatarFromTheLobbyAndPhotoThroughTheCrop() throws Exception {
        MainActivity main = Host.enter("player1", "player123");
        // Tapping the lobby's profile image opens the avatar page directly, without going through
        // the profile menu.
        click(main, R.id.iv_image);
        assertTrue(ReportsTest.page(main) instanceof profile_info_avatar);
        click(main, R.id.avatar_07);
        click(main, R.id.btn_apply);
        press("Confirmation");
        press("Hurray!");
        assertTrue(Information.globalProfilePhotoURL.endsWith("img/avatar_07.png"));
        // After saving, the app returns to the profile menu, not to the lobby.
        assertTrue(ReportsTest.page(main) instanceof profile_info_menu);

        click(main, R.id.btn_change_avatar);
        click(main, R.id.avatar_upload);
        // The upload button starts the crop activity for a result; its intent is captured so that
        // the crop activity can be built from it.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The crop activity in turn starts its own image picker for a result, which is answered
        // below with a file written here.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get());
        File photo = new File(main.getCacheDir(), "photo.png");
        // A plain 600×400 picture in one solid color is enough for the crop to hand back a real
        // image.
        Bitmap bm = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result goes to the crop activity, and the crop activity's own result is
        // then handed back to the main activity, in that order, as the two result hops would
        // happen on a device.
        cropper.receiveResult(cropper.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(main).receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        click(main, R.id.btn_apply);
        press("Confirmation");
        press("Hurray!");
        // An uploaded photo's URL holds "img/upload_" instead of an avatar's file name.
        assertTrue(Information.globalProfilePhotoURL.contains("img/upload_"));
        click(main, R.id.btn_back_page);
        // The new photo must load both on the profile menu and on the lobby's image.
        assertTrue(photo(main, R.id.imageProfile));
        click(main, R.id.btn_home);
        assertTrue(photo(main, R.id.iv_image));
    }

    @Test
    public void passwordChangesOnlyWithTheOldPasswordAndAMatchingRepeat() throws Exception {
        MainActivity main = Host.enter("player1", "player123");
        info(main, R.id.btn_change_password);
        EditText old = main.findViewById(R.id.txtChangePasswordOld), p1 = main.findViewById(R.id.txtChangePassword1),
                p2 = main.findViewById(R.id.txtChangePassword2);
        old.setText("player123");
        p1.setText("secret1");
        p2.setText("secret2");
        // With repeats that differ, apply only sets an error on the repeat field and asks nothing.
        click(main, R.id.btn_apply);
        assertEquals("Password did not match", p2.getError().toString());
        old.setText("wrong1");
        p2.setText("secret1");
        click(main, R.id.btn_apply);
        press("Confirmation");
        // A wrong old password passes the local checks and is refused by the server after
        // confirmation, with this message in the Whoops dialog.
        assertEquals("Your old password is not correct.", ((TextView) sweet("Whoops!").findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        press("Whoops!");
        old.setText("player123");
        click(main, R.id.btn_apply);
        press("Confirmation");
        press("Hurray!");
        // Logging in anew with the new password checks that the server stored it.
        ReportsTest.session("player1", "secret1");
    }

    @Test
    public void agentSetsTheDepositInstructionItsDownlineGets() throws Exception {
        MainActivity main = Host.enter("agent1", "agent123");
        info(main, R.id.btn_deposit_instruction);
        ((EditText) main.findViewById(R.id.tv_instruction)).setText("Pay to CIMB 800233334444.");
        click(main, R.id.btn_apply);
        press("Confirmation");
        press("Hurray!");
        click(main, R.id.btn_back_page);
        Host.login(logout(main), "cash1", "cash123");
        assertEquals("Pay to CIMB 800233334444.", Information.globalAgentDepositInstruction);
    }

    @Test
    public void settingsAreSavedAndAppliedAtOnce() throws Exception {
        MainActivity main = Host.enter("referrer1", "referrer123");
        profile(main);
        // For a referrer the commission row shows until the setting is turned off below.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_commission).getVisibility());
        click(main, R.id.btn_sounds);
        SeekBar volume = main.findViewById(R.id.volumeAnimation);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
        // The start and stop tracking calls surround the new progress the way a real drag on the
        // seek bar does.
        drag.onStartTrackingTouch(volume);
        volume.setProgress(30);
        drag.onStopTrackingTouch(volume);
        // At 30 the label reads "30%", while the database row below stores volume_anim as 0.15.
        assertEquals("30%", ((TextView) main.findViewById(R.id.textAnimationValue)).getText().toString());
        click(main, R.id.cb_display_commission);
        click(main, R.id.cb_display_fav);
        // Hiding the floating menu takes effect at the tick, before apply; hiding the commission
        // row takes effect only once the confirmation is pressed.
        assertEquals(View.GONE, main.findViewById(R.id.layout_fav).getVisibility());
        click(main, R.id.btn_apply);
        press("Confirmation");
        assertEquals(View.GONE, main.findViewById(R.id.layout_commission).getVisibility());
        try (Cursor c = new SQLDatabase.FeedReaderDbHelper(main).getReadableDatabase()
                .rawQuery("select display_commission || display_fav || volume_anim from app", null)) {
            c.moveToFirst();
            assertEquals("falsefalse0.15", c.getString(0));
        }
    }

    @Test
    public void floatingMenuDragsOpensAndGoesWhereItsButtonsSay() throws Exception {
        // Sets the support contacts that the WhatsApp and Messenger buttons below link to.
        console.contacts("60123456789", "evleren.support");
        MainActivity main = Host.enter("player1", "player123");
        View fav = main.findViewById(R.id.layout_fav), menu = main.findViewById(R.id.fav_menu);
        float x0 = fav.getX(), y0 = fav.getY();
        // A drag from (500,1200) to (400,1000) is a move of −100 in x and −200 in y, which the
        // whole floating layout must follow.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 1200, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 400, 1000, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 400, 1000, 0));
        assertEquals(x0 - 100, fav.getX(), 0.5);
        assertEquals(y0 - 200, fav.getY(), 0.5);
        // A drag that ends where it moved is not a click: the menu's buttons stay hidden.
        assertEquals("00000", visible(main, FAB));

        click(main, R.id.fav_menu);
        assertEquals("11111", visible(main, FAB));
        Host.screenshot(main, "floating-menu");
        click(main, R.id.fav_whatsapp);
        assertEquals(Uri.parse("https://wa.me/60123456789/?text="), shadowOf(main).getNextStartedActivity().getData());
        click(main, R.id.fav_messenger);
        assertEquals(Uri.parse("https://m.me/evleren.support"), shadowOf(main).getNextStartedActivity().getData());
        // Deposit opens a dialog that must be dismissed, or it would cover the next steps.
        click(main, R.id.fav_deposit);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        profile(main);
        // The floating home button works from the profile page and brings back the home page.
        click(main, R.id.fav_home);
        assertTrue(ReportsTest.page(main) instanceof home);
        // The menu is still open from before, so this click hides all five buttons again; the
        // check comes after 1000 ms of run time.
        click(main, R.id.fav_menu);
        Host.run(1000);
        assertEquals("00000", visible(main, FAB));
    }
}
