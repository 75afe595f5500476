/*
 * Fragment that shows the current user's score ledger between two dates, rendered into a WebView
 * by SQLRecords.ScoreLedger. The two date buttons start at today and open date pickers that
 * rewrite their text. The Go button and a delayed first load pass those texts and globalUserid to
 * the query. Constructor flags decide the header title, the linked page and where back navigation
 * goes: dashboard first, then home, otherwise profile.
 */
package com.evleren.app.Pages.Profile;

import static com.evleren.app.Module.Information.globalUserid;
import static com.evleren.app.Module.MainModule.BackwardFragment;
import static com.evleren.app.Module.MainModule.SoundFX;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Home.dashboard;
import com.evleren.app.Pages.Home.home;
import com.evleren.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.skoumal.fragmentback.BackFragment;

public class profile_score_ledger extends Fragment implements BackFragment
{
    View rootView;
    Context context;
    Button btnLedgerFrom, btnLedgerTo, btnGo;
    profile profileMain;
    dashboard dashBoardMain;
    ProgressBar reloading;
    LinearLayout result;
    WebView webview;
    SimpleDateFormat dateformat;
    SQLiteDatabase db;
    MainModule mod;
    SQLRecords sync;
    Information info;
    home Home;

    /**
     * Chosen by the caller. When both are true, dashboard takes precedence everywhere in this
     * class.
     */
    boolean home, dashboard;

    public profile_score_ledger(Context context, boolean home, boolean dashboard){ this.context = context; this.home = home; this.dashboard = dashboard; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_profile_score_ledger, container, false);

        profileMain = new profile(context);
        dashBoardMain = new dashboard(context);
        Home = new home(context);

        // This starting value is overwritten by every branch below, and the chain mirrors the
        // title and onBackPressed choices.
        Fragment mainFragment = profileMain;

        // Example: home=true with dashboard=false gives the home fragment and the title "HOME
        // LOBBY". home=false with dashboard=false gives the profile fragment and "GAME PROFILE".
        // dashboard=true gives "GAME EVENT" whatever home is.
        if(dashboard)
            mainFragment = dashBoardMain;
        else if(!home)
            mainFragment = profileMain;

        else
            mainFragment = Home;

        MainModule.SetupFragment(context, rootView, mainFragment, dashboard ?  "GAME EVENT" : home ? "HOME LOBBY" : "GAME PROFILE", "SCORE LEDGER", true);

        final LinearLayout layout = rootView.findViewById(R.id.fragment);
        layout.setBackground (null);

        //Open Database
        SQLiteOpenHelper dbHelper = new SQLDatabase.FeedReaderDbHelper(context);
        db = dbHelper.getReadableDatabase();

        //Initialize Controls
        sync = new SQLRecords(context);
        mod = new MainModule(context);
        info = new Information(context);
        info.LoadAppSettings();

        //Initialize Layout Controls
        result = rootView.findViewById(R.id.result);
        reloading = rootView.findViewById(R.id.reloading);

        //Ledger From
        btnLedgerFrom = rootView.findViewById(R.id.txtLedgerFrom);
        btnLedgerTo = rootView.findViewById(R.id.txtLedgerTo);

        //Button Go
        btnGo = rootView.findViewById(R.id.txtLedgerGo);

        //JavaScript
        webview = rootView.findViewById(R.id.wv_result);
        // Software rendering with a transparent background lets the fragment's own background show
        // behind the ledger page.
        webview.setLayerType (View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript and DOM storage are enabled for the page ScoreLedger loads. Wide viewport,
        // overview mode and an initial scale of 1 make it fit the view width, with zoom controls
        // off.
        webview.getSettings().setJavaScriptEnabled(true);                      // enable javascript
        webview.getSettings().setDomStorageEnabled(true);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setInitialScale(1);

        //Textbox Date Current
        Date curdatetime = new Date();

        //From
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String datecurrent = dateformat.format(curdatetime.getTime());
        btnLedgerFrom.setText(datecurrent);
        btnLedgerTo.setText(datecurrent);

        btnLedgerFrom.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            //Parse Date
            Calendar currentdate = Calendar.getInstance();
            try
            {
                currentdate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerFrom.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Calendar.MONTH and DatePickerDialog both count months from 0, so the values pass
            // through unchanged and newDate.set receives the same 0-based month back.
            DatePickerDialog datepickerdialog = new DatePickerDialog(context, R.style.DialogTheme,
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        btnLedgerFrom.setText(dateformat.format(newDate.getTime()));
                    }, currentdate.get(Calendar.YEAR), currentdate.get(Calendar.MONTH), currentdate.get(Calendar.DAY_OF_MONTH));
            datepickerdialog.show();
        });

        //To
        btnLedgerTo.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            //Parse Date
            Calendar currentdate = Calendar.getInstance();
            try
            {
                currentdate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerTo.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog datepickerdialog = new DatePickerDialog(context, R.style.DialogTheme,
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        btnLedgerTo.setText(dateformat.format(newDate.getTime()));
                    }, currentdate.get(Calendar.YEAR), currentdate.get(Calendar.MONTH), currentdate.get(Calendar.DAY_OF_MONTH));
            datepickerdialog.show();
        });

        //Initial Query
        new Handler().postDelayed(() -> {
            sync = new SQLRecords(context);
            result.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            sync.ScoreLedger(webview, globalUserid, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString()); }, 500);

        //Go
        btnGo.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            result.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            sync.ScoreLedger(webview, globalUserid, result, reloading, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString()); });

        //Return
        return rootView;
    }

    @Override
    public boolean onBackPressed() { BackwardFragment(context, dashboard ? dashBoardMain : home ? Home : profileMain); return false; }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
