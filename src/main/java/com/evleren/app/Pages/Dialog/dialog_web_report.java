/*
 * Shows a report popup for a date range. Two buttons hold the From and To dates as yyyy-MM-dd
 * text, and each opens a date picker. A Go button reruns the report. The report is produced by
 * SQLRecords.ScoreLedger, which is handed the WebView, the result layout, the progress bar, the
 * caller's data string and both date texts. Half a second after opening, the report runs once with
 * both dates set to today. Each tap on Go hides the result, shows the progress bar, reruns the
 * report and locks the button for three seconds.
 */
package com.evleren.app.Pages.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class dialog_web_report{
    Context context;

    Dialog myDialog;
    LinearLayout popup, result;
    Button       btn_exit;
    SwipeRefreshLayout pullRefresh;

    WebView webview;
    ProgressBar reloading;
    Button btnLedgerFrom, btnLedgerTo, btnGo;
    /**
     * This formatter is shared by the initial value and both picker callbacks, so all three write
     * the same ten-character yyyy-MM-dd text that the listeners later parse back.
     */
    SimpleDateFormat dateformat;

    SQLRecords sql;
    MainModule mod;

    public dialog_web_report(Context ctx) {
        this.context = ctx;
    }

    public void PopupWebReport(final String title, final String data){
        myDialog = new Dialog(context, R.style.DialogTheme);
        myDialog.setContentView(R.layout.dialog_web_report);
        myDialog.setCanceledOnTouchOutside(false);

        popup  = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);
        sql = new SQLRecords(context);

        btn_exit = myDialog.findViewById(R.id.btn_exit);
        pullRefresh = myDialog.findViewById(R.id.pullToRefresh);
        pullRefresh.setEnabled(false);
        result = myDialog.findViewById(R.id.result);
        reloading = myDialog.findViewById(R.id.reloading);
        btnLedgerFrom = myDialog.findViewById(R.id.txtLedgerFrom);
        btnLedgerTo = myDialog.findViewById(R.id.txtLedgerTo);
        btnGo = myDialog.findViewById(R.id.txtLedgerGo);

        webview = myDialog.findViewById(R.id.wv_result);
        // A software layer and a background colour of 0, which is fully transparent in ARGB, let
        // the popup's own background show through the page.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(0);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setInitialScale(1);

        // Setup today date on the date buttons when open
        Date d = new Date();
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        // Month and day are zero-padded, which keeps the text parseable by the same pattern in the
        // click listeners.
        String todays = dateformat.format(d.getTime());

        // By default, set default current date
        btnLedgerFrom.setText(todays);
        btnLedgerTo.setText(todays);

        btnLedgerFrom.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            Calendar calendar = Calendar.getInstance();

            // Show date set by customize
            try {
                // The picker opens on the date currently shown; if that text fails to parse, the
                // exception is printed and the calendar keeps the current date.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerFrom.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog datePicker = new DatePickerDialog(context, R.style.DialogTheme, (datePicker1, year, monthOfYear, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based just as Calendar.set expects, so it passes straight
                // through; the time of day stays the current one and is dropped by the formatter.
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
                // The same parse-or-fall-back-to-now rule as the From button applies here.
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

        // A Handler created on this thread posts the first report 500 ms later, so it runs after
        // the show call at the end of this method and uses the two default dates set above.
        new Handler().postDelayed(() -> {
            result.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            sql.ScoreLedger(webview, data, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());
        }, 500);

        btnGo.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");

            // Go stays unclickable for 3000 ms after each tap, so repeated taps inside that window
            // do not start another ScoreLedger call.
            btnGo.setClickable(false);
            result.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            sql.ScoreLedger(webview, data, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString());

            new Handler().postDelayed(() -> btnGo.setClickable(true), 3000);
        });

        btn_exit.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            myDialog.dismiss();
        });

        // Pass width and height
        mod.PopupSizeConfig(myDialog, popup);
        // The height comes from the popup_default_height dimension in pixels, truncated to an int.
        mod.layout_dialog_control(myDialog, popup, title, (int) context.getResources().getDimension(R.dimen.popup_default_height), true);

        myDialog.show();
    }
}
