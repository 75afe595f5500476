/*
 * Collects the app-wide state and helpers that pages share: endpoint URLs and table names as
 * static fields, sound effects in one static SoundPool, styled SweetAlert dialogs, SQLite lookups,
 * AES string encryption, fragment navigation, player full-screen switching and small view
 * animations. Constructing a MainModule opens a readable database through
 * SQLDatabase.FeedReaderDbHelper and, on the first construction only, loads every sound, so static
 * SoundFX and PlaySoundFX depend on at least one instance having been built. Screen size flows
 * from GetMachineNumber into LoadScreenSize and then into the popup and dialog sizing helpers, so
 * those calls must run in that order before any dialog is sized. Many helpers cast the context to
 * MainActivity, FragmentActivity or Activity, and static flags such as isActivityVisible and
 * isHomeActived are read and written across pages.
 */
package com.evleren.app.Module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.common.base.Charsets;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.evleren.app.Libraries.Chrome.VideoEnabledWebView;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Pages.Home.home;
import com.evleren.app.R;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class MainModule {
    public static int globalSqlVersion  = 38;
    public static double globalAppVersion  = 1.20240908;

    public static boolean isDashboardEnabled = false;
    public static boolean isDashboardEventActived = false;
    /**
     * Read once from the evleren.server system property when the class loads, with a built-in
     * default; every endpoint field below appends its path to this value.
     */
    public static String globalServerHost = System.getProperty("evleren.server", "https://api.app-server.example/");
    /**
     * Each endpoint string is concatenated during class initialization, so assigning
     * globalServerHost later leaves these URLs pointing at the old host.
     */
    public static String globalJspFirebase = globalServerHost+"app/xFirebase.jsp";
    public static String globalJspPublic = globalServerHost+"app/xPublic.jsp";
    public static String globalJspRegister = globalServerHost+"app/xRegistration.jsp";
    public static String globalJspLogin = globalServerHost+"app/xLogin.jsp";
    public static String globalJspProfile = globalServerHost+"app/xProfile.jsp";
    public static String globalJspReports = globalServerHost+"app/xReports.jsp";
    public static String globalJspWinloss = globalServerHost+"app/xWinloss.jsp";
    public static String globalJspCustomer = globalServerHost+"app/xCustomer.jsp";
    public static String globalJspDeposit = globalServerHost+"app/xDeposit.jsp";
    public static String globalJspWithdrawal = globalServerHost+"app/xWithdrawal.jsp";

    public static String globalJspScore = globalServerHost+"app/xScore.jsp";


 public static String globalJspChat = globalServerHost+"app/xChat.jsp";
    public static String globalJspPostBet = globalServerHost+"app/xPostBet.jsp";
    public static String globalJspEvent = globalServerHost+"app/xEvent.jsp";
    public static String globalJspWebApp = globalServerHost+"app/xWebApp.jsp";
    public static String globalJspOpenGame = globalServerHost+"app/xGame.jsp";

    public static JSONArray globalArrayOnlineUsers;
    public static int globalOnlineUsers = 0;
    public static String parentProfile;

    /**
     * Table names are pasted directly into SQL text by the query helpers below, so each must stay
     * a plain SQLite identifier.
     */
    public static String globalTableApp = "app";
    public static String globalTableImage = "image";
    public static String globalTableNotification = "notification";

    public static String globalTableProfile = "profile";
    public static String globalTableCustomer = "customer";
    public static String globalTableAccount = "account";
    public static String globalTableDeposit = "deposit";
    public static String globalTableOperator = "operator";
    public static String globalTableSettings = "settings";

    public static String globalTableArena   = "arena";
    public static String globalTableEvent   = "event";
    public static String globalTableScoreBet   = "score_bet";
    public static String globalTableScoreRequest   = "score_request";
    public static String globalTableNewAccount      = "new_account";
    public static String globalTableResult      = "result";

    public static String globalTableRemittance      = "remittance";
    public static String globalTableBankAccount      = "bank_account";
    public static String globalTableOperatorBank      = "operator_bank";
    public static String globalTableWithdrawal      = "withdrawal";

    public static String globalTableRequest      = "request";
    public static String globalTablePromo      = "promo";
    public static String globalTableOnlineAccount      = "online_account";

    public static String globalTableGameList = "game_list";
    public static String globalTableGameCategory = "game_category";
    public static String globalTableGameFeatured = "game_featured";
    public static String globalTableGameHotGame = "game_most_played";
    public static String globalTableGameTopRate = "game_top_rated";
    public static String globalTableGameReportView = "game_report_view";

    public static String globalLocationLatitude = "";
    public static String globalLocationLongitude = "";
    public static String globalLocationAddress = "";

    public static boolean synchGameData = false;
    public static String globalEventCLassSession;
    /**
     * Cleared by both ForwardFragment and BackwardFragment on every navigation.
     */
    public static boolean  isHomeActived = false;

    public static String globalTrend = "";
    public static boolean globalSessionExpired = false;

    public static String noCreditMessage = "Please Top Up Score to watch Live";
    public static boolean globalEnableErrorMessage = true;
    /**
     * SoundFX plays nothing while this is false; it starts false, so sounds stay silent until
     * other code sets it.
     */
    public static boolean isActivityVisible = false;

    public static boolean globalisGPSenable = false;

    public static int globalListviewRowLimit = 20;
    public static int profilePageCurrentPosition = 0;

    /**
     * Shared by every instance; it is created and filled only by the first MainModule constructor
     * and is null until then.
     */
    public static SoundPool soundPool;
    /**
     * Each sound_* field holds the sound ID returned by SoundPool.load, which PlaySoundFX passes
     * to play; the fields stay 0 until the pool is built.
     */
    public  static int sound_chat_received;
    public static int sound_add_bet;
    public static int sound_bets_success;
    public  static int sound_btn_click;

    public static int sound_alert_lose;
    public static int sound_exclamation;
    public static int sound_error_alert;
    public static int sound_error_confirm;
    public static int sound_notification;
    public static int sound_alert_success;
    public static int sound_alert_win;
    public static int sound_selection;
    public static int sound_chat_sent;
    public static int sound_popup_push;
    public static int sound_alert_request;
    public static int sound_page_buy_credit;
    public static int sound_deleted;
    public static int sound_alert_winnings;

    public static int sound_status_standby;
    public static int sound_status_open;
    public static int sound_status_lastcall;
    public static int sound_status_closed;
    public static int sound_alert_result;


    /** LOCAL USER INFORMATIONS **/
    Context context;
    /**
     * Filled by GetMachineNumber; globalScreendisplay must be set before LoadScreenSize runs.
     */
    public static String globalAndroidId;
    public static String globalAndroidModel;
    public static Display  globalScreendisplay;
    /**
     * Pixel sizes written by LoadScreenSize and read by the popup and dialog sizing helpers, so
     * those helpers see 0 until it has run.
     */
    public static int globalScreenWidth;
    public static int globalScreenHeight;

    /**
     * Readable handle opened in the constructor and used by every query helper; isColumnExist
     * replaces it with a freshly opened one.
     */
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;

    /**
     * Static player references that pages assign; DisableVideo and EnableVideo act on whichever
     * are non-null, whatever instance calls them.
     */
    public static VideoEnabledWebView video_webview_stream;
    public static YouTubePlayer youtube_player;
    public static ExoPlayer exoPlayer;
    public static JCVideoPlayerStandard video_jc_player;

    /**
     * Silences each registered player by its own means: YouTube is paused, ExoPlayer stopped, the
     * web view pointed at a blank page and the JC player given an empty URL before preparing
     * again.
     */
    public void  DisableVideo(){

        if(youtube_player != null){
            youtube_player.pause();
        }

        if(exoPlayer != null){
            exoPlayer.stop();
        }

        if(video_webview_stream != null){
            // unload the stream page
            video_webview_stream.loadUrl("about:blank");
        }

        // The URL is blanked first so the following prepare call has no stream to load.
        if(video_jc_player != null){
            video_jc_player.url = "";
            video_jc_player.prepareMediaPlayer();
        }

    }

    /**
     * Restarts playback only while an event is active and not closed; globalEventLiveMode selects
     * which single player is prepared and must not be null. The web view and YouTube player are
     * not restarted here.
     */
    public void EnableVideo(){
        if(Information.globalActiveEvent && !Information.globalEventClosed) {
            if (Information.globalEventLiveMode.equals("stream_player") && exoPlayer != null) {
                exoPlayer.prepare();
            } else if (Information.globalEventLiveMode.equals("video_player") && video_jc_player != null) {
                video_jc_player.prepareMediaPlayer();
            }
        }
    }

    /**
     * Moves the web player between its inline container and the activity's root content view.
     * context must be a MainActivity whose layout contains R.id.video_web_layout.
     */
    public void setWebPlayerFullScreen(Context context,VideoEnabledWebView v_player, boolean expand){
        try{
            ViewGroup parentView = ((MainActivity)context).findViewById(android.R.id.content);
            ViewGroup videoLayout = ((MainActivity)context).findViewById(R.id.video_web_layout);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Expanding hides the status and navigation bars in sticky immersive mode, hides the
            // action bar when there is one and locks landscape before the view is moved.
            if(expand) {
                // Hide Status Bar
                ((MainActivity)context).getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // Hide Action Bar
                if(((MainActivity)context).getSupportActionBar() != null)
                    ((MainActivity)context).getSupportActionBar().hide();

                ((MainActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


                // A view can have only one parent, so it is detached from wherever it sits before
                // being added to the content root; addView would otherwise throw.
                if (v_player.getParent() != null) {
                    ViewGroup parent = (ViewGroup) v_player.getParent();
                    parent.removeView(v_player);
                }

                // MATCH_PARENT params make the player fill the whole content area.
                parentView.addView(v_player,params);


            }else{

                ((MainActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Collapsing reverses the move, returning the player to the inline layout with
                // that layout's default params; system UI visibility and the action bar are not
                // touched in this branch.
                parentView.removeView(v_player);
                videoLayout.addView(v_player);

            }

        }catch (Exception e){
            // Failures are logged rather than thrown, so callers get no signal that the move did
            // not happen.
            Log.e("webview",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same reparenting as setWebPlayerFullScreen, for an ExoPlayer StyledPlayerView and the
     * R.id.video_exo_layout container.
     */
    public void setExoFullScreen(Context c,StyledPlayerView v_player, boolean expand){
        try{
            ViewGroup parentView = ((MainActivity)c).findViewById(android.R.id.content);
            ViewGroup videoLayout = ((MainActivity)c).findViewById(R.id.video_exo_layout);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if(expand) {
                // Hide Status Bar
                ((MainActivity)c).getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // Hide Action Bar
                if(((MainActivity)c).getSupportActionBar() != null)
                    ((MainActivity)c).getSupportActionBar().hide();

                ((MainActivity)c).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


                if (v_player.getParent() != null) {
                    ViewGroup parent = (ViewGroup) v_player.getParent();
                    parent.removeView(v_player);
                }

                // The controller is hidden on both expand and collapse, so the player appears
                // without its controls after either move.
                v_player.hideController();
                parentView.addView(v_player,params);


            }else{
                ((MainActivity)c).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                v_player.hideController();
                parentView.removeView(v_player);
                videoLayout.addView(v_player);

            }

        }catch (Exception e){
            Log.e("exo_player",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens the shared readable database, defaults the animation volume and, only while the static
     * pool is still null, builds the SoundPool and loads all 23 sounds, so later instances reuse
     * the same sound IDs.
     */
    public MainModule(Context c){
        context = c;
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();


        // A stored volume of exactly 0.0 is replaced by full volume 1.0; any other value,
        // including small non-zero ones, is kept.
        Information.globalAnimationVolume                      = (Information.globalAnimationVolume == 0.0f) ? 1.0f : Information.globalAnimationVolume;

        if(soundPool == null){
            // Up to 24 streams may play at once on the music stream; the 23 sounds below are each
            // loaded with priority 1.
            soundPool = new SoundPool(24, AudioManager.STREAM_MUSIC, 100);
            sound_chat_received	= soundPool.load(context, R.raw.chat_received, 1);
            sound_add_bet  = soundPool.load(context, R.raw.add_bet, 1);
            sound_bets_success  = soundPool.load(context, R.raw.bets_success, 1);
            sound_btn_click  = soundPool.load(context, R.raw.btn_click, 1);
            sound_alert_lose  = soundPool.load(context, R.raw.alert_lose, 1);
            sound_exclamation  = soundPool.load(context, R.raw.exclamation, 1);
            sound_error_alert  = soundPool.load(context, R.raw.error_alert, 1);
            sound_error_confirm  = soundPool.load(context, R.raw.error_confirm, 1);
            sound_notification  = soundPool.load(context, R.raw.notification, 1);
            sound_alert_success  = soundPool.load(context, R.raw.alert_success, 1);
            sound_alert_win  = soundPool.load(context, R.raw.alert_win, 1);
            sound_selection  = soundPool.load(context, R.raw.selection, 1);
            sound_chat_sent  = soundPool.load(context, R.raw.chat_sent, 1);
            sound_popup_push  = soundPool.load(context, R.raw.popup_push, 1);
            sound_alert_request  = soundPool.load(context, R.raw.alert_request, 1);
            sound_page_buy_credit  = soundPool.load(context, R.raw.page_buy_credit, 1);
            sound_deleted  = soundPool.load(context, R.raw.deleted, 1);
            sound_alert_winnings  = soundPool.load(context, R.raw.alert_winnings, 1);

            sound_status_standby  = soundPool.load(context, R.raw.status_standby, 1);
            sound_status_open  = soundPool.load(context, R.raw.status_open, 1);
            sound_status_lastcall  = soundPool.load(context, R.raw.status_lastcall, 1);
            sound_status_closed  = soundPool.load(context, R.raw.status_closed, 1);
            sound_alert_result  = soundPool.load(context, R.raw.alert_result, 1);
        }
    }

    /**
     * Static request queue shared by callers; this class never assigns it.
     */
    public static RequestQueue PostQueue;

    /* ENCRYPTION */
    static public String globalEncryptionKey 	        = "ENCRYPTION_KEY_PLACEHOLDER";
    public static String globalErrorPopupMessage		= "System encounter error during processing your request! Please check your internet connection try again in a few seconds";
    public static String globalGameOpenUrl = "https://app-site.example/play";

    /**
     * Shows a non-cancelable progress dialog with an orange bar and the message as its title;
     * nothing here dismisses it, so the caller must.
     */
    public static void  ProcessDialog(SweetAlertDialog dialog, String message){
        dialog.getProgressHelper().setBarColor(Color.parseColor("#e66f04"));
        dialog.setTitleText(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Plays the success sound, shows a non-cancelable success dialog with a fixed title and
     * returns it so the caller can attach a confirm listener, since none is set here.
     */
    public SweetAlertDialog ShowSuccessDialog(String message,String button_label){
        SoundFX(context,"success_alert");
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        dialog.getProgressHelper().setBarColor(R.color.main_green_color);
        dialog.setTitleText("Hurray!");
        dialog.setContentText(message);
        dialog.setCancelable(false);
        dialog.setConfirmText(button_label);

        dialog.show();

        //Change Confirm Button
        Button closebtn = dialog.getButton(SweetAlertDialog.BUTTON_POSITIVE);
        // Buttons are restyled only after show(), because the dialog creates its views as it is
        // shown and the lookup would find nothing earlier.
        closebtn.setBackground(context.getResources().getDrawable(R.drawable.btn_popup_positive));

        return dialog;
    }

    /**
     * Warning dialog with confirm and cancel buttons and no sound; it is already showing when
     * returned, and the caller supplies both click listeners.
     */
    public SweetAlertDialog ShowConfirmationDialog(String title, String message,String button_label){
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.getProgressHelper().setBarColor(R.color.red_btn_bg_color);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setCancelable(false);
        dialog.setConfirmText(button_label);

        dialog.show();

        //Change Cancel Button
        Button btncancel = dialog.getButton(SweetAlertDialog.BUTTON_NEGATIVE);
        // Cancel gets the negative style and confirm the positive one.
        btncancel.setBackground(context.getResources().getDrawable(R.drawable.btn_popup_negative));
        //Change Confirm Button
        Button closebtn = dialog.getButton(SweetAlertDialog.BUTTON_POSITIVE);
        closebtn.setBackground(context.getResources().getDrawable(R.drawable.btn_popup_positive));

        return dialog;
    }

    /**
     * Like ShowSuccessDialog but with the bet sound; any exception while building or showing is
     * printed and null is returned, so callers must check for null.
     */
    public SweetAlertDialog BetSuccessDialog(String message,String button_label){

        try{
            SoundFX(context,"bet_success");
            SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
            dialog.getProgressHelper().setBarColor(R.color.main_green_color);
            dialog.setTitleText("Hurray!");
            dialog.setContentText(message);
            dialog.setCancelable(false);
            dialog.setConfirmText(button_label);

            dialog.show();

            //Change Confirm Button
            Button closebtn = dialog.getButton(SweetAlertDialog.BUTTON_POSITIVE);
            closebtn.setBackground(context.getResources().getDrawable(R.drawable.btn_popup_positive));

            return dialog;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Error dialog that back or an outside touch can cancel, returned without a confirm listener;
     * its confirm button uses the negative style.
     */
    public SweetAlertDialog ShowErrorDialogConfirm(String title, String message, String button_label){
        SoundFX(context,"error_alert");

        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        dialog.getProgressHelper().setBarColor(R.color.red_btn_bg_color);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setCancelable(true);
        dialog.setConfirmText(button_label);

        dialog.show();

        //Change Confirm Button
        Button closebtn = dialog.getButton(SweetAlertDialog.BUTTON_POSITIVE);
        closebtn.setBackground(context.getResources().getDrawable(R.drawable.btn_popup_negative));

        return dialog;
    }

    /**
     * Static error dialog for callers without a MainModule instance; confirm dismisses with
     * animation and plays the popup sound, and nothing is returned.
     */
    public static void ShowErrorDialog(Context c,String title, String message,String button_label){
        SoundFX(c,"error_alert");

        SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE);
        dialog.getProgressHelper().setBarColor(R.color.red_btn_bg_color);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setCancelable(true);
        dialog.setConfirmText(button_label);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                dialog.dismissWithAnimation();
                SoundFX(c,"popup_push");
            }
        });

        dialog.show();

        //Change Confirm Button
        Button closebtn = dialog.getButton(SweetAlertDialog.BUTTON_POSITIVE);
        closebtn.setBackground(c.getResources().getDrawable(R.drawable.btn_popup_negative));
    }

    /**
     * Same as the four-argument overload plus a type checked on confirm: "maintenance" and
     * "session" end the session through MainActivity.SessionExit, so c must be a MainActivity for
     * those types, while any other type only dismisses.
     */
    public static void ShowErrorDialog(Context c,String type, String title, String message,String button_label){
        SoundFX(c,"error_alert");

        SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE);
        dialog.getProgressHelper().setBarColor(R.color.red_btn_bg_color);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setCancelable(true);
        dialog.setConfirmText(button_label);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                dialog.dismissWithAnimation();
                SoundFX(c,"popup_push");

                // type is read inside the click handler, so it must not be null.
                if(type.equals("maintenance") || type.equals("session"))
                ((MainActivity)c).SessionExit();
            }
        });

        dialog.show();

        //Change Confirm Button
        Button closebtn = dialog.getButton(SweetAlertDialog.BUTTON_POSITIVE);
        closebtn.setBackground(c.getResources().getDrawable(R.drawable.btn_popup_negative));
    }

    /**
     * Shows a non-cancelable blocked-account dialog whose only button ends the session; it does
     * nothing once the MainActivity is finishing, since showing a dialog on a finishing activity
     * can fail.
     */
    public void AccountBlockedDialog(final String title, final String message){

        if (!((MainActivity)context).isFinishing()) {
            final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#9D0000"));
            dialog.setTitleText(title);
            dialog.setContentText(message);
            dialog.setCancelable(false);
            dialog.setConfirmText("OKAY");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    SoundFX(context,"popup_push");
                    sDialog.dismissWithAnimation();
                    dialog.dismissWithAnimation();

                    ((MainActivity)context).SessionExit();
                }
            });

            dialog.show();

            //Change Confirm Button
            Button closebtn = dialog.getButton(SweetAlertDialog.BUTTON_POSITIVE);
            closebtn.setBackground(context.getResources().getDrawable(R.drawable.btn_popup_negative));
        }
    }

    /**
     * Runs select column from table_name and returns the value from the last row read, or "" when
     * there are no rows. Both arguments are pasted into the SQL, and column must be a single name
     * matching the result column, or getColumnIndex gives -1.
     */
    public String QuerySingleInfo(String column,String table_name){
        String data = "";
        Cursor cursor = db.rawQuery("select "+column+" from "+table_name, null);

        if(cursor.moveToFirst()) {
            do {
                // Each row overwrites data, so with several rows only the last survives; a SQL
                // NULL comes back as null rather than "".
                data = cursor.getString(cursor.getColumnIndex(column));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return data;
    }

    /**
     * column is the select list and return_col the one read back, so column may name several
     * columns, e.g. column "id, name" with return_col "name". qry_string goes after where as raw
     * SQL; the last matching row wins, and "" is returned when none match.
     */
    public String QuerySingleData(String column,String return_col,String table_name,String qry_string){
        String data = "";
        Cursor cursor = db.rawQuery("select "+column+" from "+table_name+" where "+qry_string, null);

        if(cursor.moveToFirst()) {
            do {
                data = cursor.getString(cursor.getColumnIndex(return_col));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return data;
    }

    /**
     * Returns 0 both for an empty table and for a table that does not exist, because the count
     * query runs only after isTableExists succeeds.
     */
    public  int CountRecord(String table_name){
        int result = 0;
        //check table exist
        if(isTableExists(table_name)) {
            Cursor cursor = db.rawQuery("select count(*) as cnt from " + table_name, null);

            if (cursor.moveToFirst()) {
                do {
                    // count(*) yields exactly one row, so the loop body runs once.
                    result = cursor.getInt(cursor.getColumnIndex("cnt"));
                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        return  result;
    }

    /**
     * Counts rows matching the raw where clause qry_string; there is no existence check here, so a
     * missing table or malformed clause makes rawQuery throw.
     */
    public  int CountQry(String table_name,String qry_string){
        int result = 0;

                        Cursor cursor = db.rawQuery("select count(*) as cnt from " + table_name+" where "+qry_string, null);

                        if (cursor.moveToFirst()) {
                            do {
                                result = cursor.getInt(cursor.getColumnIndex("cnt"));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();



        return  result;
    }

    /**
     * Lets callers get null instead of handling the checked MalformedURLException.
     */
    public static URL TryURL(String url){
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens a full-screen image viewer over the list, starting at the first item and showing a
     * progress bar while each image loads.
     */
    public <T> void PopUpDisplayImages(List<T> images){


        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                .setProgressBarImage(new ProgressBarDrawable());

        new ImageViewer.Builder<>(context, images)

                .setCustomDraweeHierarchyBuilder(builder)
                .setStartPosition(0)

                .show();
    }

    /**
     * Encrypts UTF-8 text with AES in CBC mode with PKCS5 padding and returns Base64; on any
     * failure the stack trace is printed and "" is returned.
     */
    public static String Encrypt(String text) {
        String results = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The key is the first 16 bytes of the UTF-8 encoded globalEncryptionKey, padded with
            // zero bytes when shorter and cut at 16 when longer, which gives AES-128.
            byte[] keys = new byte[16];
            byte[] b = globalEncryptionKey.getBytes(Charsets.UTF_8);
            int len = b.length;
            if (len > keys.length) {
                len = keys.length;
            }
            System.arraycopy(b, 0, keys, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(keys, "AES");
            // The same 16 bytes also serve as the IV; Decrypt and isEncrypted build the identical
            // key and IV, so changing the derivation in one place breaks the other two.
            IvParameterSpec ivSpec = new IvParameterSpec(keys);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] results1 = cipher.doFinal(text.getBytes(Charsets.UTF_8));
            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline; trim
            // drops the trailing newline but keeps any inner line breaks.
            results = Base64.encodeToString(results1, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            results = "";
        }

        return results.trim();
    }

    /**
     * Reverses Encrypt: Base64-decodes, decrypts with the same derived key and IV and reads UTF-8.
     * Bad Base64, a different key or bad padding all yield "", the same result as decrypting an
     * encrypted empty string.
     */
    public static String Decrypt(String text) {

        String results = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keys = new byte[16];
            byte[] bs = globalEncryptionKey.getBytes(Charsets.UTF_8);
            int len = bs.length;
            if (len > keys.length) {
                len = keys.length;
            }
            System.arraycopy(bs, 0, keys, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(keys, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keys);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            byte[] decipheredBytes = cipher.doFinal(decoded);
            results = new String(decipheredBytes, Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            results = "";
        }

        // Trimming also strips whitespace that was at either end of the original plaintext.
        return results.trim();
    }

    /**
     * Returns true when text Base64-decodes and decrypts with valid padding under the shared key,
     * and false on any exception; the decrypted string is built only to run the full decode path
     * and is then discarded.
     */
    static public boolean isEncrypted(String text){
        boolean result;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keys = new byte[16];
            byte[] bs = globalEncryptionKey.getBytes(Charsets.UTF_8);
            int len = bs.length;
            if (len > keys.length) {
                len = keys.length;
            }
            System.arraycopy(bs, 0, keys, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(keys, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keys);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            byte[] decipheredBytes = cipher.doFinal(decoded);
            new String(decipheredBytes, Charsets.UTF_8);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Writes the three Information settings into every row of the app table, as the UPDATE has no
     * where clause; the values are embedded as quoted strings in the SQL text.
     */
    public void ApplyAppSettings(){
        db.execSQL("UPDATE "+globalTableApp+" set volume_anim='"+Information.globalAnimationVolume+"', display_commission='"+Information.globalDisplayCommission+"', display_fav='"+Information.globalDisplayFav+"'");

    }

    /**
     * Maps a sound name to its loaded sound ID and plays it, but only while isActivityVisible is
     * true; an unrecognized name plays nothing. Exceptions, such as a null type or a pool that was
     * never built, are printed and swallowed.
     */
    public static void SoundFX(Context c, String type){

        try{
            if(isActivityVisible == false)
                return;

            if (type.equals("received")) {
                PlaySoundFX(sound_chat_received);

            } else if (type.equals("add_bet")) {
                PlaySoundFX(sound_add_bet);

            } else if (type.equals("bet_success")) {
                PlaySoundFX(sound_bets_success);

            } else if (type.equals("btn_click")) {
                PlaySoundFX(sound_btn_click);
            } else if (type.equals("lose_alert")) {
                PlaySoundFX(sound_alert_lose);
            } else if (type.equals("exclamation_alert")) {
                PlaySoundFX(sound_exclamation);
            } else if (type.equals("error_alert")) {
                PlaySoundFX(sound_error_alert);
            } else if (type.equals("error_confirm")) {
                PlaySoundFX(sound_error_confirm);
            } else if (type.equals("notification")) {
                PlaySoundFX(sound_notification);
            } else if (type.equals("success_alert")) {
                PlaySoundFX(sound_alert_success);
            } else if (type.equals("win_alert")) {
                PlaySoundFX(sound_alert_win);
            } else if (type.equals("selection")) {
                PlaySoundFX(sound_selection);
            } else if (type.equals("sent")) {
                PlaySoundFX(sound_chat_sent);
            } else if (type.equals("popup_push")) {
                PlaySoundFX(sound_popup_push);
            } else if (type.equals("request_alert")) {
                PlaySoundFX(sound_alert_request);
            } else if (type.equals("page_buy_credit")) {
                PlaySoundFX(sound_page_buy_credit);
            } else if (type.equals("deleted")) {
                PlaySoundFX(sound_deleted);
            }  else if (type.equals("winnings_alert")) {
                PlaySoundFX(sound_alert_winnings);
            }else if (type.equals("status_standby")) {
                PlaySoundFX(sound_status_standby);
            }else if (type.equals("status_open")) {
                PlaySoundFX(sound_status_open);
            }else if (type.equals("status_lastcall")) {


                PlaySoundFX(sound_status_lastcall);

            }else if (type.equals("status_closed")) {
                PlaySoundFX(sound_status_closed);
            }else if (type.equals("alert_result")) {
                PlaySoundFX(sound_alert_result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays at globalAnimationVolume on both channels with priority 1, no loop and normal rate;
     * soundPool must already exist, which the first MainModule constructor ensures.
     */
    public  static void PlaySoundFX(int resid){

                soundPool.play(resid, Information.globalAnimationVolume, Information.globalAnimationVolume, 1, 0, 1f);

    }

    /**
     * nextInt gives 0 to 899999999, so adding 999999999 yields 999999999 to 1899999998, which
     * stays below Integer.MAX_VALUE; every result but the minimum has 10 digits.
     */
    public String getAppReference(){
        Random r = new Random();
        int rs = r.nextInt(900000000) + 999999999;
        return Integer.toString(rs);
    }

    /**
     * Scales a bitmap keeping its aspect ratio: with dir "x" newWidth is the target width, with
     * "y" it is the target height. For 400x300 and 200, "x" gives scale 0.5 and 200x150; "y" gives
     * scale 200/300, width 266.67 truncated to 266, so 266x200. Any other dir returns the input
     * unchanged, and null returns null.
     */
    public Bitmap getProportionalBitmap(Bitmap bitmap, int newWidth, String dir) {

        if (bitmap == null) {
            return null;
        }

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        // dir is compared in lower case, so "X" and "Y" behave the same.
        if(dir.toLowerCase().equals("x")) {
            float xScale = (float) newWidth / sourceWidth;
            float newHeight = sourceHeight * xScale;

            return Bitmap.createScaledBitmap(bitmap, newWidth, (int)newHeight, true);
        }else if(dir.toLowerCase().equals("y")){
            float yScale = (float) newWidth / sourceHeight;
            float newWidthProportion = sourceWidth * yScale;

            return Bitmap.createScaledBitmap(bitmap,  (int)newWidthProportion,newWidth, true);
        }else{

            return  bitmap;
        }

    }

    /**
     * Replaces the main frame's content with a new home fragment, with no animation and no
     * back-stack entry; context must be a FragmentActivity.
     */
    public static void RecreateHomeFragment(Context context){
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mframelayout,new home(context));
        transaction.commit();
    }

    /**
     * Fills the header title and subtitle found in v and, when support_back is set, makes the back
     * button navigate to f, the page to return to, with the backward animation.
     */
    public static void SetupFragment(Context c, View v, Fragment f, String title, String subtitle, boolean support_back){
        LinearLayout btn_back_page = v.findViewById(R.id.btn_back_page);
        TextView txtParentTitle = v.findViewById(R.id.txtParentTitle);
        TextView txtPageTitle = v.findViewById(R.id.txtPageTitle);

        txtParentTitle.setText(title);
        txtPageTitle.setText(subtitle);

        if(support_back) {
            btn_back_page.setOnClickListener(view -> BackwardFragment(c, f));
        }
    }

    /**
     * Shows fragment in the main frame with right-to-left slide animations, plays the click sound
     * and clears isHomeActived. The transaction is not added to the back stack, and popBackStack
     * afterwards asks the manager to pop its top entry, if any, asynchronously.
     */
    public static void ForwardFragment(Context context,Fragment fragment){
        SoundFX(context,"btn_click");
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations( R.transition.enter_from_right,R.transition.exit_to_left,
                R.transition.enter_from_left, R.transition.exit_to_right);

        transaction.replace(R.id.mframelayout,fragment);
        transaction.commit();
        fragmentManager.popBackStack();
        isHomeActived = false;
    }

    /**
     * Mirror of ForwardFragment with the slide directions reversed, so returning to fragment
     * animates left-to-right.
     */
    public static void BackwardFragment(Context context,Fragment fragment){
        SoundFX(context,"btn_click");
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations( R.transition.enter_from_left,R.transition.exit_to_right,
                R.transition.enter_from_right, R.transition.exit_to_left);
        transaction.replace(R.id.mframelayout,fragment);
        transaction.commit();
        fragmentManager.popBackStack();
        isHomeActived = false;
    }

    /**
     * Sets l_linear to 90 percent of screen width, e.g. 1080 - (int)108.0 = 972 px on a 1080 px
     * screen, gives the window the input-method animation, removes dimming and makes its
     * background transparent. globalScreenWidth must be loaded first, or the width comes out 0.
     */
    public void PopupSizeConfig(Dialog dialog,LinearLayout l_linear){
        //Set New Width
        ViewGroup.LayoutParams params =  l_linear.getLayoutParams();

        int new_width = globalScreenWidth - (int)(globalScreenWidth * .10);
        params.width = new_width;
        l_linear.setLayoutParams(params);

        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Same sizing and window setup as PopupSizeConfig for a RelativeLayout root, except the window
     * background is left as it is.
     */
    public void PopupSizeConfigRelative(Dialog dialog,RelativeLayout rl_linear){
        //Set New Width
        ViewGroup.LayoutParams params =  rl_linear.getLayoutParams();

        int new_width = globalScreenWidth - (int)(globalScreenWidth * .10);
        params.width = new_width;
        rl_linear.setLayoutParams(params);

        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Computes whole years from a birth date to now; month is zero-based as in Calendar, and a
     * date later than now throws IllegalArgumentException. The year difference drops by one when
     * the birthday has not yet come this year: a later birth month than the current month, or the
     * same month with a later day.
     */
    public int getAge(int year, int month, int day){
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month, day);

        if (dob.after(today)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }

        int year1 = today.get(Calendar.YEAR);
        int year2 = dob.get(Calendar.YEAR);
        int age = year1 - year2;

        int month1 = today.get(Calendar.MONTH);
        int month2 = dob.get(Calendar.MONTH);
        if (month2 > month1) {
            age--;
        } else if (month1 == month2) {
            int day1 = today.get(Calendar.DAY_OF_MONTH);
            int day2 = dob.get(Calendar.DAY_OF_MONTH);
            if (day2 > day1) {
                age--;
            }
        }

        Log.i("isLegalAge","AGE : "+age);
        return age;
    }

    /**
     * Maps a notification type string to a drawable ID; "score" and "score_add" share one icon,
     * and any other unlisted type gets the launcher icon. favicon must not be null.
     */
    public static int LoadFavicon(String favicon){
        int favicon_path =  R.drawable.profile_announcement_icon;

        if(favicon.equals("video")) {
            favicon_path =  R.drawable.icon_youtube;
        }else if(favicon.equals("score") || favicon.equals("score_add")) {
            favicon_path =  R.drawable.icon_score_add;
        }else if(favicon.equals("score_deduct")) {
            favicon_path =  R.drawable.icon_score_deduct;
        }else if(favicon.equals("commission")) {
            favicon_path =  R.drawable.icon_commission;
        }else if(favicon.equals("announcement")) {
            favicon_path =  R.drawable.profile_announcement_icon;
        }else if(favicon.equals("winnings")) {
            favicon_path =  R.drawable.profile_winnings_icon;
        }else if(favicon.equals("claims")) {
            favicon_path =  R.drawable.icon_checked;
        }else if(favicon.equals("power-up")) {
            favicon_path =  R.drawable.profile_power_ap;
        }else if(favicon.equals("buy_credit")) {
            favicon_path =  R.drawable.icon_score;
        }else if(favicon.equals("block")) {
            favicon_path =  R.drawable.icon_alert;
        }else if(favicon.equals("unblock")) {
            favicon_path =  R.drawable.icon_unblock;
        }else{  favicon_path =  R.mipmap.ic_launcher; }


        return favicon_path;
    }

    /**
     * Stores the upper-cased Android ID, the device model and the default display; context must be
     * an Activity, and LoadScreenSize reads the display saved here.
     */
    public void GetMachineNumber(Context context) {
        globalAndroidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).toUpperCase();
        globalAndroidModel = android.os.Build.MODEL;
        globalScreendisplay = ((Activity) context).getWindowManager().getDefaultDisplay();

    }

    /**
     * Copies the display size into globalScreenWidth and globalScreenHeight; GetMachineNumber must
     * have run first, or globalScreendisplay is null and this throws.
     */
    public void LoadScreenSize(Context context){
        Point size = new Point();
        globalScreendisplay.getSize(size);
        globalScreenWidth = size.x;
        globalScreenHeight =  size.y;
    }

    /**
     * Looks the name up in sqlite_master through a bound parameter; returns true when at least one
     * row matches, and false when none match, the cursor is null or the query throws.
     */
    public boolean isTableExists(String table_name) {
        try {
            String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";

            Cursor cursor = db.rawQuery(query, new String[]{table_name});

            if(cursor!=null) {
                if(cursor.getCount()>0) {
                    cursor.close();
                    return true;
                }else{

                    cursor.close();
                    return false;
                }
            }else{

                return false;
            }

        }catch (Exception e){

            e.printStackTrace();
        }

        return false;
    }

    /**
     * Selects zero rows from the table, which still yields its column names, and reports whether
     * Column_Name is among them. It first reopens the helper and replaces the shared db handle. If
     * the query throws, e.g. for a missing table, result keeps its initial true and that is
     * returned.
     */
    public boolean isColumnExist(String Table_Name,String Column_Name){
        boolean result = true;
        try{
            String query = "SELECT * FROM "+Table_Name+" LIMIT 0";

            Database = new SQLDatabase.FeedReaderDbHelper(context);
            db  = Database.getReadableDatabase();
            Cursor c = db.rawQuery(query, null);
            int index = 0;
            index = c.getColumnIndex(Column_Name);

            return index  != -1;
        }catch (Exception e){

        }

        return result;
    }

    /**
     * Picks a random drawable from one of three resource arrays chosen by type "M", "D" or "W" and
     * sets it on the dialog's R.id.dialog_choose_bg image. type must be one of those three and
     * context non-null, or photos or ress stays null and the call throws.
     */
    public void LoadRandomBG(Context context,Dialog dialog,String type){
        ImageView iv_wager_bg = dialog.findViewById(R.id.dialog_choose_bg);
        Resources ress = null;
        if(context != null){
            ress = context.getResources();
        }

        TypedArray photos = null;
        if (type.equals("M")){
            photos = ress.obtainTypedArray(R.array.choose_meron);
        } else if (type.equals("D")){
            photos = ress.obtainTypedArray(R.array.choose_draw);
        } else if (type.equals("W")){
            photos = ress.obtainTypedArray(R.array.choose_wala);
        }


        // nextInt(length) gives an index from 0 to length-1, so the array must not be empty;
        // getResourceId falls back to -1 for an entry that is not a resource.
        int rand = new Random().nextInt(photos.length());
        int res = photos.getResourceId(rand, -1);
        iv_wager_bg.setImageResource(res);
    }

    /**
     * Same selection as LoadRandomBG, drawing from the result arrays into R.id.iv_result inside
     * view.
     */
    public void LoadRandomResultBG(Context context,View view,String type){
        ImageView iv_wager_bg = view.findViewById(R.id.iv_result);
        Resources ress = null;
        if(context != null){
            ress = context.getResources();
        }

        TypedArray photos = null;
        if (type.equals("M")){
            photos = ress.obtainTypedArray(R.array.meron_wins);
        } else if (type.equals("D")){
            photos = ress.obtainTypedArray(R.array.draw_wins);
        } else if (type.equals("W")){
            photos = ress.obtainTypedArray(R.array.wala_wins);
        }


        int rand = new Random().nextInt(photos.length());
        int res = photos.getResourceId(rand, -1);
        iv_wager_bg.setImageResource(res);
    }

    /**
     * Always draws from the standby array and sets the pick on R.id.iv_standby; context must not
     * be null.
     */
    public void LoadRandomStandby(Context context,View view){
        ImageView iv_standby = view.findViewById(R.id.iv_standby);
        Resources ress = null;
        if(context != null){
            ress = context.getResources();
        }

        TypedArray photos = null;
        photos = ress.obtainTypedArray(R.array.standby);

        int rand = new Random().nextInt(photos.length());
        int res = photos.getResourceId(rand, -1);
        iv_standby.setImageResource(res);
    }

    /**
     * Same as LoadRandomStandby but draws from the no_credit array, into the same R.id.iv_standby
     * view.
     */
    public void LoadRandomNoCredit(Context context, View view){
        ImageView iv_standby = view.findViewById(R.id.iv_standby);
        Resources ress = null;
        if(context != null){
            ress = context.getResources();
        }

        TypedArray photos = null;
        photos = ress.obtainTypedArray(R.array.no_credit);

        int rand = new Random().nextInt(photos.length());
        int res = photos.getResourceId(rand, -1);
        iv_standby.setImageResource(res);
    }

    /**
     * Wires a custom dialog's title bar: close dismisses, and when resizable is true the maximize
     * and minimize icons swap visibility and resize l_main, otherwise both are hidden. The dialog
     * layout must contain all four ids.
     */
    public void layout_dialog_control(Dialog dialog,LinearLayout l_main,String title,int old_height,boolean resizable){

         ImageView iv_close = dialog.findViewById(R.id.iv_close);
        ImageView iv_maximize = dialog.findViewById(R.id.iv_maximize);
        ImageView iv_minimize = dialog.findViewById(R.id.iv_minimize);
        TextView tv_title = dialog.findViewById(R.id.tv_title);

        tv_title.setText(title);

        iv_close.setOnClickListener(view -> {
            SoundFX(context,"btn_click");
            dialog.dismiss();
        });



        if(resizable) {
            iv_maximize.setOnClickListener(view -> {
                SoundFX(context,"btn_click");
                ViewGroup.LayoutParams params =  l_main.getLayoutParams();
                // Maximized size keeps a 50 px horizontal and 100 px vertical margin, e.g.
                // 1030x2240 on a 1080x2340 screen.
                params.width = globalScreenWidth - 50;
                params.height = globalScreenHeight - 100;
                l_main.setLayoutParams(params);

                iv_minimize.setVisibility(View.VISIBLE);
                iv_maximize.setVisibility(View.GONE);
            });
            iv_minimize.setOnClickListener(view -> {
                SoundFX(context,"btn_click");
                ViewGroup.LayoutParams params =  l_main.getLayoutParams();
                // Minimize returns to the 90 percent width used by PopupSizeConfig; a non-zero
                // old_height restores that exact height, while 0 takes the height from measuring
                // l_main.
                int new_width = globalScreenWidth - (int)(globalScreenWidth * .10);
                params.width = new_width;

                if(old_height == 0){
                    l_main.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.height = l_main.getMeasuredHeight();
                }else{
                    params.height = old_height;
                }

                l_main.setLayoutParams(params);

                iv_maximize.setVisibility(View.VISIBLE);
                iv_minimize.setVisibility(View.GONE);
            });
        }else{
            iv_maximize.setVisibility(View.GONE);
            iv_minimize.setVisibility(View.GONE);
        }

    }


       /**
        * Loads url into iv_icon with a spinner placeholder and an error image, and a tap opens it
        * in the full-screen viewer. Strings of 5 characters or fewer count as no image: the
        * fallback drawable is set and no click listener is added.
        */
       public void ViewImageUrl(ImageView iv_icon,final String url){
        if(url.length() > 5) {
            Picasso.get().load(url).placeholder(R.drawable.spinner_dark).error(R.drawable.img_no_image).into(iv_icon);
            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundFX(context,"btn_click");
                    // The one-item list holds TryURL's result, which is null for a malformed url.
                    PopUpDisplayImages(new ArrayList<URL>() {{
                        add(TryURL(url));
                    }});
                }
            });
        }else{
            iv_icon.setImageResource(R.drawable.img_no_image);
        }
    }

    /**
     * Shares a signup text containing referral_code through the system chooser; the text depends
     * on Information.globalCountry, and for any country other than the two handled it is an empty
     * string.
     */
    public void ShareReferral(String referral_code){
        String slogan =
                (Information.globalCountry.equals("MY")) ? "Welcome new players! Register new account at  https://signup.app-site.example/?ref="+referral_code:
                        (Information.globalCountry.equals("PH")) ? "Welcome to Pinoy Best Sabong App with 1.90 high plasada rate! Register new account at https://ph.app-site.example/?ref="+referral_code:"";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Arena App");
        sendIntent.putExtra(Intent.EXTRA_TEXT, slogan);
        context.startActivity(Intent.createChooser(sendIntent, "choose one"));
    }

    /**
     * Same share flow as ShareReferral, with a download text in place of the referral link.
     */
    public void ShareApp(){
        String slogan =
        (Information.globalCountry.equals("MY")) ? "Welcome new players! Download at https://app-site.example/app-mobile.apk":
        (Information.globalCountry.equals("PH")) ? "Welcome to Pinoy Best Sabong App with 1.90 high plasada rate! Download at https://app-site.example/app-mobile.apk":"";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Arena App");
        sendIntent.putExtra(Intent.EXTRA_TEXT, slogan);
        context.startActivity(Intent.createChooser(sendIntent, "choose one"));
    }

    /**
     * Rotates v to 90 degrees when show is true and back to 0 otherwise over 200 ms, returning
     * show so the caller can keep the new state. The empty listener replaces any listener left on
     * the view's animator, such as the one FavShowOut sets.
     */
    public static boolean FavRotate(View v,boolean show){
        v.animate()
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .rotation(show ? 90f : 0f);

        return  show;
    }

    /**
     * Makes v visible, starts it one view-height lower and transparent, then slides it up while
     * fading in over 200 ms. The empty listener replaces the one FavShowOut may have left on the
     * view's shared animator, whose end callback would otherwise hide v again when this animation
     * ends.
     */
    public static void FavShowIn(final View v){
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        v.animate()
                .setDuration(200)
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(1f)
                .start();
    }

    /**
     * Slides v down by its height while fading out over 200 ms and sets it to GONE only when the
     * animation ends, so it keeps its layout space during the slide.
     */
    public static void FavShowOut(final View v){
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        v.setTranslationY(0);
        v.animate()
                .setDuration(200)
                .translationY(v.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(0f)
                .start();
    }

    /**
     * Puts v in the hidden starting state FavShowIn expects; before v is laid out getHeight is 0,
     * so no offset is applied.
     */
    public static void FavInit(View v){
        v.setVisibility(View.GONE);
        v.setTranslationY(v.getHeight());
        v.setAlpha(0f);
    }

    /**
     * Fetches the public IP as plain text from a check service whose URL comes from the
     * evleren.checkip system property, with a default. The request runs on a new thread, but get()
     * blocks the caller until it ends, up to 15 s to connect plus 15 s per read. Returns null with
     * no connected network, on failure or interruption, and "" for a non-200 response.
     */
    public String getPublicIPAddress(Context context){
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Create a Futuretask
        FutureTask<String> futureRunnable = new FutureTask<String>(()-> {

            // The network state is read on the calling thread before the task starts and only
            // checked here.
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
                return null;
            }


            HttpURLConnection urlConnection = null;
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(System.getProperty("evleren.checkip", "http://checkip.amazonaws.com/"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "Android-device");
                urlConnection.setReadTimeout(15 * 1000);
                urlConnection.setConnectTimeout(15 * 1000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-type", "application/json");
                urlConnection.connect();
                if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Lines are joined without separators, so any line breaks in the body are
                    // dropped.
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                }
                urlConnection.disconnect();
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }


            return result.toString();
        });


        // Create a Thread and execute the Futuretask
        new Thread(futureRunnable).start();

        // Instruct the program to wait for the task to finish
        try {
            // The HTTP call runs on its own thread because Android forbids network access on the
            // main thread, even though the caller still waits here for the result.
            return futureRunnable.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Inserts a report-view row for agent_id only when none exists, so repeated calls keep the
     * first fullname and prev_agent_id; data starts as an empty string and all values are bound as
     * parameters.
     */
    public void WinlossAddView(String agent_id, String fullname, String prev_agent_id){
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) as cnt from " + globalTableGameReportView + " where agentid=?", new String[]{agent_id});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();

        if(count == 0)
            db.execSQL("insert into "+globalTableGameReportView+" (agentid,fullname,data,prev_agentid) values(?,?,'',?) ",
                    new Object[]{agent_id, text_formatting.rchar(fullname), prev_agent_id});
    }

    /**
     * Replaces the stored data for agent_id; it updates nothing when no row exists, so
     * WinlossAddView must have run for that agent first.
     */
    public void WinlossUpdateData(String agent_id, String data){
        db.execSQL("UPDATE  "+globalTableGameReportView+" set data=? where agentid=?", new Object[]{data, agent_id});
    }

    /**
     * Removes every row from the report-view table.
     */
    public void WinlossDeleteView(){
        db.execSQL("DELETE from "+globalTableGameReportView);
    }
}
