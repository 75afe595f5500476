/*
 * Shows a paged, searchable list of downline deposits on the game profile screen; rows are loaded
 * through SQLRecords.DepositListDownline. Loading starts 500 ms after the view is created and runs
 * again on search, on pull-to-refresh and from a "Load More" footer. Each load passes the current
 * pageNo and then increments it, so pageNo always holds the next page to request. Search and
 * refresh reset it to 1 first. Tapping a row opens the banking info dialog only if its reference
 * number is still in the local deposit table.
 */
package com.evleren.app.Pages.Profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_banking_info;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

/**
 * Keeps the Context handed to its constructor and uses it for every view, helper and dialog it
 * builds.
 */
public class profile_deposits_downline extends Fragment implements BackFragment {

    View rootView;
    SQLiteDatabase db;
    SQLRecords sync;
    MainModule mod;
    LinearLayout result,nodata;
    ProgressBar reloading;
    ListView lvItems;
    EditText tv_search;
    Button btnSearch;
    Context context;
    /**
     * Its value is passed inverted, so a checked box sends false to DepositListDownline.
     */
    CheckBox cb_pending;
    profile profileMain;
    SwipeRefreshLayout pullRefresh;

    /**
     * Next page to request. It starts at 1, is reset to 1 by search and refresh, and each load
     * raises it by one.
     */
    Integer pageNo = 1;
    /**
     * The footer button and its progress bar are built in code rather than found in the layout,
     * and both are passed along with every load request.
     */
    Button btnLoadMore;
    ProgressBar progressMore;

    public profile_deposits_downline(Context context) {
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_deposits_downline, container, false);

        setHasOptionsMenu(true);

        // Used both for the header set up just below and as the page that back navigation returns
        // to.
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE", "DEPOSIT", true);
        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        db.close();
        sync = new SQLRecords(context);
        mod = new MainModule(context);
        LinearLayout fragment = rootView.findViewById(R.id.fragment);
        fragment.setBackground(null);

        result = rootView.findViewById(R.id.result);
        nodata = rootView.findViewById(R.id.nodata);
        reloading = rootView.findViewById(R.id.reloading);
        lvItems = rootView.findViewById(R.id.lv_result);
        tv_search = rootView.findViewById(R.id.txtSearchKeywords);
        btnSearch = rootView.findViewById(R.id.txtSearchConfirm);
        cb_pending = rootView.findViewById(R.id.cb_pending);

        // Both are created before the delayed first load is scheduled, so they already exist when
        // it passes them on.
        progressMore = new ProgressBar(context);
        btnLoadMore = new Button(context);

        // The first page is requested half a second later on this thread's looper. A fresh
        // SQLRecords replaces the instance created above, and pageNo goes from 1 to 2 after the
        // call.
        new Handler().postDelayed(() -> {
            sync = new SQLRecords(context);
            sync.DepositListDownline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, !cb_pending.isChecked(), pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        }, 500);

        lvItems.setOnItemClickListener((parent, itemView, position, id) -> {

            MainModule.SoundFX(context, "btn_click");

            TextView tvid = itemView.findViewById(R.id.tv_id);

            // The refno taken from the row's tv_id is quoted by sqlEscapeString, so a value like
            // AB'1 becomes 'AB''1' in the where clause. A count of zero means the row is gone
            // locally, and the user is told to refresh instead.
            if(mod.CountQry(MainModule.globalTableDeposit, "refno="+DatabaseUtils.sqlEscapeString(text_formatting.ConvertTexttoString(tvid.getText()))) > 0) {
                dialog_banking_info newPopup = new dialog_banking_info(context);
                newPopup.PopupForm(text_formatting.ConvertTexttoString(tvid.getText()), true, true, lvItems);
            } else {
                Toast.makeText(context, "This report was changed! please refresh this report", Toast.LENGTH_SHORT).show();
            }
        });

        // Pull-to-refresh is enabled only while the list cannot scroll further up, so a downward
        // swipe in mid-list scrolls the list instead of reloading. pullRefresh is assigned further
        // down, before the view is returned.
        lvItems.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (!lvItems.canScrollVertically(-1)) {
                // top of list
                pullRefresh.setEnabled(true);
            } else {
                // not top of list
                pullRefresh.setEnabled(false);
            }
        });

        btnSearch.setOnClickListener(view -> {

            MainModule.SoundFX(context, "btn_click");
            lvItems.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            // A new search always starts again from page 1 with the current keyword and pending
            // setting.
            pageNo = 1;

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed using the window token of the fragment's root layout.
            imm.hideSoftInputFromWindow(fragment.getWindowToken(), 0);
            sync.DepositListDownline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, !cb_pending.isChecked(), pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        });

        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        pullRefresh.setOnRefreshListener(() -> {
            // Reloads from page 1. The swipe spinner is cleared as soon as the call returns.
            pageNo = 1;
            sync.DepositListDownline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, !cb_pending.isChecked(), pageNo, btnLoadMore, progressMore);
            pageNo += 1;
            pullRefresh.setRefreshing(false);
        });

        btnLoadMore.setText("Load More Record");
        btnLoadMore.setBackgroundColor(Color.WHITE);
        // The footer is added once here. Load More adds the progress bar below it on each click.
        lvItems.addFooterView(btnLoadMore); // Add Button to ListView at the last of the ListView
        btnLoadMore.setOnClickListener(view -> {

            MainModule.SoundFX(context, "btn_click");

            //getting visible index
            int idx = lvItems.getFirstVisiblePosition();
            btnLoadMore.setText("Loading...");
            btnLoadMore.setEnabled(false);
            lvItems.addFooterView(progressMore);
            lvItems.setSelectionFromTop(idx+1,0);

            sync.DepositListDownline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, !cb_pending.isChecked(), pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        });

        return rootView;
    }

    @Override
    public boolean onBackPressed() {

        // Navigates back to the profile page and then returns false.
        MainModule.BackwardFragment(context, profileMain);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
