/*
 * Searches accounts by keyword and shows the matches in a paged list under the game profile
 * screen. The search button, pull-to-refresh and the load-more footer all pass the keyword, the
 * list, its status views and pageNo to SQLRecords.SearchAccount. Search and refresh first reset
 * pageNo to 1, and every call increments it afterwards, so the next load-more asks for the
 * following page. Tapping a row opens an account menu for that row's code and mobile number.
 * Registering with Information lets ExecuteListviewRefresh rerun the search from outside, and back
 * returns to a new profile fragment.
 */
package com.evleren.app.Pages.Profile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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

import com.evleren.app.Interface.interface_listview_customer;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_account_menu;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

@SuppressWarnings({"unchecked", "unused"})
public class profile_search_account extends Fragment implements BackFragment, interface_listview_customer {
    Context context;
    View rootView;
    profile profileMain;
    Button btnSearch, btnLoadMore;
    ListView lvItems;
    LinearLayout result, nodata;
    ProgressBar reloading, progressMore;
    SwipeRefreshLayout pullRefresh;
    // Page to request on the next SearchAccount call. For example, a search sends page 1 and
    // leaves 2, the first load-more sends 2 and leaves 3, and a new search or refresh starts again
    // from 1.
    Integer pageNo = 1;
    EditText tv_search;
    MainModule mod;
    SQLiteDatabase db;
    SQLRecords sync;
    Information info;

    public profile_search_account(Context context) {
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_search_account, container, false);
        setHasOptionsMenu(true);
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE", "SEARCH", true);

        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        sync = new SQLRecords(context);
        info = new Information(context);
        mod = new MainModule(context);
        LinearLayout layout = rootView.findViewById(R.id.fragment);
        layout.setBackground(null);

        result = rootView.findViewById(R.id.result);
        nodata = rootView.findViewById(R.id.nodata);
        reloading = rootView.findViewById(R.id.reloading);
        lvItems = rootView.findViewById(R.id.lv_result);
        tv_search = rootView.findViewById(R.id.txtSearchKeywords);
        btnSearch = rootView.findViewById(R.id.btnSearch);
        // The progress bar and load-more button are built in code rather than found in the layout,
        // so they can be attached to the list as footer views below.
        progressMore = new ProgressBar(context);
        btnLoadMore = new Button(context);

        lvItems.setOnItemClickListener((parent, view, position, id) -> {
            MainModule.SoundFX(context, "btn_click");
            TextView code = view.findViewById(R.id.code);
            TextView mobile = view.findViewById(R.id.mobile);
            dialog_account_menu popup = new dialog_account_menu(context, lvItems);
            popup.ShowCustomerOption(code.getText().toString(), mobile.getText().toString());
        });

        // pull-to-refresh only while the list is scrolled to the top
        lvItems.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // pullRefresh is assigned further down in this method; this listener only fires on
            // scroll changes after the view is laid out, by which point it is set.
            if (!lvItems.canScrollVertically(-1)) {
                pullRefresh.setEnabled(true);
            } else {
                pullRefresh.setEnabled(false);
            }
        });

        btnSearch.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            // Keywords of one character or less are ignored, so "a" does nothing while "ab"
            // searches; the click sound still plays before this check.
            if (text_formatting.ConvertTexttoString(tv_search.getText()).length() <= 1)
                return;
            nodata.setVisibility(View.GONE);
            lvItems.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            pageNo = 1;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
            sync.SearchAccount(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo++;
        });

        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        pullRefresh.setOnRefreshListener(() -> {
            // Refresh applies the same one-character minimum, but the spinner is stopped below
            // even when no search runs.
            if (text_formatting.ConvertTexttoString(tv_search.getText()).length() > 1) {
                nodata.setVisibility(View.GONE);
                lvItems.setVisibility(View.GONE);
                reloading.setVisibility(View.VISIBLE);
                pageNo = 1;
                sync.SearchAccount(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
                pageNo++;
            }
            pullRefresh.setRefreshing(false);
        });

        //LOAD MORE...
        lvItems.addFooterView(btnLoadMore);
        // The load-more button was just added as a permanent footer; each tap also adds the
        // progress bar as a second footer while the next page is requested.
        btnLoadMore.setOnClickListener(v-> {
            MainModule.SoundFX(context, "btn_click");
            // The first visible row is remembered so the list can move one row on: with row 4 at
            // the top, row 5 becomes the top row.
            int index = lvItems.getFirstVisiblePosition();
            btnLoadMore.setText("Loading...");
            // Disabling the button blocks repeated taps that would request further pages and
            // advance pageNo again.
            btnLoadMore.setEnabled(false);
            lvItems.addFooterView(progressMore);
            lvItems.setSelectionFromTop(index + 1, 0);
            // The keyword is read from the box again here, so if it was edited after the last
            // search, the next page is requested for the new text.
            sync.SearchAccount(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo++;
        });
        // Registers this fragment as the receiver of ExecuteListviewRefresh calls.
        Information.setRefreshCustomerListener(this);

        return rootView;
    }
     @Override
    public void ExecuteListviewRefresh() {
        // performClick runs the whole search handler, including the click sound and the
        // one-character minimum.
        btnSearch.performClick();
     }

    @Override
    public boolean onBackPressed() {
        MainModule.BackwardFragment(context, profileMain);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
