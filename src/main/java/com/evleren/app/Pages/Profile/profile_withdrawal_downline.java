/*
 * Lists withdrawal records for downline accounts, with keyword search, a pending-filter checkbox,
 * pull-to-refresh and paged load-more. Every load goes through SQLRecords.WithdrawalListDownline
 * with the keyword, the inverse of the pending checkbox and pageNo. Search and refresh reset
 * pageNo to 1, and every call increments it by one. The first page loads by itself half a second
 * after the view is created. Tapping a row opens the banking info dialog only if the row's
 * reference number still exists in the local withdrawal table.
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

@SuppressWarnings({"unchecked", "unused"})
public class profile_withdrawal_downline extends Fragment implements BackFragment {
    Context context;
    View rootView;
    profile profileMain;
    Button btnSearch, btnLoadMore;
    ListView lvItems;
    LinearLayout result, nodata;
    ProgressBar reloading, progressMore;
    SwipeRefreshLayout pullRefresh;
    // Next page to request: the automatic load sends 1 and leaves 2, so the first load-more asks
    // for page 2.
    Integer pageNo = 1;
    EditText tv_search;
    MainModule mod;
    SQLiteDatabase db;
    SQLRecords sync;
    CheckBox cb_pending;

    public profile_withdrawal_downline(Context context) {
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdrawal_downline, container, false);
        setHasOptionsMenu(true);
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE", "WITHDRAWAL", true);

        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        sync = new SQLRecords(context);
        mod = new MainModule(context);
        LinearLayout layout = rootView.findViewById(R.id.fragment);
        layout.setBackground(null);

        result = rootView.findViewById(R.id.result);
        nodata = rootView.findViewById(R.id.nodata);
        reloading = rootView.findViewById(R.id.reloading);
        lvItems = rootView.findViewById(R.id.lv_result);
        tv_search = rootView.findViewById(R.id.txtSearchKeywords);
        btnSearch = rootView.findViewById(R.id.txtSearchConfirm);
        cb_pending = rootView.findViewById(R.id.cb_pending);
        progressMore = new ProgressBar(context);
        btnLoadMore = new Button(context);

        // The first load is posted 500 ms later on the current thread's looper rather than run
        // inside onCreateView, and sync is rebuilt just before that call.
        new Handler().postDelayed(() -> {
            sync = new SQLRecords(context);
            // The checkbox value is passed inverted, so a checked pending box sends false.
            sync.WithdrawalListDownline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, !cb_pending.isChecked(), pageNo, btnLoadMore, progressMore);
            pageNo++;
        }, 500);

        lvItems.setOnItemClickListener((parent, view, position, id) -> {
            MainModule.SoundFX(context, "btn_click");
            TextView tv_id = view.findViewById(R.id.tv_id);
            // The row id goes into a SQL literal with single quotes doubled, so AB'12 becomes
            // 'AB''12'. A count of zero means the record is no longer in the local table.
            if (mod.CountQry(MainModule.globalTableWithdrawal, "refno='" + text_formatting.ConvertTexttoString(tv_id.getText()).replace("'", "''") + "'") > 0) {
                dialog_banking_info popup = new dialog_banking_info(context);
                popup.PopupForm(text_formatting.ConvertTexttoString(tv_id.getText()), false, true, lvItems);
            } else {
                Toast.makeText(context, "This report was changed! please refresh this report", Toast.LENGTH_SHORT).show();
            }
        });


        // pull-to-refresh only while the list is scrolled to the top
        lvItems.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // pullRefresh is assigned further down in this method; scroll events only arrive after
            // the view is laid out.
            if (!lvItems.canScrollVertically(-1)) {
                pullRefresh.setEnabled(true);
            } else {
                pullRefresh.setEnabled(false);
            }
        });

        // There is no minimum keyword length here, so an empty box also searches, and the no-data
        // view is not hidden before the call.
        btnSearch.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            lvItems.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            pageNo = 1;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
            sync.WithdrawalListDownline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, !cb_pending.isChecked(), pageNo, btnLoadMore, progressMore);
            pageNo++;
        });
        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        // Refresh resets to page 1 without showing the loading spinner or hiding the list, and
        // clears the refresh indicator right after starting the call.
        pullRefresh.setOnRefreshListener(() -> {
            pageNo = 1;
            sync.WithdrawalListDownline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, !cb_pending.isChecked(), pageNo, btnLoadMore, progressMore);
            pageNo++;
            pullRefresh.setRefreshing(false);
        });

        //LOAD MORE...
        btnLoadMore.setText("Load More Record");
        // The footer button is styled before being attached, and it stays attached as a permanent
        // footer.
        btnLoadMore.setBackgroundColor(Color.WHITE);
        lvItems.addFooterView(btnLoadMore);
        btnLoadMore.setOnClickListener(v-> {
            MainModule.SoundFX(context, "btn_click");
            // Remembers the top row so the list can move one row on; with row 4 at the top, row 5
            // becomes the top row. The button is disabled and the progress bar is added as a
            // second footer while the page is requested.
            int index = lvItems.getFirstVisiblePosition();
            btnLoadMore.setText("Loading...");
            btnLoadMore.setEnabled(false);
            lvItems.addFooterView(progressMore);
            lvItems.setSelectionFromTop(index + 1, 0);
            // The keyword and the pending box are read again, so edits made since the last search
            // change what the next page is for.
            sync.WithdrawalListDownline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, !cb_pending.isChecked(), pageNo, btnLoadMore, progressMore);
            pageNo++;
        });

        return rootView;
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
