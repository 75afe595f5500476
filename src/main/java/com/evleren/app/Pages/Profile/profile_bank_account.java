/*
 * Shows a searchable, paged list of the user's bank accounts in the profile section and opens a
 * bank-account dialog to add or edit one. Every load goes through SQLRecords.BankAccount with the
 * current search text and the shared pageNo counter. That counter is incremented right after each
 * call, so the next load-more asks for the following page. A search, a pull-to-refresh or an
 * outside refresh through ExecuteListviewRefresh starts again at page 1. The first load runs 500
 * ms after the view is built.
 */
package com.evleren.app.Pages.Profile;

import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Interface.interface_listview_bank;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_bank_account;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile_bank_account extends Fragment implements BackFragment, interface_listview_bank {
    View rootView;

    Button btnLoadMore, btn_new_account;
    ProgressBar progressMore;
    Button btnSearch;
    EditText tv_search;
    LinearLayout result,nodata;
    ProgressBar reloading;
    ListView lvItems;
    SwipeRefreshLayout pullRefresh;
    /**
     * Next page number to request. It starts at 1, is reset to 1 by search and refresh, and is
     * bumped after each BankAccount call; after the initial load it is 2, so the first load-more
     * asks for page 2 and leaves it at 3.
     */
    Integer pageNo = 1;
    profile parent;
    Context context;
    SQLiteDatabase db;
    SQLRecords sync;
    MainModule mod;

    /**
     * The passed context is used for every view, dialog, database helper, sound and navigation
     * call below.
     */
    public profile_bank_account(Context context){ this.context = context; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bank_account, container, false);
        setHasOptionsMenu(true);
        // A new profile fragment is created here and handed to SetupFragment now and to
        // BackwardFragment in onBackPressed.
        parent = new profile(context);
        MainModule.SetupFragment(context, rootView,parent,"GAME PROFILE", "BANK ACCOUNT",true);
        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);
        db = mDbHelper.getReadableDatabase();
        sync = new SQLRecords(context);
        mod = new MainModule(context);

        final LinearLayout layout = rootView.findViewById(R.id.fragment);
        layout.setBackground(null);
        result = rootView.findViewById(R.id.result);
        nodata = rootView.findViewById(R.id.nodata);
        reloading = rootView.findViewById(R.id.reloading);
        lvItems = rootView.findViewById(R.id.lv_result);
        tv_search = rootView.findViewById(R.id.txtSearchKeywords);
        btnSearch = rootView.findViewById(R.id.txtSearchConfirm);
        btn_new_account = rootView.findViewById(R.id.btn_new_account);
        progressMore = new ProgressBar(context);
        btnLoadMore = new Button(context);

        //===============================================================================================
        // btn_new_account OnClick
        //===============================================================================================
        btn_new_account.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            new dialog_bank_account(context, lvItems,null).ShowPopupForm("","new");//no id and = new form
        });

        lvItems.setOnItemClickListener((adapterView, view, position, l) -> {
            MainModule.SoundFX(context,"btn_click");
            TextView id = view.findViewById(R.id.tv_id);
            // The hidden tv_id text of the tapped row names the account to edit, in contrast to
            // the empty id used by the new-account button.
            new dialog_bank_account(context, lvItems,null).ShowPopupForm(text_formatting.ConvertTexttoString(id.getText()),"edit");
        });

        final Handler handler1 = new Handler();
        // The first page is requested 500 ms after the view is created rather than inline, and the
        // counter then moves on to 2.
        handler1.postDelayed(() -> {
            sync = new SQLRecords(context);
            sync.BankAccount(lvItems,result,text_formatting.ConvertTexttoString(tv_search.getText()),nodata,reloading,pageNo,btnLoadMore,progressMore);
            pageNo++;
        }, 500);

        lvItems.getViewTreeObserver().addOnScrollChangedListener(() -> {
            lvItems.canScrollVertically(1);
            // Pull-to-refresh is enabled only while the list cannot scroll further up, that is,
            // while it sits at its top, so a downward swipe in mid-list scrolls instead of
            // refreshing.
            if (!lvItems.canScrollVertically(-1)) {
                pullRefresh.setEnabled(true);
            } else {
                pullRefresh.setEnabled(false);
            }
        });

        btnSearch.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            // The list is hidden and the reloading spinner shown before the page-1 request, and
            // both views are handed to BankAccount.
            lvItems.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            pageNo = 1;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard through the window token of the root layout.
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);

            sync.BankAccount(lvItems,result,text_formatting.ConvertTexttoString(tv_search.getText()),nodata,reloading,pageNo,btnLoadMore,progressMore);
            pageNo++;
        });

        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        pullRefresh.setOnRefreshListener(() -> {
            pageNo = 1;
            sync.BankAccount(lvItems,result,text_formatting.ConvertTexttoString(tv_search.getText()),nodata,reloading,pageNo,btnLoadMore,progressMore);
            pageNo++;
            // The refresh spinner is cleared as soon as the call returns, without waiting for any
            // result.
            pullRefresh.setRefreshing(false);
        });

        btnLoadMore.setText("Load More Record");
        btnLoadMore.setBackgroundColor(Color.WHITE);
        lvItems.addFooterView(btnLoadMore);
        btnLoadMore.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            // The first visible row is saved so that, once the progress footer is added, the list
            // can be moved to the row just after it. Disabling the button blocks further taps
            // until it is enabled again.
            int position = lvItems.getFirstVisiblePosition();
            btnLoadMore.setText("Loading...");
            btnLoadMore.setEnabled(false);
            lvItems.addFooterView(progressMore);
            lvItems.setSelectionFromTop(position + 1, 0);

            sync.BankAccount(lvItems,result,text_formatting.ConvertTexttoString(tv_search.getText()),nodata,reloading,pageNo,btnLoadMore,progressMore);
            pageNo++;
        });

        // Registers this fragment with Information so that ExecuteListviewRefresh can be called on
        // it from elsewhere.
        Information.setRefreshBankListener(this);

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the profile fragment created in onCreateView.
        MainModule.BackwardFragment(context, parent);
        return false;
    }

    @Override
    public void ExecuteListviewRefresh() {
        // Reuses the search button's handler, so an outside refresh hides the list, resets to page
        // 1 with the current search text and closes the keyboard.
        btnSearch.performClick();
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
