/*
 * Hosts the app's pages as fragments in one frame layout and sets up the process-wide objects the
 * rest of the app reads through MainModule statics: the ExoPlayer, the Volley queue, screen size
 * and the local SQLite database. Push events from firebase_service reach myReceiver as broadcasts
 * carrying a "function" extra, which chooses between account dialogs, credit updates, deposit or
 * withdrawal queries and the newest pending popup from the notification table. A draggable
 * floating menu opens and closes on tap and fades after five idle seconds. The static members
 * (xcontext, xmod, db, layout_fav) are filled only in onCreate, so the static methods work only
 * after an instance has been created.
 */
package com.evleren.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evleren.app.Activity.activity_login;
import com.evleren.app.Firebase.firebase_config;
import com.evleren.app.Firebase.firebase_db;
import com.evleren.app.Firebase.firebase_service;
import com.evleren.app.Firebase.firebase_token;
import com.evleren.app.Interface.interface_activity;
import com.evleren.app.Libraries.Others.ssl_handler;
import com.evleren.app.Module.AppLifecycle;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_banking_info;
import com.evleren.app.Pages.Dialog.dialog_notification;
import com.evleren.app.Pages.Dialog.dialog_notification_result;
import com.evleren.app.Pages.Dialog.dialog_referral;
import com.evleren.app.Pages.Dialog.dialog_score_add;
import com.evleren.app.Pages.Dialog.dialog_withdrawal_confirm;
import com.evleren.app.Pages.Dialog.dialog_you_win;
import com.evleren.app.Pages.Home.dashboard;
import com.evleren.app.Pages.Home.home;
import com.evleren.app.Pages.Profile.profile_deposit_create;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;

import net.skoumal.fragmentback.BackFragmentAppCompatActivity;
import net.skoumal.fragmentback.BackFragmentHelper;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BackFragmentAppCompatActivity implements interface_activity,  View.OnTouchListener {
    View view;
    Context context;
    MainModule mod;
    /**
     * Static copies of the context and module, overwritten by each onCreate, so that the static
     * methods below can reach the latest activity.
     */
    static Context xcontext;
    static MainModule xmod;
    static SQLiteDatabase db;
    public static final String TAG = "ACTIVITY";
    /**
     * Static so that FavMenuVisible can be static; it stays null until onCreate has found the
     * view.
     */
    static LinearLayout layout_fav;
    FloatingActionButton fav_menu, fav_home, fav_deposit, fav_whatsapp, fav_messenger, fav_share;
    Information info;
    SweetAlertDialog pd;
    dashboard playFragment;
    dialog_banking_info notifDeposit;
    /**
     * dX and dY hold the offset between the menu's position and the finger's raw screen position
     * at ACTION_DOWN, and lastAction tells a tap from a drag.
     */
    float dX;
    float dY;
    int lastAction;
    /**
     * True while the floating menu is open, as returned by MainModule.FavRotate.
     */
    boolean isRotate;
    Handler handler;
    Bitmap PhotoAttached;
    /**
     * Request code matched in onActivityResult to tell a gallery pick from a crop result.
     */
    final int GALLERY=11;
    SQLRecords record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are fragments made with this activity's context, which the system can't make again: a
        // recreated activity (rotation, process restore) starts from the lobby below instead of restoring them.
        super.onCreate(null);
        // Window features must be requested before content is set, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        context = this;
        xcontext = this;
        mod = new MainModule(context);
        xmod = mod;
        info = new Information(context);
        record = new SQLRecords(context);

        Information.globalIsDashboardClosed = true;
        playFragment = new dashboard(context);
        fav_menu = findViewById(R.id.fav_menu);
        fav_home = findViewById(R.id.fav_home);
        fav_deposit = findViewById(R.id.fav_deposit);
        fav_whatsapp = findViewById(R.id.fav_whatsapp);
        fav_messenger = findViewById(R.id.fav_messenger);
        fav_share = findViewById(R.id.fav_share);
        layout_fav=findViewById(R.id.layout_fav);

        /* Enable Drag n Drop */
        fav_menu.setOnTouchListener(this);
        layout_fav.setOnTouchListener(this);

        // Needs layout_fav, which was assigned just above.
        FavMenuVisible(Information.globalDisplayFav);
        MainModule.FavInit(fav_home);
        MainModule.FavInit(fav_deposit);
        MainModule.FavInit(fav_whatsapp);
        MainModule.FavInit(fav_messenger);
        MainModule.FavInit(fav_share);

        handler = new Handler();
        // After five seconds the menu button fades to 30% opacity, unless the menu was opened in
        // the meantime.
        handler.postDelayed(() -> {
            if(!isRotate){ fav_menu.setAlpha(.3f); }
        }, 5000);

        fav_menu.setOnClickListener(view -> { FavActionClick(); });
        layout_fav.setOnClickListener(view -> { FavActionClick();  });

        fav_home.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            MainModule.RecreateHomeFragment(context);
        });

        fav_deposit.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            record.ExecuteCashIn(false);
        });

        fav_whatsapp.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/"+Information.globalWhatsApp+"/?text=")));
        });

        fav_messenger.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/"+Information.globalMessenger)));
        });

        fav_share.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            // With no referral code yet, agents, master agents or users with a commission rate
            // above zero fetch one (for example rate "0.5"), and anyone else with rate "0" just
            // shares the app. The rate string must parse as a number.
            if(Information.globalReferralCode.length()==0){
                if(Information.globalIsAgent || Information.globalIsMasterAgent || Double.parseDouble(Information.globalCommissionRate)>0){
                    record.getReferralcode(true);
                }
                else{
                    mod.ShareApp();
                }
            }
            else{
                new dialog_referral(context).ShowReferralCode(Information.globalReferralCode);
            }

        });


        // The player is a shared static, so the one left by an earlier instance is released before
        // it is replaced, freeing its resources.
        if (MainModule.exoPlayer != null) {
            MainModule.exoPlayer.release();
        }

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).forceEnableMediaCodecAsynchronousQueueing();
        MainModule.exoPlayer = new ExoPlayer.Builder(this,renderersFactory).build();
        pd = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);

        notifDeposit = new dialog_banking_info(context);
        view = getWindow().getDecorView().getRootView().findViewById(R.id.formView);

        // Lifts StrictMode checks on this thread, so disk or network work done synchronously later
        // in onCreate does not raise StrictMode violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Fresco.initialize(this);
        SQLDatabase.FeedReaderDbHelper mRegDbHelper = new SQLDatabase.FeedReaderDbHelper(this);
        // SQLiteOpenHelper normally returns a writable handle here as well, which SessionExit
        // relies on for its update.
        db=mRegDbHelper.getReadableDatabase();
        // This activity becomes the listener of the process lifecycle observer, whose states
        // arrive in UpdateEventActivity.
        AppLifecycle.setListener(MainActivity.this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycle());

        //Shared Volley request queue
        MainModule.PostQueue = Volley.newRequestQueue(this);

        //FIND ANDROID SCREEN
        MainModule.globalScreendisplay = getWindowManager(). getDefaultDisplay();
        Point size = new Point();
        MainModule.globalScreendisplay.getSize(size);

        MainModule.globalScreenWidth = size.x;
        MainModule.globalScreenHeight = size.y;

        new ssl_handler().handleSSLHandshake();

        // Registered as not exported, so only broadcasts sent from inside this app are delivered.
        // It is unregistered in onDestroy.
        ContextCompat.registerReceiver(this, myReceiver, new IntentFilter(firebase_service.INTENT_FILTER), ContextCompat.RECEIVER_NOT_EXPORTED);
        firebase_db.getDatabase();
        FirebaseApp.initializeApp(this); //Start Firebase SERVICES!

        //NEW FIREBASE TOKEN
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // The topic subscriptions run whether or not the token request succeeded.
                    FirebaseMessaging.getInstance().subscribeToTopic(firebase_config.TOPIC_GLOBAL);
                    FirebaseMessaging.getInstance().subscribeToTopic(firebase_config.TOPIC_OPERATOR);

                    if (task.isSuccessful()) {
                        Log.i("firebase_task", "The result: "+task.getResult());
                        // The stored token is only sent on when the new one is non-empty and
                        // differs from globalTokenID, which avoids redundant updates.
                        if(!task.getResult().equals("") && !Information.globalTokenID.equals(task.getResult())){
                            record.UpdatedFirebaseUserToken(task.getResult());
                        }
                    } else {
                        // If task is failed then
                        Log.i("firebase_task", "Task Failed to retrieved");
                    }
                });

        //TOKEN ACCESS
        firebase_token get_token = new firebase_token();
        // The access token is compared with the stored copy and pushed only when it has changed. A
        // null result would throw at equals.
        String token=get_token.getAccessToken();

        if(!token.equals(Information.globalFirebaseToken)){
            Log.i("firebase_task", "Access token changed");
            record.UpdatedFirebaseTokenAccess(token);
        }

        //Create Dashboard
        MainModule.RecreateHomeFragment(xcontext);

        //BROADCAST ONLINE STATUS
        UpdateLoginStatus("online");
        //GET NOTIFICATION
        ShowPopupNotification();
    }

    /**
     * Closes any of the four statically held dialogs that is showing, so a new popup does not
     * stack over them. Any exception from a dialog whose window is gone is printed and swallowed.
     */
    public void DismissedActiveDialog(){
        //DISMISSED PRIORITY DIALOGS
        try {
            if(dialog_notification.dialog!=null && dialog_notification.dialog.isShowing() ){
                dialog_notification.dialog.dismiss();
            }
            if(dialog_score_add.myDialog!=null && dialog_score_add.myDialog.isShowing()){
                dialog_score_add.myDialog.dismiss();
            }
            if(dialog_notification_result.dialog!=null && dialog_notification_result.dialog.isShowing()){
                dialog_notification_result.dialog.dismiss();
            }
            if(dialog_you_win.dialog!=null && dialog_you_win.dialog.isShowing()){
                dialog_you_win.dialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowPopupNotification(){
        try {
            // Selects only the newest row for the current user flagged popup 'TRUE' with prompt
            // '0'. With limit 1 the loop runs at most once.
            Cursor rs=db.rawQuery("select * from "+ MainModule.globalTableNotification +" where userid=? and popup='TRUE' and prompt='0' order by _id desc limit 1",new String[]{String.valueOf(Information.globalUserid)});
            if (rs.moveToFirst()) {
                do {
                    DismissedActiveDialog();

                    // The param JSON holds string values. For example amount "50", cancelled
                    // "false" and payout "95" show the win effect with "95.0", while amount "0" or
                    // cancelled "true" show the plain result dialog.
                    if(rs.getString(rs.getColumnIndex("mode")).equals("result")){
                        try{
                            JSONObject jobj =new JSONObject(rs.getString(rs.getColumnIndex("param")));
                            Double amount = Double.parseDouble(jobj.getString("amount"));
                            Double payout = Double.parseDouble(jobj.getString("payout"));
                            // Boolean.parseBoolean returns true only for "true" in any letter
                            // case. Any other value or null counts as not cancelled.
                            Boolean cancelled =Boolean.parseBoolean(jobj.getString("cancelled"));

                            if(amount>0 && !cancelled) {
                                new dialog_you_win(context).ShowWinEffect(rs.getString(rs.getColumnIndex("_id")),String.valueOf(payout));
                            }else{
                                new dialog_notification_result(this).ShowResult(rs.getString(rs.getColumnIndex("_id")));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        new dialog_notification(this).ShowPopupNotification(rs.getString(rs.getColumnIndex("_id")));
                    }

                } while (rs.moveToNext());
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps a new home fragment into the frame layout. The context must be a FragmentActivity,
     * otherwise the ClassCastException is caught and printed. commit() applies the change
     * asynchronously.
     */
    public static void RecreatePlayFragment(Context context){
        try {
            FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.mframelayout, new home(context));
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent as a global broadcast with action "onlineUser" for any receiver listening for it.
     */
    public void UpdateLoginStatus(String status){
        Intent intent = new Intent("onlineUser");
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    /**
     * Each intent must carry extras with a "function" string, or the dispatch below throws.
     * Functions it does not recognise fall through to showing the pending popup.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if(bundle.getString("function").equals("block")){
                mod.AccountBlockedDialog(bundle.getString("title"),bundle.getString("message"));
            }
            else if(bundle.getString("function").equals("session")){
                mod.AccountBlockedDialog(bundle.getString("title"),bundle.getString("message"));
            }
            else if(bundle.getString("function").equals("score")||bundle.getString("function").equals("result")){
                Intent broadcastIntent = new Intent("globalCredit");
                broadcastIntent.putExtra("creditbal",bundle.getString("creditbal"));
                sendBroadcast(broadcastIntent);

                if(!Information.globalIsVideoAllowed && (Double.parseDouble(bundle.getString("creditbal"))>=Information.globalVideoMinCredit)){
                    Information.globalIsVideoAllowed = true;
                    info.UpdateAppTableInfo(MainModule.globalTableProfile,"isvideoallowed='"+true+"'");
                    // The fragment is replaced only while the activity is visible, since a
                    // transaction after state saving would throw.
                    if(MainModule.isActivityVisible) { RecreatePlayFragment(xcontext); }
                }
                ShowPopupNotification();
            }
            else if(bundle.getString("function").equals("end_session")){
                SessionExit();
            }
            else if(bundle.getString("function").equals("event")){
                // Events refresh only while the activity is visible and the dashboard is not
                // enabled.
                if(MainModule.isActivityVisible && !MainModule.isDashboardEnabled){
                    record.RefreshEvent(Information.globalEventID,false);
                }
            }

            else if(bundle.getString("function").equals("deposit")|| bundle.getString("function").equals("withdrawal")){
                DismissedActiveDialog();
                // When downline is "true", the local credit and the balance broadcast are skipped,
                // and only the deposit or withdrawal query runs.
                boolean downline = Boolean.parseBoolean(bundle.getString("downline"));
                if(!downline){
                    info.UpdateCreditInfo(bundle.getString("creditbal"));
                    Intent broadcastIntent = new Intent("globalCredit");
                    broadcastIntent.putExtra("creditbal",bundle.getString("creditbal"));
                    sendBroadcast(broadcastIntent);
                }
                if(bundle.getString("function").equals("deposit")){
                    record.DepositQuery(MainActivity.this.context,bundle.getString("refno"), Boolean.parseBoolean(bundle.getString("downline")));
                }
                else{
                    record.WithdrawalQuery(MainActivity.this.context,bundle.getString("refno"), downline);
                }
            }
            else{
                ShowPopupNotification();
            }

        }
    };
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop does nothing.
        if(resultCode==RESULT_CANCELED){ return; }

        if (requestCode == GALLERY) {    //Default Gallery
            if (data != null) {
                Uri contentUri = data.getData();
                try {
                    Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contentUri);
                    // Caps the width at 600 without upscaling: a 1200 px image scales to 600, and
                    // a 480 px image stays at 480.
                    int WIDTH=600;
                    if(bm.getWidth()<=600){
                        WIDTH = bm.getWidth();
                    }

                    PhotoAttached = mod.getProportionalBitmap(bm, WIDTH,"X");
                } catch (IOException e) {
                    e.printStackTrace();
                    MainModule.SoundFX(context,"error_confirm");
                    Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                try {
                    Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), resultUri);
                    
                    // Crops always scale to width 500, whatever the source width. The result goes
                    // to the deposit page if its view exists and to the withdrawal dialog if it is
                    // showing, so both can receive it.
                    bm = mod.getProportionalBitmap(bm, 500,"X");
                    if(profile_deposit_create.rootView!=null){
                        profile_deposit_create.create_deposit_set_attachment_page(bm);
                    }
                    if(dialog_withdrawal_confirm.myDialog!=null&&dialog_withdrawal_confirm.myDialog.isShowing()){
                        dialog_withdrawal_confirm.confirm_withdrawal_set_attachment(bm);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                Toast.makeText(context, "Failed to capture image from camera! Please select from album", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onDestroy(){
        // The receiver registered in onCreate is removed before teardown, so broadcasts no longer
        // reach a destroyed activity.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onBackPressed() {
        // Fragments get the first chance to handle back.
        if (BackFragmentHelper.fireOnBackPressedEvent(this)) {
            return;
        }

        // On the home page, back sends the user to the launcher instead of finishing. On any other
        // page, back does nothing, because super is not called.
        if(MainModule.isHomeActived){
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Signs out by broadcasting "offline", flagging the session as expired, clearing _default on
     * every profile row, then opening the launcher, emptying the cache and starting the login
     * screen before finishing.
     */
    public void SessionExit(){
        UpdateLoginStatus("offline");
        MainModule.globalSessionExpired = true;
        db.execSQL("update "+MainModule.globalTableProfile+" set _default='false'");

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // File.delete fails on a non-empty directory, so deleteQuietly follows to remove the cache
        // recursively without throwing.
        getCacheDir().delete();
        FileUtils.deleteQuietly(getCacheDir());
        Intent intent = new Intent(context, activity_login.class);
        context.startActivity(intent);
        finish();
    }
    /**
     * Static so other pages can call it. It relies on xcontext from onCreate and dismisses any
     * earlier banking dialog so that only one is open at a time.
     */
    public static void ShowBankingDialog(String action_type, boolean display_name, boolean disabled_form){
        if(dialog_banking_info.myDialog!=null){
            dialog_banking_info.myDialog.dismiss();
        }
        MainModule.SoundFX(xcontext,"request_alert");
        new dialog_banking_info(xcontext).PopupForm(action_type,display_name,disabled_form,null);
    }

    @Override
    public void UpdateEventActivity(String event_state) {
        // Process-level states: "resumed" marks the user online, checks for pending popups and
        // enables video, while "stopped" reverses the status and video. Other states are ignored.
        if(event_state.equals("resumed")){
            UpdateLoginStatus("online");
            ShowPopupNotification();
            mod.EnableVideo();
        }
        else if(event_state.equals("stopped")){
            UpdateLoginStatus("offline");
            mod.DisableVideo();
        }
    }

    /**
     * Must be called after onCreate has assigned layout_fav, or it throws.
     */
    public static void FavMenuVisible(boolean onoff){
        layout_fav.setVisibility(onoff?View.VISIBLE:View.GONE);
    }

    /* Fav Menu */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // DOWN stores the offset and MOVE places the view at raw position plus offset, so the grip
        // point stays under the finger. For example, x 100 and rawX 130 give dX -30, and a finger
        // moved to 200 puts x at 170.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dX = layout_fav.getX() - event.getRawX();
                dY = layout_fav.getY() - event.getRawY();
                lastAction = MotionEvent.ACTION_DOWN;
                break;

            case MotionEvent.ACTION_MOVE:
                layout_fav.setY(event.getRawY() + dY);
                layout_fav.setX(event.getRawX() + dX);
                lastAction = MotionEvent.ACTION_MOVE;
                break;

            case MotionEvent.ACTION_UP:
                // Only a release with no move in between counts as a tap. A move of any size
                // counts as a drag.
                if (lastAction == MotionEvent.ACTION_DOWN){
                    FavActionClick();
                }
                return false;

            default:
                return false;
        }

        // Returning true for DOWN and MOVE keeps the gesture's later events coming to this
        // listener.
        return true;
    }

    /**
     * Cancels any pending fade or auto-close, restores full opacity and toggles the menu. An
     * opened menu closes itself after five seconds, and a closed one fades after five seconds.
     */
    private void FavActionClick(){
        MainModule.SoundFX(context,"btn_click");
        handler.removeCallbacksAndMessages(null);
        fav_menu.setAlpha(1f);
        isRotate = MainModule.FavRotate(fav_menu,!isRotate);
        FavActionMenu(isRotate);

        if(isRotate){
            handler.postDelayed(() -> {
                isRotate = MainModule.FavRotate(fav_menu,false);
                FavActionMenu(false);
            }, 5000);
        }else{
            handler.postDelayed(() -> {
                if(!isRotate) { fav_menu.setAlpha(.3f); }
            }, 5000);
        }
    }

    /**
     * The deposit button is skipped for master agents, and WhatsApp or Messenger appear only when
     * configured. Home and share are always animated. Closing also schedules the fade.
     */
    private void FavActionMenu(Boolean onOff){
        if(onOff){
            if(!Information.globalIsMasterAgent){
                MainModule.FavShowIn(fav_deposit);
            }
            if(!Information.globalWhatsApp.isEmpty()){
                MainModule.FavShowIn(fav_whatsapp);
            }
            if(!Information.globalMessenger.isEmpty()){
                MainModule.FavShowIn(fav_messenger);
            }
            MainModule.FavShowIn(fav_home);
            MainModule.FavShowIn(fav_share);
        }else{
            if(!Information.globalIsMasterAgent){
                MainModule.FavShowOut(fav_deposit);
            }
            if(!Information.globalWhatsApp.isEmpty()){
                MainModule.FavShowOut(fav_whatsapp);
            }
            if(!Information.globalMessenger.isEmpty()){
                MainModule.FavShowOut(fav_messenger);
            }
            MainModule.FavShowOut(fav_home);
            MainModule.FavShowOut(fav_share);
            handler.postDelayed(() -> {
                if(!isRotate) { fav_menu.setAlpha(.3f); }
            }, 5000);
        }
    }
    /* Fav Menu */
}
