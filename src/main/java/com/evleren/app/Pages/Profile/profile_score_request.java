/*
 * Fragment that lists score requests with keyword search, pull-to-refresh and a "Load More"
 * footer. All three call SQLRecords.ScoreRequest with the customer flag given at construction and
 * the shared pageNo counter. pageNo holds the next page to fetch: each query is followed by pageNo
 * += 1, and search and refresh first reset it to 1. Tapping a "PENDING" row opens the score dialog
 * in request mode, and registering with Information lets ExecuteListviewRefresh rerun the search
 * from outside.
 */
package com.evleren.app.Pages.Profile;

import static com.evleren.app.Libraries.Others.text_formatting.ConvertTexttoString;
import static com.evleren.app.Module.MainModule.BackwardFragment;
import static com.evleren.app.Module.MainModule.SoundFX;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Interface.interface_listview_score_request;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_score_add;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile_score_request extends Fragment implements BackFragment, interface_listview_score_request
{
    View rootView;
    Context context;
    ListView lvItems;
    Button btnSearch, btnLoadMore;
    profile profileMain;
    ProgressBar reloading, progressMore;
    LinearLayout result, nodata;
    EditText tv_search;
    SQLiteDatabase db;
    MainModule mod;
    SwipeRefreshLayout pullRefresh;
    SQLRecords sync;
    /**
     * Next page to request, for example 1 for the first load, then 2 for the first Load More.
     */
    Integer pageNo = 1;

    /**
     * Passed unchanged to every ScoreRequest call, and its effect on the query is decided inside
     * SQLRecords.
     */
    boolean customer;

    public profile_score_request(Context context, boolean customer){ this.context = context; this.customer = customer; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_score_request, container, false);
        setHasOptionsMenu(true);

        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE", "SCORE REQUEST", true);

        //Open Database
        SQLiteOpenHelper dbHelper = new SQLDatabase.FeedReaderDbHelper(context);
        db = dbHelper.getReadableDatabase();

        //Initialize Controls
        sync = new SQLRecords(context);
        mod = new MainModule(context);

        //Initialize Layout Controls
        final LinearLayout layout = rootView.findViewById(R.id.fragment);

        //Custom
        layout.setBackground (null);
        result = rootView.findViewById(R.id.result);
        nodata = rootView.findViewById(R.id.nodata);
        reloading = rootView.findViewById(R.id.reloading);
        lvItems = rootView.findViewById(R.id.lv_result);

        //Filter
        tv_search = rootView.findViewById(R.id.txtSearchKeywords);
        btnSearch = rootView.findViewById(R.id.txtSearchConfirm);

        //Load More
        progressMore = new ProgressBar(context);
        btnLoadMore = new Button(context);

        //ListView onItemClick
        lvItems.setOnItemClickListener((parent, view, position, id) -> {
            SoundFX(context, "btn_click");
            TextView tv_id = view.findViewById(R.id.tv_id);
            TextView userid = view.findViewById(R.id.tv_accountid);
            TextView amount = view.findViewById(R.id.tv_amount);

            TextView status = view.findViewById(R.id.tv_status);

            if(ConvertTexttoString(status.getText()).equals("PENDING"))
            {
                dialog_score_add popup = new dialog_score_add(context, null, lvItems);
                // Arguments follow PopupSetScore's order: account id, amount, the "request"
                // marker, the request id, then false and null.
                popup.PopupSetScore(
                        ConvertTexttoString(userid.getText()),
                        ConvertTexttoString(amount.getText()),
                        "request",
                        ConvertTexttoString(tv_id.getText()),
                        false,
                        null);
            }
        });

        //Query Database
        new Handler().postDelayed(() ->
        {
            sync = new SQLRecords(context);
            sync.ScoreRequest(lvItems, customer, result, ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;

        }, 500);

        //Listview Onscroll
        lvItems.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (lvItems.canScrollVertically(1)) {}
            if (!lvItems.canScrollVertically(-1))
            {
                pullRefresh.setEnabled(true);
            }
            else
            {
                pullRefresh.setEnabled(false);
            }
        });

        // Searching hides the list, shows the spinner, dismisses the keyboard and restarts paging
        // from page 1 with the current keyword.
        btnSearch.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            lvItems.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            pageNo = 1;

            //Hide keyboard
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(layout.getWindowToken(), 0); //hide keyboard

            //Query Database
            sync.ScoreRequest(lvItems, customer, result, ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        });

        //Layouts
        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        // Same reset to page 1 as a search, but without hiding the list. The refresh spinner is
        // cleared once ScoreRequest returns.
        pullRefresh.setOnRefreshListener(() -> {
            pageNo = 1;
            sync.ScoreRequest(lvItems, customer, result, ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
            pullRefresh.setRefreshing(false);
        });

        btnLoadMore.setText("Load More Record");
        btnLoadMore.setBackgroundColor(Color.WHITE);
        lvItems.addFooterView(btnLoadMore);
        // Remembers the first visible row, then disables and relabels the button to block repeat
        // taps. It adds the progress footer and scrolls one row past the saved position, then
        // fetches page pageNo and advances it.
        btnLoadMore.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            int position = lvItems.getFirstVisiblePosition();
            btnLoadMore.setText("Loading...");
            btnLoadMore.setEnabled(false);
            lvItems.addFooterView(progressMore);
            lvItems.setSelectionFromTop(position + 1, 0);
            sync.ScoreRequest(lvItems, customer, result, ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        });

        //Runnable Thread Listener
        Information.setRefreshScoreRequestListener(this);

        //Return
        return rootView;
    }

    @Override
    public boolean onBackPressed() { BackwardFragment(context, profileMain); return false; }

    @Override
    public int getBackPriority() {
        return 0;
    }

    @Override
    public void ExecuteListviewRefresh() {
        btnSearch.performClick();
    }
}
