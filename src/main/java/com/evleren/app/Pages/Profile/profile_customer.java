/*
 * Shows a searchable, paged list of either agents or players, chosen by the isAgent flag from the
 * constructor, which also sets the header and the add button text. Loads go through
 * SQLRecords.CustomerList with the search text, isAgent and the shared pageNo counter. The counter
 * is bumped after every call, so the footer button fetches the next page. Search, pull-to-refresh
 * and an outside refresh through ExecuteListviewRefresh start again from page 1. Whether the add
 * button and the space kept for it appear depends on the global agent flags and commission rate in
 * Information.
 */
package com.evleren.app.Pages.Profile;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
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
import com.evleren.app.Pages.Dialog.dialog_customer_menu;
import com.evleren.app.Pages.Dialog.dialog_customer_registration;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile_customer extends Fragment implements BackFragment, interface_listview_customer {
    View rootView;
    profile profileMain;
    /**
     * True lists agents and false lists players. The value is passed unchanged into every
     * CustomerList call and into the registration dialog.
     */
    boolean isAgent;
    Button btnLoadMore,btn_add;
    ProgressBar progressMore;
    Button btnSearch;
    EditText tv_search;
    LinearLayout result,nodata;
    ProgressBar reloading;
    ListView lvItems;
    SwipeRefreshLayout pullRefresh;
    /**
     * Next page to request. It starts at 1, is reset to 1 by search and refresh, and is
     * incremented after each CustomerList call; after the delayed first load it is 2, so load-more
     * asks for page 2.
     */
    Integer pageNo = 1;
    Context context;
    SQLiteDatabase db;
    SQLRecords sync;
    MainModule mod;
    Information info;
    public profile_customer(Context context, boolean isAgent){ this.context = context; this.isAgent = isAgent;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_customer, container, false);
        setHasOptionsMenu(true);
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView,profileMain,"GAME PROFILE", (isAgent?"AGENT":"PLAYER")+" LIST",true);
        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);
        db = mDbHelper.getReadableDatabase();
        mDbHelper.close();
        sync = new SQLRecords(context);
        info = new Information(context);
        mod = new MainModule(context);

        final LinearLayout layout = rootView.findViewById(R.id.fragment);
        layout.setBackground(null);
        result = rootView.findViewById(R.id.result);
        nodata = rootView.findViewById(R.id.nodata);
        reloading = rootView.findViewById(R.id.reloading);
        lvItems = rootView.findViewById(R.id.lv_result);
        tv_search = rootView.findViewById(R.id.txtSearchKeywords);
        btnSearch = rootView.findViewById(R.id.btnSearch);
        btn_add = rootView.findViewById(R.id.btn_add);
        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        btn_add.setText((isAgent)?"ADD NEW AGENT":"ADD NEW PLAYER");

        // The add button shows for an agent, a master agent, or a user whose commission rate is
        // above 0. globalCommissionRate must hold numeric text, since Double.parseDouble throws on
        // null or non-numeric input.
        btn_add.setVisibility((Information.globalIsAgent || Information.globalIsMasterAgent || Double.parseDouble(Information.globalCommissionRate) > 0) ? View.VISIBLE : View.GONE);
        int button_height;
        Resources r = context.getResources();
        // Converts 50dp to pixels and rounds by adding 0.5 before the int cast; at a density of
        // 2.625 this is 131.25 + 0.5 = 131.75, truncated to 131.
        button_height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()) + 0.5f);
        // Uses the same condition as the add button, so button_height of bottom padding is kept
        // only while the button is visible and is 0 when it is gone.
        pullRefresh.setPadding(0, 0, 0, (Information.globalIsAgent || Information.globalIsMasterAgent || Double.parseDouble(Information.globalCommissionRate) > 0) ? button_height : 0);

        progressMore = new ProgressBar(context);
        btnLoadMore = new Button(context);

        //===============================================================================================
        // btn_add OnClick
        //===============================================================================================
        btn_add.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            // An empty id with mode "add" opens a blank registration form for an agent or a
            // player, depending on isAgent.
            new dialog_customer_registration(context,isAgent,"","add", lvItems,null).PopupRegistration();//no id and = new form
        });

        final Handler handler1 = new Handler();
        // The first page is requested 500 ms after the view is built, and the counter then becomes
        // 2.
        handler1.postDelayed(() -> {
            sync = new SQLRecords(context);
            sync.CustomerList(lvItems,result,text_formatting.ConvertTexttoString(tv_search.getText()),isAgent,nodata,reloading,pageNo,btnLoadMore,progressMore);
            pageNo++;
        }, 500);

        lvItems.setOnItemClickListener((adapterView, view, position, l) -> {
            MainModule.SoundFX(context,"btn_click");
            TextView code = view.findViewById(R.id.code);
            TextView mobileNo = view.findViewById(R.id.mobile);

            // Only agents and master agents get the options menu for a tapped row, built from the
            // row's code and mobile texts; for other users the click sound plays and nothing
            // opens.
            if(Information.globalIsAgent || Information.globalIsMasterAgent)
                new dialog_customer_menu(context, lvItems).ShowCustomerOption(code.getText().toString(),mobileNo.getText().toString());
        });

        lvItems.getViewTreeObserver().addOnScrollChangedListener(() -> {
            lvItems.canScrollVertically(1);
            // Pull-to-refresh stays enabled only while the list is at its top and cannot scroll
            // up, so swipes in mid-list scroll the list.
            if (!lvItems.canScrollVertically(-1)) {
                pullRefresh.setEnabled(true);
            } else {
                pullRefresh.setEnabled(false);
            }
        });

        btnSearch.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            // The list is hidden and the reloading spinner shown before page 1 is requested, and
            // both views are handed to CustomerList.
            lvItems.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            pageNo = 1;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);

            sync.CustomerList(lvItems,result,text_formatting.ConvertTexttoString(tv_search.getText()),isAgent,
                    nodata,reloading,pageNo,btnLoadMore,progressMore);
            pageNo++;
        });



        pullRefresh.setOnRefreshListener(() -> {
            pageNo = 1;
            sync.CustomerList(lvItems,result,text_formatting.ConvertTexttoString(tv_search.getText()),isAgent,
                    nodata,reloading,pageNo,btnLoadMore,progressMore);
            pageNo++;
            // The refresh spinner is cleared as soon as CustomerList returns, without waiting for
            // any result.
            pullRefresh.setRefreshing(false);
        });

        lvItems.addFooterView(btnLoadMore);
        btnLoadMore.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            // Keeps the first visible row so the list can be moved one row past it once the
            // progress footer is added. The button is disabled so it cannot be tapped again until
            // it is enabled again.
            int position = lvItems.getFirstVisiblePosition();
            btnLoadMore.setText("Loading...");
            btnLoadMore.setEnabled(false);
            lvItems.addFooterView(progressMore);
            lvItems.setSelectionFromTop(position + 1, 0);

            sync.CustomerList(lvItems,result,text_formatting.ConvertTexttoString(tv_search.getText()),isAgent,
                    nodata,reloading,pageNo,btnLoadMore,progressMore);
            pageNo++;
        });

        // Registers this fragment with Information so that ExecuteListviewRefresh can be called on
        // it from elsewhere.
        Information.setRefreshCustomerListener(this);

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Goes back to the profile fragment created in onCreateView.
        MainModule.BackwardFragment(context, profileMain);
        return false;
    }

    @Override
    public void ExecuteListviewRefresh() {
        // Runs the search handler, so an outside refresh reloads page 1 with the current search
        // text and closes the keyboard.
        btnSearch.performClick();
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
