/*
 * Shows bet, win/loss or commission reports for a date range in a WebView. isWinloss chooses the
 * report family: users who are neither agent nor master agent get commission and agents get
 * win/loss, while with isWinloss false the user gets their own bet report. The cockfight radio
 * button picks between cockfight and casino. Both dates default to today in yyyy-MM-dd and are
 * edited through date pickers. ExecuteReport runs 500 ms after creation and on each Go tap. The
 * fragment also registers itself with ClickJavascriptInterface so that winloss callbacks reach
 * BuildReport, which redraws the report for a given user from stored view data or from a fresh
 * date-range query.
 */
package com.evleren.app.Pages.Profile;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.evleren.app.Interface.interface_winloss;
import com.evleren.app.Libraries.Others.ClickJavascriptInterface;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLClass;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.skoumal.fragmentback.BackFragment;

/**
 * Holds the report widgets shared by ExecuteReport and BuildReport, plus the Context and mode flag
 * given to its constructor.
 */
public class profile_game_report extends Fragment implements interface_winloss, BackFragment {

    Context context;
    SQLiteDatabase db;
    SQLRecords sql;
    MainModule mod;
    LinearLayout result;
    ProgressBar reloading;
    WebView webview;
    /**
     * Shared format used to set both date buttons and to format picked dates, so the report calls
     * always receive yyyy-MM-dd strings.
     */
    SimpleDateFormat dateformat;
    Information info;
    Button btnLedgerFrom, btnLedgerTo, btnGo;
    /**
     * Fixed at construction. It picks the header title and which branch ExecuteReport takes.
     */
    Boolean isWinloss;
    RadioButton rb_cockfight,rb_casino;

    profile profileMain;

    public profile_game_report(Context context, boolean isWinloss) {
        this.context = context;
        this.isWinloss = isWinloss;
    }

    @SuppressLint({"SetJavaScriptEnabled","AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile_game_report, container, false);
        profileMain = new profile(context);

        // Title mirrors ExecuteReport's branches: win/loss mode for a user who is neither agent
        // nor master agent shows "COMMISSION", for an agent "WIN/LOSS", and bet mode shows "MY BET
        // REPORTS".
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE",
                (isWinloss ? (!Information.globalIsAgent && !Information.globalIsMasterAgent ? "COMMISSION" : "WIN/LOSS") : "MY BET REPORTS"), true);

        LinearLayout fragment = rootView.findViewById(R.id.fragment);
        fragment.setBackground(null);

        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        db.close();
        sql = new SQLRecords(context);
        mod = new MainModule(context);

        // App settings are loaded before the first report is requested.
        info = new Information(context);
        info.LoadAppSettings();

        result = rootView.findViewById(R.id.result);
        reloading = rootView.findViewById(R.id.reloading);
        btnLedgerFrom = rootView.findViewById(R.id.txtLedgerFrom);
        btnLedgerTo = rootView.findViewById(R.id.txtLedgerTo);
        rb_cockfight = rootView.findViewById(R.id.rb_cockfight);
        rb_casino = rootView.findViewById(R.id.rb_casino);
        btnGo = rootView.findViewById(R.id.txtLedgerGo);
        webview = rootView.findViewById(R.id.wv_result);

        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        ClickJavascriptInterface cji = new ClickJavascriptInterface(context);
        // Exposes cji to the page's JavaScript under the name score_report.
        webview.addJavascriptInterface(cji, "score_report");

        webview.getSettings().setBuiltInZoomControls(false);
        // Wide viewport, overview mode and a minimal initial scale together ask the WebView to fit
        // the whole page width into the view.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setInitialScale(1);

        // Both ends of the range start at today's date, so the first automatic report covers a
        // single day.
        Date date = new Date();
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String TodayDate = dateformat.format(date.getTime());
        btnLedgerFrom.setText(TodayDate);
        btnLedgerTo.setText(TodayDate);

        // Seeds the picker from the date already on the button. If the text does not parse, the
        // stack trace is printed and the picker opens on today's date.
        btnLedgerFrom.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            Date datens = null;
            Calendar mcurrentDate = Calendar.getInstance();

            final SimpleDateFormat dateformatn = new SimpleDateFormat("yyyy-MM-dd");
            try {
                datens = dateformatn.parse(btnLedgerFrom.getText().toString());
                mcurrentDate.setTime(datens);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            // Calendar months are zero-based and the picker uses the same convention, so
            // selectedmonth is stored unchanged. The shared format then writes it back as
            // yyyy-MM-dd.
            DatePickerDialog mDatePicker = new DatePickerDialog(context,R.style.DialogTheme, (datepicker, selectedyear, selectedmonth, selectedday) -> {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, selectedyear);
                myCalendar.set(Calendar.MONTH, selectedmonth);
                myCalendar.set(Calendar.DAY_OF_MONTH, selectedday);

                btnLedgerFrom.setText(dateformat.format(myCalendar.getTime()));
            }, mYear, mMonth, mDay);

            mDatePicker.show();
        });

        // Same as the From picker, but reads and writes the To button.
        btnLedgerTo.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            Date datens = null;
            Calendar mcurrentDate=Calendar.getInstance();

            final SimpleDateFormat dateformatn = new SimpleDateFormat("yyyy-MM-dd");
            try {
                datens = dateformatn.parse(btnLedgerTo.getText().toString());
                mcurrentDate.setTime(datens);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog mDatePicker = new DatePickerDialog(context,R.style.DialogTheme, (datepicker, selectedyear, selectedmonth, selectedday) -> {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, selectedyear);
                myCalendar.set(Calendar.MONTH, selectedmonth);
                myCalendar.set(Calendar.DAY_OF_MONTH, selectedday);

                btnLedgerTo.setText(dateformat.format(myCalendar.getTime()));
            }, mYear, mMonth, mDay);

            mDatePicker.show();
        });

        // The first report is requested half a second after creation on the current looper.
        new Handler().postDelayed(this::ExecuteReport, 500);

        btnGo.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            // Go stays unclickable for three seconds after a tap, so quick repeat taps do not
            // start several reports while one is loading.
            btnGo.setClickable(false); //button disable
            ExecuteReport();
            //re-enable the button after 3 seconds
            new Handler().postDelayed(() -> btnGo.setClickable(true),3000);
        });

        // Registers through a static setter so that winloss callbacks are delivered to this
        // fragment.
        ClickJavascriptInterface.setInterfaceWinlossListener(this);

        return rootView;
    }

    /**
     * Hides the result and shows the loading bar, then starts the report that matches the mode and
     * radio choice, passing the text of both date buttons. Example: an agent in win/loss mode with
     * cockfight checked gets WinLossReport with type "win_loss_cockfight".
     */
    public void ExecuteReport() {
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);

        if(isWinloss) {

            // Called with the logged-in user and an empty user type before either win/loss-mode
            // report is requested.
            mod.WinlossAddView(Information.globalUserid,Information.globalDisplayname,"");

            if(!Information.globalIsAgent && !Information.globalIsMasterAgent) {
                sql.CommissionReport(rb_cockfight.isChecked() ? "commission_cockfight" : "commission_casino", webview, Information.globalUserid, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
            } else {
                sql.WinLossReport(rb_cockfight.isChecked() ? "win_loss_cockfight" : "win_loss_casino", webview, Information.globalUserid, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
            }
        } else {

            if(rb_cockfight.isChecked()) {
                sql.CockfightBetReport(webview, Information.globalUserid, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
            } else {
                sql.CasinoBetReport(webview, Information.globalUserid, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
            }
        }
    }

    /**
     * Runs on the UI thread through MainActivity, so context must be a MainActivity, and the
     * method can be called from a thread other than the UI thread. Stored view rows for the user
     * id are used only if the count for that agentid is positive and WinlossCurrentView returns
     * non-empty data. In every other case WinLossReport queries again using the current date
     * range. The caller's type string is passed through unchanged.
     */
    public void BuildReport(String type, String userid, String displayname, String usertype) {
        ((MainActivity) context).runOnUiThread(() -> {
            result.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            mod.WinlossAddView(userid, displayname, usertype);

            if (mod.CountQry(MainModule.globalTableGameReportView, "agentid="+DatabaseUtils.sqlEscapeString(userid)) > 0) {
                SQLClass.WinlossCurrentView source = new SQLClass.WinlossCurrentView(userid);

                if (source.data.length() > 0) {
                    sql.BuildWinLossReport(type, webview, userid, result, reloading, source.data);
                } else {
                    sql.WinLossReport(type, webview, userid, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
                }
            } else {
                sql.WinLossReport(type, webview, userid, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
            }
        });
    }

    @Override
    public void winloss(String type, String userid, String displayname, String usertype) {
        // Callback entry point; it forwards all four values to BuildReport.
        BuildReport(type, userid, displayname, usertype);
    }

    @Override
    public boolean onBackPressed() {

        // Goes back to the profile page, then returns false.
        MainModule.BackwardFragment(context, profileMain);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
