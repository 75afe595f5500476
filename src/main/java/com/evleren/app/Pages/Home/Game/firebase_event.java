/*
 * Runs the live betting dashboard for one event session. Firebase value listeners on the event's
 * settings, fight and user nodes copy incoming values into static Information and MainModule
 * fields, then redraw the status, fight number, trends, result, video and pooled totals. Every
 * callback checks that its session string still equals MainModule.globalEventCLassSession before
 * it redraws, so a replaced instance stops touching the views. The constructor binds the views and
 * must run before FetchEventRecord attaches the listeners, and RemoveListeners detaches them.
 * Video switches among four players and a standby image, and online users are counted on a worker
 * thread that reports back by broadcast.
 */
package com.evleren.app.Pages.Home.Game;

import static com.evleren.app.Libraries.Others.text_formatting.CC;
import static com.evleren.app.Libraries.Others.text_formatting.ConvertTexttoNumber;
import static com.evleren.app.Libraries.Others.text_formatting.FormatCurrency;
import static com.evleren.app.Libraries.Others.text_formatting.FormatNumber;
import static com.evleren.app.Libraries.Others.text_formatting.FormatOdds;
import static com.evleren.app.Libraries.Others.text_formatting.ROUND;
import static com.evleren.app.Libraries.Others.text_formatting.isNull;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.evleren.app.Libraries.Chrome.VideoEnabledWebChromeClient;
import com.evleren.app.Libraries.Others.AppUtils;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_post_bet;
import com.evleren.app.Pages.Dialog.dialog_progress;
import com.evleren.app.Pages.Dialog.dialog_web_client;
import com.evleren.app.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is built for each session string passed in. It keeps the handle of every Firebase
 * listener it adds, so re-fetching and RemoveListeners can detach exactly those listeners.
 */
public class firebase_event {
    //PARAMETERS
    MainModule mod;
    /**
     * Helpers built once in the constructor. They are used for local table checks, the cash-in
     * flow, bet and online-user lists, and the random standby, result and no-credit images.
     */
    Information info;
    SQLRecords sql;
    /**
     * Both are derived from rootDash in the constructor. drSettings is rootDash/settings, which
     * holds video, fight, status, result and trends. drFight is rootDash/fight, which holds
     * per-fight bet totals keyed by fight key and is the reference the bet dialog posts under.
     */
    DatabaseReference drSettings;
    DatabaseReference drFight;
    /**
     * Local SQLite handle that ShowFight uses to store the current fight key and number and to
     * clear this event's saved bets.
     */
    SQLiteDatabase db;

    //FIGHT VARIABLES
    String FightKey = "";
    String FightNumber = "";
    /**
     * Counts the new fight keys seen by ShowFight; once it has reached 5, the next new key reloads
     * the video and the count restarts.
     */
    private int count_fight = 0;

    /**
     * True while the slow-connection banner is showing. Only ShowSlowInternetWarning sets or
     * clears it, and DisplayFightTotal reads it to pick between counting and restarting the hide
     * timer.
     */
    private boolean SlowInternetConnection = false;
    /**
     * Last state reported by the ExoPlayer fullscreen button. onVideoSizeChanged reads it so it
     * leaves the container size alone while in fullscreen.
     */
    boolean exoFullScreen = false;
    /**
     * Stays false until the first DisplayFightTotal finishes. CheckOddStatus returns early before
     * then, so the placeholder 0.000% odds cannot raise the low-odds banner.
     */
    boolean PageFullyLoaded = false;
    /**
     * Counts total updates that raised a figure while the status was neither open nor last_call.
     * When it reaches 20, the slow-connection banner appears.
     */
    int InternetChecker = 0;

    //DIALOG PROGRESS
    private dialog_progress progress;
    /**
     * Progress-style SweetAlert built here. CloseBetButton dismisses it together with the bet
     * dialog.
     */
    SweetAlertDialog pd;

    //DIALOG POST BET
    dialog_post_bet postbet;

    //VIEWS
    LinearLayout layout_dashboard_standby;
    LinearLayout layout_dashboard_actual;
    LinearLayout layout_reminders;
    LinearLayout layout_warning_low_odds;
    LinearLayout layout_warning_internet;
    LinearLayout layout_betting;
    LinearLayout layout_result;
    LinearLayout layout_draw;
    ImageView iv_result;
    ImageView iv_standby;
    ScrollView scrollView;
    ProgressBar progressBar;
    TextView tv_reminders_message;
    TextView tv_reminders_warning;

    //DETAILED RESULT
    LinearLayout layout_trends_has_data;
    LinearLayout layout_trends_no_data;
    LinearLayout layout_user_total;
    TextView tv_trend_meron;
    TextView tv_trend_wala;
    TextView tv_trend_draw;
    TextView tv_trend_cancelled;
    ImageView iv_trend_meron;
    ImageView iv_trend_wala;

    LinearLayout placeholder_status;
    LinearLayout placeholder_fight;
    TextView tv_bet_status;
    TextView tv_fight_number;
    TextView tv_video_title;
    RelativeLayout video_jc_layout;
    RelativeLayout video_youtube_layout;
    YouTubePlayerView video_youtube_player;
    RelativeLayout video_webview_layout;
    RelativeLayout video_exo_layout;
    StyledPlayerView video_exo_player;
    RelativeLayout video_standby_layout;
    RelativeLayout video_message_layout;
    TextView tv_video_message;
    ProgressBar video_loading;
    Button btn_reload_video;
    Lifecycle youtube_lifecyle;
    LinearLayout layout_title;

    //BUTTONS
    Button btn_meron;
    Button btn_draw;
    Button btn_wala;

    //FIGHT TOTAL
    TextView tv_bettors_meron;
    TextView tv_bettors_wala;
    TextView tv_odd_meron;
    TextView tv_odd_draw;
    TextView tv_odd_wala;
    TextView tv_total_meron;
    TextView tv_total_draw;
    TextView tv_total_wala;
    TextView tv_online_users;
    TextView tv_total_bets;
    TextView tv_view_bet;

    //FIREBASE REFERENCE
    DatabaseReference rootDash;
    DatabaseReference rootUser;
    /**
     * Handles returned by addValueEventListener. Each Fetch method removes its previous handle
     * before adding a new one, and RemoveListeners detaches them. A handle must be removed from
     * the same reference it was added to.
     */
    ValueEventListener listener_video;
    ValueEventListener listener_fight;
    ValueEventListener listener_status;
    ValueEventListener listener_result;
    ValueEventListener listener_trends;
    ValueEventListener listener_users;
    ValueEventListener listener_total;

    /**
     * Static, so it outlives any single instance; the listener captures the views of whichever
     * instance last ran SetupExoPlayer.
     */
    static Player.Listener playerListener;
    VideoEnabledWebChromeClient webChromeClient;

    View rootView;
    Context context;
    /**
     * Token for this instance. Every Firebase callback compares it with
     * MainModule.globalEventCLassSession, so only the current dashboard redraws.
     */
    String session;

    /**
     * Holds one 30-second timer that hides the slow-connection banner.
     * StartTimerHideWarning(false) cancels it, and StartTimerHideWarning(true) replaces the
     * reference with a new timer.
     */
    CountDownTimer sWarningTimer = null;

    //CONSTRUCTOR
    public firebase_event(Context context, dialog_progress progress, String session, DatabaseReference rootDash, DatabaseReference rootUser, View rootView) {
        this.context = context;
        this.rootDash = rootDash;
        this.rootUser = rootUser;
        this.rootView = rootView;
        this.session = session;
        this.progress = progress;

        // drSettings and drFight are derived here from the rootDash passed in. Every later Fetch
        // call and the bet buttons depend on them.
        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);
        drSettings = rootDash.child("settings");
        drFight = rootDash.child("fight");
        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        //DIALOG
        postbet = new dialog_post_bet(context);

        //INITIALIZE VIEWS
        layout_dashboard_standby = rootView.findViewById(R.id.layout_dashboard_standby);
        layout_dashboard_actual = rootView.findViewById(R.id.layout_dashboard_actual);
        // Initial visibility comes from the status already held in Information. ShowStatus applies
        // the same rule again each time the status listener fires.
        layout_dashboard_standby.setVisibility(Information.globalEventStatus.equals("standby") ? View.VISIBLE : View.GONE);
        layout_dashboard_actual.setVisibility(Information.globalEventStatus.equals("standby") ? View.GONE : View.VISIBLE);

        layout_reminders = rootView.findViewById(R.id.layout_reminders);
        layout_warning_low_odds = rootView.findViewById(R.id.layout_warning_low_odds);
        layout_warning_internet = rootView.findViewById(R.id.layout_warning_internet);
        layout_betting = rootView.findViewById(R.id.layout_betting);
        layout_result = rootView.findViewById(R.id.layout_result);
        layout_draw = rootView.findViewById(R.id.layout_draw);
        iv_result = rootView.findViewById(R.id.iv_result);
        iv_standby = rootView.findViewById(R.id.iv_standby);
        scrollView = rootView.findViewById(R.id.scrollView);
        progressBar = rootView.findViewById(R.id.progressBar);
        tv_reminders_message = rootView.findViewById(R.id.tv_reminders_message);
        tv_reminders_warning = rootView.findViewById(R.id.tv_reminders_warning);

        //DETAILED RESULT
        layout_trends_has_data = rootView.findViewById(R.id.layout_trends_has_data);
        layout_trends_no_data = rootView.findViewById(R.id.layout_trends_no_data);
        layout_user_total = rootView.findViewById(R.id.layout_user_total);
        tv_trend_meron = rootView.findViewById(R.id.tv_trend_meron);
        tv_trend_wala = rootView.findViewById(R.id.tv_trend_wala);
        tv_trend_draw = rootView.findViewById(R.id.tv_trend_draw);
        tv_trend_cancelled = rootView.findViewById(R.id.tv_trend_cancelled);
        iv_trend_meron = rootView.findViewById(R.id.iv_trend_meron);
        iv_trend_wala = rootView.findViewById(R.id.iv_trend_wala);

        placeholder_status = rootView.findViewById(R.id.placeholder_status);
        placeholder_fight = rootView.findViewById(R.id.placeholder_fight);
        tv_bet_status = rootView.findViewById(R.id.tv_bet_status);
        tv_fight_number = rootView.findViewById(R.id.tv_fight_number);
        tv_video_title = rootView.findViewById(R.id.tv_video_title);
        video_jc_layout = rootView.findViewById(R.id.video_jc_layout);
        // The JC player and the web stream view go into static MainModule fields. StopOtherVideo
        // and DisplayError reach them through MainModule, not through this instance.
        MainModule.video_jc_player = rootView.findViewById(R.id.video_jc_player);

        video_youtube_layout = rootView.findViewById(R.id.video_youtube_layout);
        video_youtube_player = rootView.findViewById(R.id.video_youtube_player);

        video_webview_layout = rootView.findViewById(R.id.video_web_layout);
        MainModule.video_webview_stream = rootView.findViewById(R.id.video_web_stream);

        video_exo_layout = rootView.findViewById(R.id.video_exo_layout);
        video_exo_player = rootView.findViewById(R.id.video_exo_player);
        video_exo_player.hideController();

        video_standby_layout = rootView.findViewById(R.id.video_standby_layout);

        video_message_layout = rootView.findViewById(R.id.video_message_layout);
        tv_video_message = rootView.findViewById(R.id.tv_video_message);
        video_loading = rootView.findViewById(R.id.video_loading);
        btn_reload_video = rootView.findViewById(R.id.btn_reload_video);
        // The reload button reruns the full mode dispatch in ReloadVideo, including its visibility
        // and dashboard guards.
        btn_reload_video.setOnClickListener(view -> {
            ReloadVideo();
        });

        //PREPARED MEDIA PLAYER
        MainModule.video_jc_player.setUp("", JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
        MainModule.video_jc_player.prepareMediaPlayer();

        //YOUTUBE PLAYER OPTIONS
        video_youtube_player = rootView.findViewById(R.id.video_youtube_player);
        youtube_lifecyle = ((MainActivity) context).getLifecycle();
        youtube_lifecyle.addObserver(video_youtube_player);
        video_youtube_player.setEnableAutomaticInitialization(false);
        // onReady stores the player in MainModule.youtube_player for SetupYoutube, StopOtherVideo
        // and DisplayError, and loads the current id. Playback starts only when the live mode is
        // YOUTUBE; in any other mode the player is paused.
        video_youtube_player.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youtube_player) {
                MainModule.youtube_player = youtube_player;
                MainModule.youtube_player.loadVideo(Information.globalEventLiveYoutubeID, 0);
                if(Information.globalEventLiveMode.equals("YOUTUBE")){
                    MainModule.youtube_player.play();
                }
                else{
                    MainModule.youtube_player.pause();
                }

                // Installs the library's default UI controller over the player, with its controls
                // hidden.
                DefaultPlayerUiController playerUiController = new DefaultPlayerUiController(video_youtube_player, MainModule.youtube_player);
                video_youtube_player.setCustomPlayerUi(playerUiController.getRootView());
                playerUiController.showUi(false);
            }
        });

        //BUTTONS
        layout_title = rootView.findViewById(R.id.layout_title);
        btn_meron = rootView.findViewById(R.id.btn_meron);
        btn_draw = rootView.findViewById(R.id.btn_draw);
        btn_wala = rootView.findViewById(R.id.btn_wala);

        //FIGHT TOTAL
        tv_bettors_meron = rootView.findViewById(R.id.tv_bettors_meron);
        tv_bettors_wala = rootView.findViewById(R.id.tv_bettors_wala);
        tv_odd_meron = rootView.findViewById(R.id.tv_odd_meron);
        tv_odd_draw = rootView.findViewById(R.id.tv_odd_draw);
        tv_odd_wala = rootView.findViewById(R.id.tv_odd_wala);
        tv_total_meron = rootView.findViewById(R.id.tv_total_meron);
        tv_total_draw = rootView.findViewById(R.id.tv_total_draw);
        tv_total_wala = rootView.findViewById(R.id.tv_total_wala);
        tv_video_message = rootView.findViewById(R.id.tv_video_message);

        //Hide Details Button
        layout_user_total.setVisibility(Information.globalCountry.equals("PH") ? View.GONE : View.VISIBLE);
        tv_online_users = rootView.findViewById(R.id.tv_online_users);
        // The underline marks the count as tappable. On click it makes itself unclickable, shows
        // the progress dialog and runs the list work in a 100 ms delayed post, becoming clickable
        // again when that work returns.
        tv_online_users.setPaintFlags(tv_online_users.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_online_users.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            tv_online_users.setClickable(false);
            progress.ShowProgress();
            new Handler().postDelayed(() -> {
                //Popup Web client
                dialog_web_client webClientDialog = new dialog_web_client(context);
                // If the static dialog_web_client.myDialog is showing, it is dismissed before
                // PopupWebclient is called on the new instance.
                if (dialog_web_client.myDialog != null) {
                    if (dialog_web_client.myDialog.isShowing()) {
                        dialog_web_client.myDialog.dismiss();
                    }
                }
                // The list is built from MainModule.globalArrayOnlineUsers, the JSON array that
                // DisplayOnlineUsers fills on its worker thread.
                @SuppressLint("SetJavaScriptEnabled") String webview = sql.GetOnlineUsers(MainModule.globalArrayOnlineUsers, progress);
                webClientDialog.PopupWebclient("Online Players", webview);
                tv_online_users.setClickable(true);
            }, 100);

        });
        tv_total_bets = rootView.findViewById(R.id.tv_total_bets);
        tv_total_bets.setPaintFlags(tv_total_bets.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_total_bets.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            tv_total_bets.setClickable(false);
            progress.ShowProgress();
            new Handler().postDelayed(() -> {
                // Requests the player bets for the current fight key, the fight label text and the
                // operator company. The label holds text such as Fight #12, as written by
                // ShowFight.
                sql.GetPlayerBets(Information.globalFightKey, text_formatting.ConvertTexttoString(tv_fight_number.getText()), Information.globalOperatorCompanyID, progress);
                tv_total_bets.setClickable(true);
            }, 100);
        });

        tv_view_bet = rootView.findViewById(R.id.tv_view_bet);
        // Unlike the two links above, this one runs its work at once with no progress dialog and
        // becomes clickable again after a fixed 1000 ms post.
        tv_view_bet.setOnClickListener(view -> {
            tv_view_bet.setClickable(false);
            MainModule.SoundFX(context, "btn_click");
            dialog_web_client webClientDialog = new dialog_web_client(context);
            @SuppressLint("SetJavaScriptEnabled") String webview = sql.GetCurrentBet();
            webClientDialog.PopupWebclient("My Current Bet", webview);
            new Handler().postDelayed(() -> tv_view_bet.setClickable(true), 1000);
        });
        // Registered as not exported, so only broadcasts from inside the app reach it.
        // RemoveListeners unregisters it, and unregistering the same receiver a second time throws
        // IllegalArgumentException.
        ContextCompat.registerReceiver(context, userOnlineUpdater, new IntentFilter("ONLINE_USERS"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // A draw win rate of 8 yields Draw bets win 8x your bet, with the number formatted by
        // FormatNumber.
        tv_odd_draw.setText("Draw bets win " + FormatNumber(Information.globalDrawWinRate) + "x your bet");
        // Reset here so that CheckOddStatus, reached through ShowStatus below, ignores the
        // placeholder odds until the first totals arrive.
        PageFullyLoaded = false;

        // ReloadVideo and ShowStatus run on whatever Information already holds, before any
        // listener has fired. The listeners attached by FetchEventRecord redraw both once fresh
        // data arrives.
        ReloadVideo();
        ShowStatus();
        // Emptying the cached trend string makes the first ShowTrend load the trend board. Even an
        // empty array prints as [], so it never equals the empty string.
        MainModule.globalTrend = "";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///*****************************************************************  METHODS *********************************************************///
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void FetchEventRecord() {
        // Zeroes the totals, then attaches the five settings listeners and the users listener.
        // Each Fetch removes its own older listener first, so calling this again replaces
        // listeners instead of stacking them. The totals listener is attached later by ShowFight,
        // once the fight node arrives.
        ResetFightEvent();
        FetchEventVideo(drSettings);
        FetchEventFight(drSettings);
        FetchEventStatus(drSettings);
        FetchEventResult(drSettings);
        FetchEventTrends(drSettings);
        FetchOnlineUsers(rootUser);
        // The bet buttons get fresh click listeners and a new bet id. Then the view-bet link and
        // button state are set from the local table.
        InitializeBetButton();
        InitializeBetLogs();
    }

    /**
     * Puts the figures back to zero placeholders. DisplayFightTotal rewrites a total only when the
     * new sum is larger than the shown text, so this reset is what lets a new fight with smaller
     * totals be drawn.
     */
    public void ResetFightEvent() {
        tv_bettors_meron.setText("0 Bettors");
        tv_bettors_wala.setText("0 Bettors");
        tv_odd_meron.setText("0.000%");
        tv_odd_wala.setText("0.000%");
        tv_total_meron.setText("0.00");
        tv_total_draw.setText("0.00");
        tv_total_wala.setText("0.00");
        tv_total_bets.setText("0.00 Total Bets");
    }

    public void InitializeBetButton() {
        // One UUID is drawn per call and captured by all three handlers. Every bet posted before
        // the next InitializeBetButton call passes the same id.
        final String betId = UUID.randomUUID().toString();

        // Each click disables the button, plays a sound, and then either opens the post-bet dialog
        // with side code M, D or W or starts the cash-in flow. A 1000 ms post re-enables the
        // button and leaves its background drawable untouched.
        btn_meron.setOnClickListener(view -> {
            btn_meron.setEnabled(false);
            MainModule.SoundFX(context, "add_bet");

            // The balance must be strictly above the minimum bet. With a balance of 100 and a
            // minimum of 100 the test fails, and ExecuteCashIn(true) runs instead of the bet
            // dialog.
            if (ConvertTexttoNumber(Information.globalCreditBalance) > Information.globalMinimumBet) {
                // FightKey is read at click time, so the bet goes to whichever fight the settings
                // listener reported last.
                DatabaseReference drFightKey = drFight.child(FightKey);
                postbet.PopupPostBet(drFightKey, "M", betId);
            } else {
                //NOT ENOUGH CREDITS - SHOW MESSAGE
                sql.ExecuteCashIn(true);
            }
            new Handler().postDelayed(() -> btn_meron.setEnabled(true), 1000);
        });

        // Same flow with side code D. The draw pool is summed separately in DisplayFightTotal and
        // is left out of the meron and wala odds.
        btn_draw.setOnClickListener(view -> {
            btn_draw.setEnabled(false);
            MainModule.SoundFX(context, "add_bet");

            if (ConvertTexttoNumber(Information.globalCreditBalance) > Information.globalMinimumBet) {
                DatabaseReference drFightKey = drFight.child(FightKey);
                postbet.PopupPostBet(drFightKey, "D", betId);
            } else {
                //NOT ENOUGH CREDITS - SHOW MESSAGE
                sql.ExecuteCashIn(true);
            }
            new Handler().postDelayed(() -> btn_draw.setEnabled(true), 1000);
        });

        // Same flow with side code W.
        btn_wala.setOnClickListener(view -> {
            btn_wala.setEnabled(false);
            MainModule.SoundFX(context, "add_bet");
            if (ConvertTexttoNumber(Information.globalCreditBalance) > Information.globalMinimumBet) {
                DatabaseReference drFightKey = drFight.child(FightKey);
                postbet.PopupPostBet(drFightKey, "W", betId);
            } else {
                //NOT ENOUGH CREDITS - SHOW MESSAGE
                sql.ExecuteCashIn(true);
            }
            new Handler().postDelayed(() -> btn_wala.setEnabled(true), 1000);
        });
    }

    public void InitializeBetLogs() {
        // Acts only when the local score-bet table exists. The view-bet link shows if any row
        // matches this event id. Then open or last_call enables the bet buttons, while closed or
        // result runs the low-odds check. Without the table, the link is hidden and the buttons
        // are left as they are.
        if (mod.isTableExists(MainModule.globalTableScoreBet)) {
            String condition = "eventid='" + Information.globalEventID + "'";
            tv_view_bet.setVisibility(mod.CountQry(MainModule.globalTableScoreBet, condition) > 0 ? View.VISIBLE : View.GONE);
            //CHECK BET
            if (Information.globalEventStatus.equals("open") || Information.globalEventStatus.equals("last_call")) {
                ButtonEnabled(true);
            } else if (Information.globalEventStatus.equals("closed") || Information.globalEventStatus.equals("result")) {
                CheckOddStatus();
            }
        } else {
            tv_view_bet.setVisibility(View.GONE);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///*************************************************************** FETCH METHODS *****************************************************///
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Detaches this event's listeners and receiver, once a newer event or the closing dashboard replaces it. */
    public void RemoveListeners() {
        // Each listener is removed from the same path it was added on: the five settings children,
        // rootUser, and the field drFight used by FetchFightTotal. Calling this twice makes
        // unregisterReceiver throw IllegalArgumentException.
        context.unregisterReceiver(userOnlineUpdater);
        drSettings.child("video").removeEventListener(listener_video);
        drSettings.child("fight").removeEventListener(listener_fight);
        drSettings.child("status").removeEventListener(listener_status);
        drSettings.child("result").removeEventListener(listener_result);
        drSettings.child("trends").removeEventListener(listener_trends);
        rootUser.removeEventListener(listener_users);
        drFight.removeEventListener(listener_total);
    }

    public void FetchEventVideo(DatabaseReference rootSettings) {
        DatabaseReference drVideo = rootSettings.child("video");
        // Removing the older listener first keeps at most one video listener for each instance.
        // The new handle is stored for RemoveListeners.
        if (listener_video != null) {
            drVideo.removeEventListener(listener_video);
        }
        listener_video = drVideo.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An absent node is ignored and the previous values are kept. The nine values are
                // written into static Information before the session check, so a replaced instance
                // still updates them; only the redraw is gated.
                if (dataSnapshot.getValue() != null) {
                    Information.VideoChangeMode = dataSnapshot.child("change_mode").getValue(String.class);
                    Information.globalEventLiveMode = dataSnapshot.child("video_mode").getValue(String.class);
                    Information.globalEventTitle = dataSnapshot.child("video_title").getValue(String.class);
                    Information.globalEventLiveYoutubeID = dataSnapshot.child("video_youtube_id").getValue(String.class);
                    Information.globalEventLiveStreamUrl = dataSnapshot.child("video_stream_url").getValue(String.class);
                    Information.globalEventStandbyMessage = dataSnapshot.child("video_standby_message").getValue(String.class);
                    Information.globalEventRemindersMessage = dataSnapshot.child("video_reminders_message").getValue(String.class);
                    Information.globalEventRemindersWarning = dataSnapshot.child("video_reminders_warning").getValue(String.class);
                    Information.globalEventStandby = dataSnapshot.child("video_standby").getValue(Boolean.class);

                    if (session.equals(MainModule.globalEventCLassSession)) {
                        // SetupVideo runs in a 100 ms post on the current thread. Firebase
                        // delivers value events on the main thread, so this is a main-thread post.
                        new Handler().postDelayed(() -> SetupVideo(), 100);
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void FetchEventFight(DatabaseReference rootSettings) {
        // This local drFight shadows the field. Here it is settings/fight, which holds only the
        // current key and number, while the field points at rootDash/fight with the bet totals.
        DatabaseReference drFight = rootSettings.child("fight");
        if (listener_fight != null) {
            drFight.removeEventListener(listener_fight);
        }
        listener_fight = drFight.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Stored in instance fields rather than statics. ShowFight decides whether
                    // they describe a new fight.
                    FightKey = dataSnapshot.child("fightkey").getValue(String.class);
                    FightNumber = dataSnapshot.child("fightnumber").getValue(String.class);
                    if (session.equals(MainModule.globalEventCLassSession)) {
                        ShowFight();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void FetchEventStatus(DatabaseReference rootSettings) {
        DatabaseReference drStatus = rootSettings.child("status");
        if (listener_status != null) {
            drStatus.removeEventListener(listener_status);
        }
        listener_status = drStatus.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // ShowStatus reads only this static. A status string other than the five it
                    // knows still sets the layout visibilities but leaves the label and buttons as
                    // they were.
                    Information.globalEventStatus = dataSnapshot.child("status").getValue(String.class);
                    if (session.equals(MainModule.globalEventCLassSession)) {
                        ShowStatus();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void FetchEventResult(DatabaseReference rootSettings) {
        DatabaseReference drResult = rootSettings.child("result");
        if (listener_result != null) {
            drResult.removeEventListener(listener_result);
        }
        listener_result = drResult.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // ShowResult acts only on a non-empty result string.
                    Information.globalFightResult = dataSnapshot.child("result").getValue(String.class);
                    if (session.equals(MainModule.globalEventCLassSession)) {
                        ShowResult();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void FetchEventTrends(DatabaseReference rootSettings) {
        DatabaseReference drTrends = rootSettings.child("trends");
        if (listener_trends != null) {
            drTrends.removeEventListener(listener_trends);
        }
        listener_trends = drTrends.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // trends is a JSON string that ShowTrend parses. The four counts arrive as
                    // strings and are parsed there with Integer.parseInt.
                    Information.globalTrendLogs = dataSnapshot.child("trends").getValue(String.class);
                    Information.globalTrendMeron = dataSnapshot.child("total_win_meron").getValue(String.class);
                    Information.globalTrendWala = dataSnapshot.child("total_win_wala").getValue(String.class);
                    Information.globalTrendDraw = dataSnapshot.child("total_draw").getValue(String.class);
                    Information.globalTrendCancelled = dataSnapshot.child("total_cancelled").getValue(String.class);
                    if (session.equals(MainModule.globalEventCLassSession)) {
                        ShowTrend();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void FetchOnlineUsers(DatabaseReference rootUser) {
        if (listener_users != null) {
            rootUser.removeEventListener(listener_users);
        }
        // Listens on the whole users root, so a change in any company's group reruns the full
        // count on a new worker thread.
        listener_users = rootUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    if (session.equals(MainModule.globalEventCLassSession)) {
                        DisplayUsers(dataSnapshot);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void FetchFightTotal() {
        if (listener_total != null) {
            drFight.removeEventListener(listener_total);
        }
        // Attached to the field drFight, so a change under any fight delivers the whole fight
        // tree. Only the child under Information.globalFightKey is summed.
        listener_total = drFight.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    if (session.equals(MainModule.globalEventCLassSession)) {
                        // The key is read each time a snapshot is delivered, not when the listener
                        // is attached.
                        DisplayFightTotal(dataSnapshot.child(Information.globalFightKey));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///********************************************************* SHOW METHODS WITH DATA ***********************************************///
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void ShowStatus() {
        //SHOW / HIDE VIEW LAYOUT
        layout_warning_low_odds.setVisibility(View.GONE);
        // Standby shows only the standby panel. Result hides betting and draw and shows the result
        // panel. Any other status shows betting and draw. The low-odds banner is cleared every
        // time, and within this method only the closed branch checks it again.
        layout_dashboard_standby.setVisibility(Information.globalEventStatus.equals("standby") ? View.VISIBLE : View.GONE);
        layout_dashboard_actual.setVisibility(Information.globalEventStatus.equals("standby") ? View.GONE : View.VISIBLE);
        layout_betting.setVisibility(Information.globalEventStatus.equals("result") ? View.GONE : View.VISIBLE);
        layout_draw.setVisibility(Information.globalEventStatus.equals("result") || Information.globalEventStatus.equals("standby") ? View.GONE : View.VISIBLE);
        layout_result.setVisibility(Information.globalEventStatus.equals("result") ? View.VISIBLE : View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.transition.anim_blink);

        // Clears any blink left over from last_call before the new state is chosen; only the
        // last_call branch starts it again.
        tv_bet_status.setAnimation(null);
        if (Information.globalEventStatus.equals("standby")) {
            //SET STANDBY
            if (!tv_bet_status.getText().equals("STAND BY")) {
                MainModule.SoundFX(context, "status_standby");
            }
            tv_bet_status.setText("STAND BY");
            // CloseBetButton closes any bet dialog still open. The standby, closed and result
            // branches all call it, and the open and last_call branches do not.
            CloseBetButton();
            placeholder_status.setBackgroundResource(R.drawable.btn_gray);
            placeholder_fight.setBackgroundResource(R.drawable.btn_gray);
            ButtonEnabled(false);
        } else if (Information.globalEventStatus.equals("open")) {
            //SET OPEN
            if (!tv_bet_status.getText().equals("OPEN BET")) {
                MainModule.SoundFX(context, "status_open");
            }
            tv_bet_status.setText("OPEN BET");
            placeholder_status.setBackgroundResource(R.drawable.btn_mint);
            placeholder_fight.setBackgroundResource(R.drawable.btn_mint);
            ButtonEnabled(true);
        } else if (Information.globalEventStatus.equals("last_call")) {
            //SET LAST CALL
            if (!tv_bet_status.getText().equals("LAST CALL")) {
                MainModule.SoundFX(context, "status_lastcall");
            }
            tv_bet_status.setText("LAST CALL");
            tv_bet_status.startAnimation(animation);
            placeholder_status.setBackgroundResource(R.drawable.btn_orange);
            placeholder_fight.setBackgroundResource(R.drawable.btn_orange);
            ButtonEnabled(true);
        } else if (Information.globalEventStatus.equals("closed")) {
            //SET CLOSED
            if (!tv_bet_status.getText().equals("CLOSED")) {
                MainModule.SoundFX(context, "status_closed");
            }
            tv_bet_status.setText("CLOSED");
            placeholder_status.setBackgroundResource(R.drawable.btn_light_red);
            placeholder_fight.setBackgroundResource(R.drawable.btn_light_red);
            CloseBetButton();
            ButtonEnabled(false);
            // Closed is the only state here that checks the odds. CheckOddStatus returns at once
            // until PageFullyLoaded is set.
            CheckOddStatus();
        } else if (Information.globalEventStatus.equals("result")) {
            //SET RESULT
            if (!tv_bet_status.getText().equals("RESULT")) {
                MainModule.SoundFX(context, "alert_result");
            }
            tv_bet_status.setText("RESULT");
            placeholder_status.setBackgroundResource(R.drawable.btn_light_red);
            placeholder_fight.setBackgroundResource(R.drawable.btn_light_red);
            CloseBetButton();
            ButtonEnabled(false);
        }
        Log.e("event_status", Information.globalEventStatus);
    }

    /**
     * Sets the enabled state and the background together, so a disabled button always shows the
     * disabled drawable.
     */
    public void ButtonEnabled(boolean enable) {
        btn_meron.setEnabled(enable);
        btn_draw.setEnabled(enable);
        btn_wala.setEnabled(enable);
        btn_meron.setBackgroundResource(enable ? R.drawable.btn_fight_meron : R.drawable.btn_bet_disabled);
        btn_draw.setBackgroundResource(enable ? R.drawable.btn_fight_draw : R.drawable.btn_bet_disabled);
        btn_wala.setBackgroundResource(enable ? R.drawable.btn_fight_wala : R.drawable.btn_bet_disabled);
    }

    private void CheckOddStatus() {
        if (!PageFullyLoaded)
            return;
        Log.e("fight_odds", "meron: " + Double.parseDouble(CC(tv_odd_meron.getText().toString().replace("%", ""))) + " wala: " + Double.parseDouble(CC(tv_odd_wala.getText().toString().replace("%", ""))));
        // Odds are read back from the labels DisplayFightTotal wrote: the percent sign is
        // stripped, the text goes through CC, and the result is parsed. Either side below 1.30
        // shows the banner. With 1.250% and 1.800%, the meron side trips it; the reset text 0.000%
        // counts as below too.
        if (Double.parseDouble(CC(tv_odd_meron.getText().toString().replace("%", ""))) < 1.30 || Double.parseDouble(CC(tv_odd_wala.getText().toString().replace("%", ""))) < 1.30) {
            layout_warning_low_odds.setVisibility(View.VISIBLE);
        } else {
            layout_warning_low_odds.setVisibility(View.GONE);
        }
    }

    private void ShowFight() {
        // Every fight snapshot zeroes the totals and re-attaches the totals listener, even when
        // the key is unchanged, so the totals are drawn again from the next snapshot.
        ResetFightEvent();
        FetchFightTotal();

        // On a new key, the key and number are copied into the statics, every row of the event
        // table gets them, and this event's saved bets are deleted. InitializeBetLogs then finds
        // no rows and hides the view-bet link.
        if (!FightKey.equals(Information.globalFightKey)) {
            Information.globalFightKey = FightKey;
            Information.globalFightNumber = FightNumber;
            db.execSQL("UPDATE " + MainModule.globalTableEvent + " set fightkey=?, fightnumber=?", new Object[]{Information.globalFightKey, Information.globalFightNumber});
            if (mod.isTableExists(MainModule.globalTableScoreBet)) {
                String condition = "eventid='" + Information.globalEventID + "'";
                if (mod.CountQry(MainModule.globalTableScoreBet, condition) > 0) {
                    db.execSQL("DELETE FROM " + MainModule.globalTableScoreBet + " where eventid=?", new Object[]{Information.globalEventID});
                }
            }
            InitializeBetLogs();

            //CHECK BALANCE CREDITS
            if (Double.parseDouble(Information.globalCreditBalance) < Information.globalVideoMinCredit) {
                sql.RefreshEvent(Information.globalEventID, false);
            }

            //CLEAR LOCAL CACHE
            AppUtils.deleteCache(context);

            // count_fight is checked before it is incremented. The first five new keys raise it to
            // 5, the sixth reloads the video and leaves it at 1, and after that every fifth new
            // key reloads.
            if (count_fight >= 5) {
                count_fight = 0;
                ReloadVideo();
            }
            count_fight++;
            Log.e("count_fight", "" + count_fight);

        }
        // The label is rewritten on every snapshot, new key or not, and the total-bets click reads
        // this text back.
        tv_fight_number.setText("Fight #" + FightNumber);
    }

    private void ShowTrend() {
        // The arrow points up for the side with more wins and down for the other; on a tie both
        // point up. All four counts must parse as integers.
        if (Integer.parseInt(Information.globalTrendMeron) > Integer.parseInt(Information.globalTrendWala)) {
            iv_trend_meron.setImageResource(R.drawable.icon_trends_red_up);
            iv_trend_wala.setImageResource(R.drawable.icon_trends_blue_down);

        } else if (Integer.parseInt(Information.globalTrendWala) > Integer.parseInt(Information.globalTrendMeron)) {
            iv_trend_meron.setImageResource(R.drawable.icon_trends_red_down);
            iv_trend_wala.setImageResource(R.drawable.icon_trends_blue_up);
        } else {
            iv_trend_meron.setImageResource(R.drawable.icon_trends_red_up);
            iv_trend_wala.setImageResource(R.drawable.icon_trends_blue_up);
        }

        tv_trend_meron.setText(Information.globalTrendMeron);
        tv_trend_wala.setText(Information.globalTrendWala);
        tv_trend_draw.setText(Information.globalTrendDraw);
        tv_trend_cancelled.setText(Information.globalTrendCancelled);

        try {
            // An empty trends string shows the no-data panel. Otherwise the object's trends array
            // is rendered, unless its text equals MainModule.globalTrend. A parse error is only
            // logged, and the has-data panel is already visible by then.
            if (!Information.globalTrendLogs.isEmpty()) {
                layout_trends_has_data.setVisibility(View.VISIBLE);
                layout_trends_no_data.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(Information.globalTrendLogs);
                JSONArray jsonArray = jsonObject.getJSONArray("trends");
                if (!MainModule.globalTrend.equals(jsonArray.toString())) {
                    sql.LoadTrendVer2(context, rootView, jsonArray);
                }
            } else {
                layout_trends_has_data.setVisibility(View.GONE);
                layout_trends_no_data.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ShowResult() {
        // An empty result is skipped. Any other value picks a result background through
        // LoadRandomResultBG.
        if (Information.globalFightResult.length() > 0) {
            mod.LoadRandomResultBG(context, rootView, Information.globalFightResult);
        }
    }

    public void SetupVideo() {
        // Redraws the title and reminders each time the video node changes. Only a change_mode of
        // video also reloads the player, so other change_mode values update the text without
        // interrupting playback.
        layout_title.setVisibility(Information.globalEventTitle.isEmpty() ? View.GONE : View.VISIBLE);
        tv_video_title.setText(Information.globalEventTitle);

        //SHOW REMINDERS
        if(Information.globalEventRemindersMessage.isEmpty() && Information.globalEventRemindersWarning.isEmpty()){
            layout_reminders.setVisibility(View.GONE);
        }
        else {
            layout_reminders.setVisibility(View.VISIBLE);
            tv_reminders_message.setText(Information.globalEventRemindersMessage);
            tv_reminders_warning.setText(Information.globalEventRemindersWarning);

            tv_reminders_message.setVisibility(Information.globalEventRemindersMessage.isEmpty() ? View.GONE : View.VISIBLE);
            tv_reminders_warning.setVisibility(Information.globalEventRemindersWarning.isEmpty() ? View.GONE : View.VISIBLE);
            if(!Information.globalEventRemindersWarning.isEmpty()){
                Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.transition.anim_reminder);
                tv_reminders_warning.setAnimation(animation);
            }

        }

        if (Information.VideoChangeMode.equals("video")) {
            ReloadVideo();
        }
    }

    public void ReloadVideo() {
        // Both guards come first. While the activity is hidden or the dashboard is disabled,
        // nothing changes, not even the cache clear or the progress dismissal.
        if (!MainModule.isActivityVisible)
            return;
        if (!MainModule.isDashboardEnabled)
            return;

        AppUtils.deleteCache(context);
        // Without video permission, the error path shows the no-credit image. With permission, the
        // standby flag takes priority over the live mode.
        if (Information.globalIsVideoAllowed) {
            if (Information.globalEventStandby) {
                progress.DismissProgress();
                StopOtherVideo("standby");
            } else {
                // The matching layout is shown and the other players are stopped before the chosen
                // one is set up. The three direct modes close the progress dialog at once;
                // stream_player leaves that to the ExoPlayer listener, on play or on error. An
                // unknown mode lands in StopOtherVideo's standby branch, and nothing is set up.
                StopOtherVideo(Information.globalEventLiveMode);
                if (Information.globalEventLiveMode.equals("YOUTUBE")) {
                    SetupYoutube();
                    progress.DismissProgress();
                } else if (Information.globalEventLiveMode.equals("video_player")) {
                    SetupJCPlayer();
                    progress.DismissProgress();
                } else if (Information.globalEventLiveMode.equals("webview_player")) {
                    SetupWebStream();
                    progress.DismissProgress();
                } else if (Information.globalEventLiveMode.equals("stream_player")) {
                    SetupExoPlayer();
                }
                Log.e("video_view", "Mode: " + Information.globalEventLiveMode);
            }
        } else {
            progress.DismissProgress();
            DisplayError("no-credit", MainModule.noCreditMessage);
        }

    }

    private void StopOtherVideo(String type) {
        //HIDE AND STOP OTHER VIDEO
        try {
            if (type.equals("YOUTUBE")) {
                if (MainModule.exoPlayer != null) {
                    MainModule.exoPlayer.stop();
                }
                if (MainModule.video_webview_stream != null) {
                    MainModule.video_webview_stream.loadUrl("about:blank");
                }
                if (MainModule.video_jc_player != null) {
                    // Clearing url and preparing again is how the JC player is stopped throughout
                    // this class.
                    MainModule.video_jc_player.url = "";
                    MainModule.video_jc_player.prepareMediaPlayer();
                }
                btn_reload_video.setVisibility(View.GONE);
                video_message_layout.setVisibility(View.GONE);
                video_exo_layout.setVisibility(View.GONE);
                video_jc_layout.setVisibility(View.GONE);
                video_webview_layout.setVisibility(View.GONE);
                video_standby_layout.setVisibility(View.GONE);
                video_youtube_layout.setVisibility(View.VISIBLE);
            } else if (type.equals("video_player")) {
                if (MainModule.exoPlayer != null) {
                    MainModule.exoPlayer.stop();
                }
                if (MainModule.video_webview_stream != null) {
                    MainModule.video_webview_stream.loadUrl("about:blank");
                }
                if (MainModule.youtube_player != null) {
                    MainModule.youtube_player.pause();
                }
                btn_reload_video.setVisibility(View.VISIBLE);
                video_standby_layout.setVisibility(View.GONE);
                video_message_layout.setVisibility(View.GONE);
                video_youtube_layout.setVisibility(View.GONE);
                video_webview_layout.setVisibility(View.GONE);
                video_exo_layout.setVisibility(View.GONE);
                video_jc_layout.setVisibility(View.VISIBLE);
            } else if (type.equals("webview_player")) {
                if (MainModule.exoPlayer != null) {
                    MainModule.exoPlayer.stop();
                }
                if (MainModule.youtube_player != null) {
                    MainModule.youtube_player.pause();
                }
                if (MainModule.video_jc_player != null) {
                    MainModule.video_jc_player.url = "";
                    MainModule.video_jc_player.prepareMediaPlayer();
                }
                btn_reload_video.setVisibility(View.VISIBLE);
                video_standby_layout.setVisibility(View.GONE);
                video_message_layout.setVisibility(View.GONE);
                video_youtube_layout.setVisibility(View.GONE);
                video_exo_layout.setVisibility(View.GONE);
                video_jc_layout.setVisibility(View.GONE);
                video_webview_layout.setVisibility(View.VISIBLE);
            } else if (type.equals("stream_player")) {
                if (MainModule.youtube_player != null) {
                    MainModule.youtube_player.pause();
                }
                if (MainModule.video_webview_stream != null) {
                    MainModule.video_webview_stream.loadUrl("about:blank");
                }
                if (MainModule.video_jc_player != null) {
                    MainModule.video_jc_player.url = "";
                    MainModule.video_jc_player.prepareMediaPlayer();
                }
                btn_reload_video.setVisibility(View.VISIBLE);
                video_standby_layout.setVisibility(View.GONE);
                video_message_layout.setVisibility(View.GONE);
                video_youtube_layout.setVisibility(View.GONE);
                video_webview_layout.setVisibility(View.GONE);
                video_jc_layout.setVisibility(View.GONE);
                video_exo_layout.setVisibility(View.VISIBLE);
            } else {
                if (MainModule.exoPlayer != null) {
                    MainModule.exoPlayer.stop();
                }
                if (MainModule.youtube_player != null) {
                    MainModule.youtube_player.pause();
                }
                if (MainModule.video_webview_stream != null) {
                    MainModule.video_webview_stream.loadUrl("about:blank");
                }
                if (MainModule.video_jc_player != null) {
                    MainModule.video_jc_player.url = "";
                    MainModule.video_jc_player.prepareMediaPlayer();
                }
                video_standby_layout.setVisibility(View.VISIBLE);
                mod.LoadRandomStandby(context, rootView);

                btn_reload_video.setVisibility(View.GONE);
                video_message_layout.setVisibility(View.GONE);
                video_youtube_layout.setVisibility(View.GONE);
                video_webview_layout.setVisibility(View.GONE);
                video_jc_layout.setVisibility(View.GONE);
                video_exo_layout.setVisibility(View.GONE);
                video_loading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void SetupYoutube() {
        try {
            // If a player has already reported ready, the new id is loaded into it. Otherwise a
            // second onReady listener is added that loads and always plays. The constructor's
            // listener stays registered too, so both run when the player becomes ready.
            if (MainModule.youtube_player != null) {
                MainModule.youtube_player.loadVideo(Information.globalEventLiveYoutubeID, 0);
            } else {
                video_youtube_player.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull YouTubePlayer youtube_player) {
                        MainModule.youtube_player = youtube_player;
                        MainModule.youtube_player.loadVideo(Information.globalEventLiveYoutubeID, 0);
                        MainModule.youtube_player.play();

                        DefaultPlayerUiController playerUiController = new DefaultPlayerUiController(video_youtube_player, MainModule.youtube_player);
                        video_youtube_player.setCustomPlayerUi(playerUiController.getRootView());
                        playerUiController.showUi(false);
                    }
                });
            }
            // The spinner is hidden straight away; no YouTube playback event is awaited.
            video_loading.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetupJCPlayer() {
        try {
            video_loading.setVisibility(View.GONE);
            // The URL is cleared before setUp with the live URL, then playback is set to loop and
            // the player is prepared. The orientation values are statics of the library class, so
            // they apply to every JC player.
            MainModule.video_jc_player.url = "";
            MainModule.video_jc_player.setUp(Information.globalEventLiveStreamUrl, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
            MainModule.video_jc_player.loop = true;
            MainModule.video_jc_player.prepareMediaPlayer();
            JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetupExoPlayer() {
        try {
            video_loading.setVisibility(View.VISIBLE);
            // The view is detached from the player and its controls are hidden until playback
            // starts; onIsPlayingChanged turns them back on.
            video_exo_player.setPlayer(null);
            video_exo_player.setUseController(false);
            //ONE STREAM URL PER LINE, PICK A RANDOM ONE WHEN THERE ARE SEVERAL
            String playlistUrl = Information.globalEventLiveStreamUrl;
            // The URL text is read twice. The first pass only counts lines to size the array, and
            // a fresh reader then fills it. For a, b and c on three lines, the count is 3 and urls
            // holds all three; a one-line string skips this and is used whole.
            BufferedReader reader = new BufferedReader(new StringReader(Information.globalEventLiveStreamUrl));
            int linesNumber = 0;
            while (reader.readLine() != null) {
                linesNumber++;
            }
            if (linesNumber > 1) {
                String[] urls = new String[linesNumber];
                int index = 0;
                reader = new BufferedReader(new StringReader(Information.globalEventLiveStreamUrl));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    urls[index] = line;
                    index++;
                }
                playlistUrl = text_formatting.getRandomString(urls);
            }
            // The HLS source is built from the chosen URI with a default HTTP data source.
            // MainModule.exoPlayer must already exist, because it is used here without a null
            // check.
            DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();

            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(playlistUrl));
            MainModule.exoPlayer.setMediaSource(hlsMediaSource);
            video_exo_player.setPlayer(MainModule.exoPlayer);
            MainModule.exoPlayer.prepare();
            MainModule.exoPlayer.play();

            // Fullscreen toggles are recorded in exoFullScreen and passed to
            // MainModule.setExoFullScreen. This handler is replaced on every setup.
            video_exo_player.setFullscreenButtonClickListener(isFullScreen -> {
                exoFullScreen = isFullScreen;
                mod.setExoFullScreen(context, video_exo_player, isFullScreen);
            });

            // The shared MainModule.exoPlayer keeps one listener: the last setup's is replaced.
            if (playerListener != null) MainModule.exoPlayer.removeListener(playerListener);
            MainModule.exoPlayer.addListener(playerListener = new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                    // Only the start of playback is handled: the spinner hides, the progress
                    // dialog closes and the controls come back. A pause does nothing here.
                    if (isPlaying) {
                        video_loading.setVisibility(View.GONE);
                        progress.DismissProgress();
                        video_exo_player.setUseController(true);
                    }
                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    try {
                        Player.Listener.super.onVideoSizeChanged(videoSize);
                        ViewGroup.LayoutParams params = video_exo_layout.getLayoutParams();
                        ViewGroup.LayoutParams exoparams = video_exo_player.getLayoutParams();

                        // The height follows the video's aspect ratio at the container's measured
                        // width. A 1280x720 stream in a 1080-pixel-wide layout gives 720/1280 =
                        // 0.5625, times 1080 = 607.5, cast to 607. In fullscreen, only the
                        // player's own params are set to match parent, and the container is left
                        // as it is.
                        double vWidth = videoSize.width;
                        double vHeight = videoSize.height;
                        double p = vHeight / vWidth;
                        int customHeight = (int) (p * video_exo_layout.getMeasuredWidth());

                        if (exoFullScreen) {
                            exoparams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            exoparams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        } else {
                            exoparams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            exoparams.height = customHeight;

                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = customHeight;

                            video_exo_player.setLayoutParams(exoparams);
                            video_exo_layout.setLayoutParams(params);
                        }

                        video_exo_player.hideController();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    progress.DismissProgress();
                    // A malformed manifest or a bad HTTP status ends in the error message with a
                    // reload button. Any other error shows the spinner and prepares and plays
                    // again; no retry count is kept here, so each further error repeats this.
                    if (error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED || error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
                        video_loading.setVisibility(View.GONE);
                        DisplayError("error-player", "Error playing video! Source video not available");
                    } else {
                        video_loading.setVisibility(View.VISIBLE);
                        MainModule.exoPlayer.prepare();
                        MainModule.exoPlayer.play();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetupWebStream() {
        try {
            // The height is the screen width times 0.5628, rounded by DecimalFormat with pattern #
            // and parsed back. A width of 1080 gives 607.824, formatted as 608.
            double d = 0.5628;
            double result = MainModule.globalScreenWidth;
            double final_result = result * d;

            @SuppressLint("DefaultLocale") String formattedString = new DecimalFormat("#").format(final_result);
            ViewGroup.LayoutParams params = video_webview_layout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = Integer.parseInt(formattedString);
            video_webview_layout.setLayoutParams(params);


            video_loading.setVisibility(View.VISIBLE);
            // The view's history is cleared, it is blanked and its cache is dropped before the new
            // clients are installed and the stream URL is loaded.
            MainModule.video_webview_stream.clearHistory();
            MainModule.video_webview_stream.loadUrl("about:blank");
            MainModule.video_webview_stream.clearCache(true);

            // The chrome client gets the video layout, the page's videoLayout container, an
            // inflated loading view and the WebView; the inflater comes from casting context to
            // MainActivity. Its onProgressChanged override is empty, and so is the fullscreen
            // toggle callback below.
            ViewGroup videoLayout = rootView.findViewById(R.id.videoLayout);
            View loadingView = ((MainActivity) context).getLayoutInflater().inflate(R.layout.view_loading_video, null);
            webChromeClient = new VideoEnabledWebChromeClient(video_webview_layout, videoLayout, loadingView, MainModule.video_webview_stream)
            {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }
            };

            MainModule.video_webview_stream.setWebChromeClient(webChromeClient);
            MainModule.video_webview_stream.setWebViewClient(new InsideWebViewClient());
            MainModule.video_webview_stream.setBackgroundColor(Color.TRANSPARENT);
            // Media may start without a user tap, so the stream can play as soon as the page
            // loads.
            MainModule.video_webview_stream.getSettings().setMediaPlaybackRequiresUserGesture(false);
            MainModule.video_webview_stream.getSettings().setUserAgentString("1");
            MainModule.video_webview_stream.loadUrl(Information.globalEventLiveStreamUrl);

            webChromeClient.setOnToggledFullscreen(fullscreen -> {
            });
        } catch (Exception e) {
            Log.e("webview", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Keeps navigation inside the stream view: every requested URL is loaded into the same
     * WebView, and returning true marks it as handled. Finishing any page, about:blank included,
     * hides the spinner.
     */
    public class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            video_loading.setVisibility(View.GONE);
        }
    }

    private void DisplayError(String message_type, String data) {
        // Every video layout and the spinner are hidden first, then the reload button returns only
        // for error-player. no-credit shows the standby layout with a random no-credit image; any
        // other type shows data in the message layout. All four players are stopped last, and
        // exceptions are only logged.
        btn_reload_video.setVisibility(View.GONE);
        video_message_layout.setVisibility(View.GONE);
        video_youtube_layout.setVisibility(View.GONE);
        video_webview_layout.setVisibility(View.GONE);
        video_jc_layout.setVisibility(View.GONE);
        video_exo_layout.setVisibility(View.GONE);
        video_loading.setVisibility(View.GONE);

        if (message_type.equals("error-player")) {
            btn_reload_video.setVisibility(View.VISIBLE);
        }

        if (message_type.equals("no-credit")) {
            video_standby_layout.setVisibility(View.VISIBLE);
            mod.LoadRandomNoCredit(context, rootView);
        } else {
            tv_video_message.setText(data);
            video_message_layout.setVisibility(View.VISIBLE);
        }

        try {
            //STOP PLAYER
            if (MainModule.youtube_player != null) {
                MainModule.youtube_player.pause();
            }
            if (MainModule.exoPlayer != null) {
                MainModule.exoPlayer.stop();
            }
            if (MainModule.video_webview_stream != null) {
                MainModule.video_webview_stream.loadUrl("about:blank");
            }
            if (MainModule.video_jc_player != null) {
                MainModule.video_jc_player.url = "";
                MainModule.video_jc_player.prepareMediaPlayer();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void DisplayFightTotal(DataSnapshot snapshot) {
        try {
            //SUM BETS OF OWN COMPANY & CALCULATE ODDS
            int countbetsmeron = 0;
            int countbetswala = 0;
            double totalbetsmeron = 0;
            double totalbetswala = 0;
            double totalbetsdraw = 0;
            // Only the child whose key equals the operator company id is summed; other companies'
            // pools are skipped. Each value passes through isNull before it is parsed.
            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                //GET OWN COMPANY ONLY
                if (postSnapshot.getKey().equals(Information.globalOperatorCompanyID)) {
                    int count_meron = Integer.parseInt(text_formatting.isNull(postSnapshot.child("countbetsmeron").getValue(String.class)));
                    int count_wala = Integer.parseInt(text_formatting.isNull(postSnapshot.child("countbetswala").getValue(String.class)));
                    double meron = Double.parseDouble(text_formatting.isNull(postSnapshot.child("totalbetsmeron").getValue(String.class)));
                    double draw = Double.parseDouble(text_formatting.isNull(postSnapshot.child("totalbetsdraw").getValue(String.class)));
                    double wala = Double.parseDouble(text_formatting.isNull(postSnapshot.child("totalbetswala").getValue(String.class)));

                    countbetsmeron += count_meron;
                    countbetswala += count_wala;
                    totalbetsmeron += meron;
                    totalbetsdraw += draw;
                    totalbetswala += wala;
                }
            }
            double total_bets = totalbetsmeron + totalbetswala;

            //CALCULATE ODDS AFTER COMMISSION
            double odds_meron = total_bets / totalbetsmeron;
            double odds_wala = total_bets / totalbetswala;
            odds_meron = odds_meron - (odds_meron * Information.globalFightCommission);
            odds_wala = odds_wala - (odds_wala * Information.globalFightCommission);

            //ANIMATE ONLY WHEN VALUE INCREASES FOR MERON WALA AND DRAW
            boolean isChanged = false;
            Animation animation = AnimationUtils.loadAnimation(context, R.transition.anim_pulse);
            // The shown text is passed through CC and parsed, then compared with ROUND of the new
            // sum.
            if (Double.parseDouble(CC(tv_total_meron.getText().toString())) < ROUND(totalbetsmeron)) {
                String x_meron = isNull(String.valueOf(totalbetsmeron));
                tv_total_meron.setText(FormatCurrency(x_meron));
                tv_total_meron.startAnimation(animation);
                isChanged = true;
            }

            if (Double.parseDouble(CC(tv_total_draw.getText().toString())) < ROUND(totalbetsdraw)) {
                String x_draw = isNull(String.valueOf(totalbetsdraw));
                tv_total_draw.setText(FormatCurrency(x_draw));
                tv_total_draw.startAnimation(animation);
                isChanged = true;
            }

            if (Double.parseDouble(CC(tv_total_wala.getText().toString())) < ROUND(totalbetswala)) {
                String x_wala = isNull(String.valueOf(totalbetswala));
                tv_total_wala.setText(FormatCurrency(x_wala));
                tv_total_wala.startAnimation(animation);
                isChanged = true;
            }

            if (isChanged) {
                tv_bettors_meron.setText(countbetsmeron + " Bettors");
                tv_bettors_wala.setText(countbetswala + " Bettors");
                tv_odd_meron.setText((odds_meron > 0 ? FormatOdds(String.valueOf(odds_meron)) : "0.000") + "%");
                tv_odd_wala.setText((odds_wala > 0 ? FormatOdds(String.valueOf(odds_wala)) : "0.000") + "%");

                // The grand total includes the draw pool, unlike the base used for the odds. 600
                // plus 400 plus 50 on draw passes 1050 to FormatCurrency, shown in gold because it
                // is above zero.
                tv_total_bets.setTextColor((total_bets + totalbetsdraw) > 0 ? ContextCompat.getColor(context, R.color.colorGold) : Color.WHITE);
                tv_total_bets.setText(FormatCurrency(isNull(String.valueOf(total_bets + totalbetsdraw))) + " Total Bets");
            }
            //TOTALS STILL CHANGING WHILE BETTING IS CLOSED POINTS TO A SLOW CONNECTION
            if (!Information.globalEventStatus.equals("open") && !Information.globalEventStatus.equals("last_call")) {
                // The counter moves only on updates that raised a total. Before the warning, the
                // banner and its 30-second timer start once the count has reached 20, so the 21st
                // such update triggers them. During the warning, the count goes back to 0 and the
                // timer is cancelled and started again, so the banner stays up while updates
                // continue.
                if (isChanged) {
                    if (!SlowInternetConnection) {
                        if (InternetChecker >= 20) {
                            ShowSlowInternetWarning(true);
                            StartTimerHideWarning(true);
                        }
                        InternetChecker++;
                    } else {
                        InternetChecker = 0;
                        StartTimerHideWarning(false);
                        StartTimerHideWarning(true);
                    }
                }
            }
            // Marks the totals as drawn so CheckOddStatus may act from now on, then reapplies the
            // bet-log and button state for the current status.
            PageFullyLoaded = true;
            InitializeBetLogs();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("display_total", e.getMessage());
        }
    }

    /**
     * With true, a new 30-second countdown that ticks each second is started and stored in
     * sWarningTimer; earlier timers are not cancelled here, and on finish it hides the banner.
     * With false, the stored timer is cancelled if there is one. When the banner hides on its own,
     * InternetChecker keeps its value.
     */
    private void StartTimerHideWarning(boolean proceed) {
        try {
            if (proceed) {
                sWarningTimer = new CountDownTimer(30000, 1000) {
                    public void onTick(long time_remaining) {
                        Log.e("timer_warning", "current: " + time_remaining);
                    }

                    public void onFinish() {
                        ShowSlowInternetWarning(false);
                        sWarningTimer.cancel();
                    }
                }.start();
            } else {
                if (sWarningTimer != null) {
                    sWarningTimer.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag and the banner together, so SlowInternetConnection always matches the banner's
     * visibility. Showing the banner attaches the reminder animation, and hiding it clears the
     * animation.
     */
    private void ShowSlowInternetWarning(boolean enabled) {
        if (enabled) {
            SlowInternetConnection = true;
            Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.transition.anim_reminder);
            layout_warning_internet.setAnimation(animation);
            layout_warning_internet.setVisibility(View.VISIBLE);
        } else {
            SlowInternetConnection = false;
            layout_warning_internet.setAnimation(null);
            layout_warning_internet.setVisibility(View.GONE);
        }

    }

    private void CloseBetButton() {
        // Both dialogs are read from static fields of dialog_post_bet. pd is dismissed only when
        // the bet dialog itself was showing, while the post-bet progress dialog is checked on its
        // own.
        Dialog myDialog = dialog_post_bet.myDialog;
        SweetAlertDialog pDialog = dialog_post_bet.pDialog;
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
                pd.dismiss();
            }
        }

        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///*******************************************************************************************************************************************///
    ///**************************************************** ONLINE USERS HARDCORE PART ************************************************************///
    ///*******************************************************************************************************************************************///
    ///*****************************************************************************************************************************************///

    private void DisplayUsers(DataSnapshot dataSnapshot) {
        // A new thread is started for every users snapshot. The work there touches no views and
        // reports back through a broadcast.
        Thread t = new Thread(new firebase_event.ExecuteTaskDisplayUser(dataSnapshot));
        t.start();
    }

    /**
     * Carries one snapshot to DisplayOnlineUsers on the worker thread.
     */
    public class ExecuteTaskDisplayUser implements Runnable {
        private DataSnapshot snapshot;

        public ExecuteTaskDisplayUser(DataSnapshot dataSnapshot) {
            snapshot = dataSnapshot;
        }

        public void run() {
            DisplayOnlineUsers(snapshot);
        }
    }

    private void DisplayOnlineUsers(DataSnapshot snapshot) {
        try {
            int countUsers = 0;
            JSONArray arrOnlineUsers = new JSONArray();
            // Entries under the dummy group and under the operator company id are counted when
            // their status equals online, and every other group is skipped. Objects.equals keeps a
            // missing status from throwing. Each counted entry adds its id, name, login date and
            // login time to the array.
            for (DataSnapshot groupSnapshot : snapshot.getChildren()) {
                //COLLECT ONLINE DUMMY ACCOUNTS
                if (groupSnapshot.getKey().equals("dummy")) {
                    for (DataSnapshot userSnapshot : groupSnapshot.getChildren()) {
                        String status = userSnapshot.child("status").getValue(String.class);
                        if (Objects.equals(status, "online")) {
                            JSONObject obj = new JSONObject();
                            obj.put("accountid", userSnapshot.child("accountid").getValue(String.class));
                            obj.put("accountname", userSnapshot.child("accountname").getValue(String.class));
                            obj.put("datelogin", userSnapshot.child("datelogin").getValue(String.class));
                            obj.put("timelogin", userSnapshot.child("timelogin").getValue(String.class));
                            arrOnlineUsers.put(obj);
                            countUsers++;
                        }
                    }
                    // continue skips the company check for the dummy group.
                    continue;
                }

                //COLLECT ONLINE ACCOUNTS OF OWN COMPANY
                if (groupSnapshot.getKey().equals(Information.globalOperatorCompanyID)) {
                    for (DataSnapshot userSnapshot : groupSnapshot.getChildren()) {
                        String status = userSnapshot.child("status").getValue(String.class);
                        if (Objects.equals(status, "online")) {
                            JSONObject obj = new JSONObject();
                            obj.put("accountid", userSnapshot.child("accountid").getValue(String.class));
                            obj.put("accountname", userSnapshot.child("accountname").getValue(String.class));
                            obj.put("datelogin", userSnapshot.child("datelogin").getValue(String.class));
                            obj.put("timelogin", userSnapshot.child("timelogin").getValue(String.class));
                            arrOnlineUsers.put(obj);
                            countUsers++;
                        }
                    }
                }
            }
            // The count and the array are written to MainModule statics from the worker thread.
            // ONLINE_USERS is then broadcast so the receiver can update the label, and the
            // online-players list reads this array.
            MainModule.globalOnlineUsers = countUsers;
            MainModule.globalArrayOnlineUsers = arrOnlineUsers;
            Intent intent = new Intent("ONLINE_USERS");
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //EVENT USER
    private BroadcastReceiver userOnlineUpdater = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, as receivers registered without a handler do, so it may
            // touch the label. The text is gold above zero and white at zero. The plural Players
            // appears only above one, so both 0 and 1 read Online Player.
            tv_online_users.setTextColor(MainModule.globalOnlineUsers > 0 ? ContextCompat.getColor(context, R.color.colorGold) : Color.WHITE);
            tv_online_users.setText(MainModule.globalOnlineUsers > 1 ? MainModule.globalOnlineUsers + " Online Players" : MainModule.globalOnlineUsers + " Online Player");
        }
    };
}
