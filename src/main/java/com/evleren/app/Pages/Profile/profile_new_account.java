/*
 * Fragment that lists new-account records with keyword search, pull-to-refresh and a "Load More"
 * footer, and all three call SQLRecords.NewAccount with the same views and the shared pageNo
 * counter. pageNo holds the next page to fetch: every query is followed by pageNo += 1, and search
 * and refresh first reset it to 1. Tapping a row whose status reads "FOR APPROVAL" opens a
 * confirmation dialog filled from that row's text views. The fragment registers itself with
 * Information so ExecuteListviewRefresh can rerun the search from outside.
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

import com.evleren.app.Interface.interface_listview_new_accounts;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_new_account_confirm;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile_new_account extends Fragment implements BackFragment, interface_listview_new_accounts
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
     * Next page number to request. It starts at 1 and advances after each query, so the initial
     * load asks for page 1 and the first Load More asks for page 2.
     */
    Integer pageNo = 1;

    public profile_new_account(Context context){ this.context = context; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_new_account, container, false);
        setHasOptionsMenu(true);

        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE", "NEW ACCOUNT", true);

        //Open Database
        SQLiteOpenHelper dbHelper = new SQLDatabase.FeedReaderDbHelper(context);
        db = dbHelper.getReadableDatabase();
        dbHelper.close();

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
            TextView refNo = view.findViewById(R.id.refno);
            TextView fullName = view.findViewById(R.id.tv_fullname);
            TextView mobileNumber = view.findViewById(R.id.mobilenumber);
            TextView username = view.findViewById(R.id.username);
            TextView address = view.findViewById(R.id.address);
            TextView photoUrl = view.findViewById(R.id.photourl);

            TextView status = view.findViewById(R.id.tv_status);

            if(ConvertTexttoString(status.getText()).equals("FOR APPROVAL"))
            {
                dialog_new_account_confirm popup = new dialog_new_account_confirm(context, null, lvItems);
                popup.PopupDialog(
                        ConvertTexttoString(refNo.getText()),
                        ConvertTexttoString(fullName.getText()),
                        ConvertTexttoString(mobileNumber.getText()),
                        ConvertTexttoString(username.getText()),
                        ConvertTexttoString(address.getText()),
                        ConvertTexttoString(photoUrl.getText()), false);
            }

        });

        //Query Database
        new Handler().postDelayed(() ->
        {
            sync = new SQLRecords(context);
            sync.NewAccount(lvItems, result, ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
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

        //Search Button
        btnSearch.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            lvItems.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            pageNo = 1;

            //Hide keyboard
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Dismisses the soft keyboard using the fragment layout's window token so the results
            // are not covered.
            inputManager.hideSoftInputFromWindow(layout.getWindowToken(), 0); //hide keyboard

            //Query Database
            sync.NewAccount(lvItems, result, ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        });

        //Layouts
        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        // Uses the same restart-from-page-1 rule as the search button, but without hiding the
        // list. setRefreshing(false) is called right after NewAccount returns.
        pullRefresh.setOnRefreshListener(() -> {
            pageNo = 1;
            sync.NewAccount(lvItems, result, ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
            pullRefresh.setRefreshing(false);
        });

        btnLoadMore.setText("Load More Record");
        btnLoadMore.setBackgroundColor(Color.WHITE);
        // The button is built in code and added as a list footer, so it sits after the last loaded
        // row.
        lvItems.addFooterView(btnLoadMore);
        btnLoadMore.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            // Saves the first visible row, then relabels and disables the button so further taps
            // are blocked while loading. It adds the progress bar as a second footer and scrolls
            // to one row below the saved position before fetching page pageNo.
            int position = lvItems.getFirstVisiblePosition();
            btnLoadMore.setText("Loading...");
            btnLoadMore.setEnabled(false);
            lvItems.addFooterView(progressMore);
            lvItems.setSelectionFromTop(position + 1, 0);
            sync.NewAccount(lvItems, result, ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
            pageNo += 1;
        });

        //Runnable Threads Listener
        Information.setRefreshNewAccountsListener(this);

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
