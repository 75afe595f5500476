/*
 * Shows a report popup for one of four report kinds named by reportorigin. It has From and To date
 * buttons, cockfight and casino radio buttons and a Go button. ExecuteReport turns the origin and
 * the checked radio button into an SQLRecords query that renders into the WebView while a progress
 * bar is shown. It runs 500 ms after opening and again on each Go tap, after which Go stays locked
 * for three seconds. The page can call back through a JavaScript object named score_report, and
 * this class registers itself as the win/loss listener, so those callbacks reach winloss and then
 * BuildReport. BuildReport renders data already stored for an agent id when there is any and
 * otherwise queries by the chosen dates.
 */
package com.evleren.app.Pages.Dialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Interface.interface_winloss;
import com.evleren.app.Libraries.Others.ClickJavascriptInterface;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLClass;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class dialog_winloss_report implements interface_winloss {
    Context context;

    Dialog myDialog;
    LinearLayout popup, result;
    Button       btn_exit;
    SwipeRefreshLayout pullRefresh;

    WebView webview;
    ProgressBar reloading;
    /**
     * Only rb_cockfight is ever read; the casino variant is chosen whenever it is unchecked.
     */
    RadioButton rb_cockfight, rb_casino;
    Button btnLedgerFrom, btnLedgerTo, btnGo;
    SimpleDateFormat dateformat;

    SQLRecords sql;
    MainModule mod;

    /**
     * Readable database opened per popup and closed again straight away.
     */
    SQLiteDatabase db;
    /**
     * This helper is created for each popup only to open and close the readable database shown
     * below.
     */
    SQLDatabase.FeedReaderDbHelper Database;

    public dialog_winloss_report(Context ctx) {
        this.context = ctx;
    }

    /**
     * The lint warning is suppressed because JavaScript is turned on below so the report page can
     * reach the score_report object.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void PopupWebReport(final String title, final String subtitle, final String agentname, final String reportorigin){
        myDialog = new Dialog(context, R.style.DialogTheme);
        myDialog.setContentView(R.layout.dialog_winloss_report);
        myDialog.setCanceledOnTouchOutside(false);

        popup  = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);
        sql = new SQLRecords(context);
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        db.close();

        btn_exit = myDialog.findViewById(R.id.btn_exit);
        pullRefresh = myDialog.findViewById(R.id.pullToRefresh);
        pullRefresh.setEnabled(false);
        result = myDialog.findViewById(R.id.result);
        reloading = myDialog.findViewById(R.id.reloading);
        btnLedgerFrom = myDialog.findViewById(R.id.txtLedgerFrom);
        btnLedgerTo = myDialog.findViewById(R.id.txtLedgerTo);
        rb_cockfight = myDialog.findViewById(R.id.rb_cockfight);
        rb_casino = myDialog.findViewById(R.id.rb_casino);
        btnGo = myDialog.findViewById(R.id.txtLedgerGo);

        webview = myDialog.findViewById(R.id.wv_result);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(0);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        ClickJavascriptInterface clickObject = new ClickJavascriptInterface(context);
        // The object is exposed to page scripts under the name score_report, and its callbacks
        // lead back into winloss through the listener registered further down.
        webview.addJavascriptInterface(clickObject, "score_report");
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setInitialScale(1);

        // Setup today date on the date buttons when open
        Date d = new Date();
        // The same yyyy-MM-dd formatter fills the initial text and both picker results, and the
        // listeners parse that text back with the same pattern.
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String todays = dateformat.format(d.getTime());

        // By default, set default current date
        btnLedgerFrom.setText(todays);
        btnLedgerTo.setText(todays);

        btnLedgerFrom.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            Calendar calendar = Calendar.getInstance();

            // Show date set by customize
            try {
                // If the text fails to parse, the exception is printed and the picker opens on the
                // current date.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerFrom.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog datePicker = new DatePickerDialog(context, R.style.DialogTheme, (datePicker1, year, monthOfYear, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based as Calendar.set expects; the current time of day is
                // kept but the formatter drops it.
                newDate.set(year, monthOfYear, dayOfMonth);
                btnLedgerFrom.setText(dateformat.format(newDate.getTime()));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.show();
        });

        btnLedgerTo.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            Calendar calendar = Calendar.getInstance();

            // Show date set by customize
            try {
                // Same rule as the From button: an unparseable date leaves the picker on today.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerTo.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog datePicker = new DatePickerDialog(context, R.style.DialogTheme, (datePicker12, year, monthOfYear, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                btnLedgerTo.setText(dateformat.format(newDate.getTime()));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.show();
        });

        // The first report is posted 500 ms ahead on this thread's looper, so it runs after show
        // at the end of this method. subtitle is passed as the data argument and agentname as the
        // name.
        new Handler().postDelayed(() -> ExecuteReport(reportorigin, subtitle, agentname), 500);

        btnGo.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");

            // Go becomes clickable again after 3000 ms, so taps inside that window cannot start a
            // second ExecuteReport.
            btnGo.setClickable(false);
            ExecuteReport(reportorigin, subtitle, agentname);

            new Handler().postDelayed(() -> btnGo.setClickable(true), 3000);
        });

        btn_exit.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            myDialog.dismiss();
        });

        // Registering before the popup is shown lets callbacks from the page reach this instance's
        // winloss method.
        ClickJavascriptInterface.setInterfaceWinlossListener(this);
        // WinlossDeleteView runs here before the delayed ExecuteReport, which calls WinlossAddView
        // for win_loss_report, so the deletion always comes before the first addition.
        mod.WinlossDeleteView();

        // Pass width and height
        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, title, (int) context.getResources().getDimension(R.dimen.popup_default_height), true);

        myDialog.show();
    }

    /**
     * The query is chosen from origin, and the record name ends in _cockfight when rb_cockfight is
     * checked and in _casino otherwise; for example, commission_report with cockfight checked
     * calls CommissionReport with commission_cockfight. Every branch passes both date texts and
     * the views. Only win_loss_report also calls WinlossAddView, with an empty playgroup.
     */
    public void ExecuteReport(String origin, String data, String name){
        // The result is hidden and the progress bar shown first; both views are then handed to
        // whichever SQLRecords method the origin selects.
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        if(origin.equals("win_loss_report")){
            mod.WinlossAddView(data, name, "");
            String record = "win_loss_casino";
            if(rb_cockfight.isChecked()){
                record = "win_loss_cockfight";
            }
            sql.WinLossReport(record, webview, data, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
        }else if(origin.equals("commission_report")){
            String record = "commission_casino";
            if(rb_cockfight.isChecked()){
                record = "commission_cockfight";
            }
            sql.CommissionReport(record, webview, data, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
        }else if(origin.equals("downline_report")){
            String record = "downline_casino";
            if(rb_cockfight.isChecked()){
                record = "downline_cockfight";
            }
            sql.AgentDownline(record, webview, data, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
        }else if(origin.equals("bet_report")){
            // bet_report has a separate SQLRecords method for each game type instead of a record
            // name.
            if(rb_cockfight.isChecked()){
                sql.CockfightBetReport(webview, data, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
            }else {
                sql.CasinoBetReport(webview, data, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
            }
        }
    }

    /**
     * View changes go through runOnUiThread, so BuildReport can be called from any thread, such as
     * a JavaScript bridge callback; this requires the context to be a MainActivity. Unlike
     * ExecuteReport, origin is passed straight through as the record name.
     */
    public void BuildReport(final String origin, final String id, final String title, final String playgroup) {
        ((MainActivity) context).runOnUiThread(() -> {
            result.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);

            mod.WinlossAddView(id, title, playgroup);
            // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so an
            // id of a'b becomes 'a''b' in the where clause. A matching row with non-empty data is
            // rendered by BuildWinLossReport; zero rows or empty data fall back to a fresh
            // WinLossReport over the current dates.
            if(mod.CountQry(MainModule.globalTableGameReportView, "agentid=" + DatabaseUtils.sqlEscapeString(id)) > 0){
                SQLClass.WinlossCurrentView getWinloss = new SQLClass.WinlossCurrentView(id);
                if (getWinloss.data.length() > 0) {
                    sql.BuildWinLossReport(origin, webview, id, result, reloading, getWinloss.data);
                }else {
                    sql.WinLossReport(origin, webview, id, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
                }
            }else {
                sql.WinLossReport(origin, webview, id, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
            }
        });
    }

    /**
     * Implements the listener callback by passing all four arguments unchanged to BuildReport.
     */
    @Override
    public void winloss(String origin, String id, String title, String playgroup) {
        BuildReport(origin, id, title, playgroup);
    }
}
