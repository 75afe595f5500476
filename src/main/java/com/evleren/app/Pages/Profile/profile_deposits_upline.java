/*
 * Shows a paged, searchable list of upline deposits on the game profile screen, loaded through
 * SQLRecords.DepositListUpline. The first page is requested 500 ms after creation, and later pages
 * come from search, pull-to-refresh or the "Load More" footer. Each request passes pageNo and then
 * increments it; search and refresh reset it to 1 first. A "new deposit" button asks SQLRecords
 * for the upline bank account of the current operator and agent. Tapping a row opens the banking
 * info dialog when its reference number is still stored locally.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_banking_info;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

/**
 * Keeps the Context given to its constructor and uses it for every view, helper and dialog.
 */
public class profile_deposits_upline extends Fragment implements BackFragment {

    View rootView;
    SQLiteDatabase db;
    /**
     * Replaced by a fresh instance when the delayed first load runs. Later handlers use whichever
     * instance is current.
     */
    SQLRecords sql;
    MainModule mod;
    LinearLayout result,nodata;
    ProgressBar reloading;
    ListView lvItems;
    EditText tv_search;
    Button btnSearch;
    Button btn_new_deposit;
    Context context;
    profile profileMain;
    SwipeRefreshLayout pullRefresh;

    /**
     * Next page number to request. Search and refresh reset it to 1, and every load adds one after
     * the call.
     */
    Integer pageNo = 1;
    /**
     * Built in code rather than from the layout and handed to DepositListUpline with each request,
     * together with the progress bar.
     */
    Button btnLoadMore;
    ProgressBar progressMore;

    public profile_deposits_upline(Context context) {
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_deposits_upline, container, false);
        setHasOptionsMenu(true);

        // Used for the header setup and as the page that back navigation returns to.
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE", "DEPOSIT", true);
        // Opens a readable database through the app's helper.
        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        sql = new SQLRecords(context);
        mod = new MainModule(context);
        LinearLayout fragment = rootView.findViewById(R.id.fragment);
        fragment.setBackground(null);

        result = rootView.findViewById(R.id.result);
        nodata = rootView.findViewById(R.id.nodata);
        reloading = rootView.findViewById(R.id.reloading);
        lvItems = rootView.findViewById(R.id.lv_result);
        tv_search = rootView.findViewById(R.id.txtSearchKeywords);
        btnSearch = rootView.findViewById(R.id.txtSearchConfirm);
        btn_new_deposit = rootView.findViewById(R.id.btn_new_deposit);

        // Created before any listener or delayed load can pass them on.
        progressMore = new ProgressBar(context);
        btnLoadMore = new Button(context);

        btn_new_deposit.setOnClickListener(view -> {

            MainModule.SoundFX(context, "btn_click");
            // Passes the operator company id and agent id held in Information's static fields.
            sql.QueryUplineBankAccount(Information.globalOperatorCompanyID, Information.globalAgentID);
        });

        lvItems.setOnItemClickListener((parent, itemView, position, id) -> {

            MainModule.SoundFX(context, "btn_click");

            TextView tvid = itemView.findViewById(R.id.tv_id);

            // The tapped row's refno is quoted with sqlEscapeString, e.g. X'9 becomes 'X''9',
            // before counting matches in the deposit table. This dialog gets false as its third
            // flag, where the downline list passes true.
            if(mod.CountQry(MainModule.globalTableDeposit, "refno="+DatabaseUtils.sqlEscapeString(text_formatting.ConvertTexttoString(tvid.getText()))) > 0) {
                dialog_banking_info newPopup = new dialog_banking_info(context);
                newPopup.PopupForm(text_formatting.ConvertTexttoString(tvid.getText()), true, false, lvItems);
            } else {
                Toast.makeText(context, "This report was changed! please refresh this report", Toast.LENGTH_SHORT).show();
            }
        });

        // The first page loads half a second after creation on the current looper. pageNo then
        // moves from 1 to 2.
        new Handler().postDelayed(() -> {
            sql = new SQLRecords(context);
            sql.DepositListUpline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        }, 500);

        // Pull-to-refresh is enabled only when the list is already at its top, so it does not take
        // over scrolling in mid-list. pullRefresh is assigned below, before the view is returned.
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
            // Hides the list and shows the loading bar, then restarts at page 1 with the typed
            // keyword.
            lvItems.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            pageNo = 1;

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard using the root layout's window token.
            imm.hideSoftInputFromWindow(fragment.getWindowToken(), 0);
            sql.DepositListUpline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        });

        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        pullRefresh.setOnRefreshListener(() -> {
            // Reloads page 1 and clears the swipe spinner as soon as the call returns.
            pageNo = 1;
            sql.DepositListUpline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
            pullRefresh.setRefreshing(false);
        });

        btnLoadMore.setText("Load More Record");
        btnLoadMore.setBackgroundColor(Color.WHITE);
        // The footer button is added once. Each Load More click adds the progress bar as a further
        // footer.
        lvItems.addFooterView(btnLoadMore); // Add Button to ListView at the last of the ListView
        btnLoadMore.setOnClickListener(view -> {

            MainModule.SoundFX(context, "btn_click");

            //getting visible index
            int idx = lvItems.getFirstVisiblePosition();
            btnLoadMore.setText("Loading...");
            btnLoadMore.setEnabled(false);
            lvItems.addFooterView(progressMore);
            lvItems.setSelectionFromTop(idx+1,0);

            sql.DepositListUpline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        });

        return rootView;
    }

    @Override
    public boolean onBackPressed() {

        // Returns to the profile page, then reports false.
        MainModule.BackwardFragment(context, profileMain);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
