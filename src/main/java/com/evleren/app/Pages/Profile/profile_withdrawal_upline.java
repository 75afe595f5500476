/*
 * Shows a paged list of withdrawal records with a keyword search, pull-to-refresh and a "Load More
 * Record" footer button. Every load goes through SQLRecords.WithdrawalUpline with the shared
 * pageNo counter. Search and refresh reset the counter to 1, and every load adds one to it
 * afterwards. Tapping a row opens its banking details only if its reference number still exists in
 * the local withdrawal table. The fragment registers itself with Information, so an outside
 * refresh call replays the search button.
 */
package com.evleren.app.Pages.Profile;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Interface.interface_listview_withdrawal;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_banking_info;
import com.evleren.app.Pages.Dialog.dialog_create_withdrawal;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile_withdrawal_upline extends Fragment implements BackFragment, interface_listview_withdrawal {
	View rootView;
	Context context;
	/**
	 * Next page to request: each load passes this value and then increments it, so after the first
	 * load it holds 2.
	 */
	Integer pageNo = 1;
	SQLRecords sync;
	LinearLayout nodata,result;
	ListView lvItems;
	ProgressBar reloading, progressMore;
	Button btnSearch, btn_new_withdrawal, btnLoadMore;
	EditText tv_search;
	SwipeRefreshLayout pullRefresh;
	MainModule mod;
	SQLiteDatabase db;
	profile profileMain;
	/**
	 * Keeps the caller's context, which is used for views, the database, sounds and dialogs
	 * instead of the host activity.
	 */
	public profile_withdrawal_upline(Context context){
		this.context = context;
	}
	@SuppressLint("WrongViewCast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_withdrawal_upline, container, false);
		setHasOptionsMenu(true);
		// A profile instance is built here and is both the parent passed to SetupFragment and the
		// target of back navigation.
		profileMain = new profile(context);
		MainModule.SetupFragment(context,rootView,profileMain,"GAME PROFILE","WITHDRAWAL",true);

		db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
		sync = new SQLRecords(context);
		mod = new MainModule(context);
		final LinearLayout fragment = rootView.findViewById(R.id.fragment);
		fragment.setBackground(null);
		result = rootView.findViewById(R.id.result);
		nodata = rootView.findViewById(R.id.nodata);
		reloading = rootView.findViewById(R.id.reloading);
		lvItems = rootView.findViewById(R.id.lv_result);
		tv_search = rootView.findViewById(R.id.txtSearchKeywords);
		btnSearch = rootView.findViewById(R.id.txtSearchConfirm);
		btn_new_withdrawal = rootView.findViewById(R.id.btn_new_withdrawal);

		// The progress bar and load-more button are created in code rather than from the layout so
		// they can be added as list footers and handed to WithdrawalUpline.
		progressMore = new ProgressBar(context);
		btnLoadMore = new Button(context);

		btn_new_withdrawal.setOnClickListener(arg0 -> {
			MainModule.SoundFX(context,"btn_click");
			new dialog_create_withdrawal(context,lvItems).ShowPopupForm();
		});
		//ADDING SINGLE CLICK
		lvItems.setOnItemClickListener((parent, view, position, id) -> {
			MainModule.SoundFX(context,"btn_click");
			TextView tv_id = view.findViewById(R.id.tv_id);

			// Counts rows whose refno equals the tapped row's tv_id text; zero means the local
			// record no longer matches, so a toast replaces the dialog.
			if (mod.CountQry(MainModule.globalTableWithdrawal,"refno='"+text_formatting.ConvertTexttoString(tv_id.getText())+"'")>0){
				new dialog_banking_info(context).PopupForm(text_formatting.ConvertTexttoString(tv_id.getText()),false,false, lvItems);
			}else{
				Toast.makeText(context, "This report was changed! please refresh this report", Toast.LENGTH_SHORT).show();
			}
		});
		final Handler handler = new Handler();
		// The first load is delayed 500 ms, requests page 1 with the current search text, and
		// leaves pageNo at 2.
		handler.postDelayed(() -> {
			sync = new SQLRecords(context);
			sync.WithdrawalUpline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
			pageNo=pageNo+1;
		}, 500);
		lvItems.getViewTreeObserver().addOnScrollChangedListener(() -> {
			if (!lvItems.canScrollVertically(1)){

			}else{

			}
			// Swipe refresh is enabled only when the list cannot scroll further up, so pulling
			// down mid-list scrolls instead of refreshing.
			if (!lvItems.canScrollVertically(-1)) {
				pullRefresh.setEnabled(true);
			} else {
				pullRefresh.setEnabled(false);
			}

		});
		btnSearch.setOnClickListener(view -> {
			MainModule.SoundFX(context,"btn_click");
			// The list is hidden and the spinner shown while the search reloads from page 1.
			lvItems.setVisibility(View.GONE);
			reloading.setVisibility(View.VISIBLE);
			pageNo=1;
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard using the fragment layout's window token.
			imm.hideSoftInputFromWindow(fragment.getWindowToken(), 0);
			sync.WithdrawalUpline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
			pageNo=pageNo+1;
		});

		pullRefresh = rootView.findViewById(R.id.pullToRefresh);
		pullRefresh.setOnRefreshListener(() -> {
			// Refresh also restarts at page 1, and the swipe spinner is cleared right after the
			// load is started.
			pageNo=1;
			sync.WithdrawalUpline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
			pageNo=pageNo+1;
			pullRefresh.setRefreshing(false);
		});

		btnLoadMore.setText("Load More Record");
		btnLoadMore.setBackgroundColor(Color.WHITE);
		lvItems.addFooterView(btnLoadMore);
		btnLoadMore.setOnClickListener(view -> {
			MainModule.SoundFX(context,"btn_click");
			// Remembers the first visible row so the list stays near its current place after the
			// progress footer is added.
			Integer pos = lvItems.getFirstVisiblePosition();
			btnLoadMore.setText("Loading...");
			// The button is disabled and relabelled before the next page is requested, and then it
			// is passed to WithdrawalUpline.
			btnLoadMore.setEnabled(false);
			lvItems.addFooterView(progressMore);
			lvItems.setSelectionFromTop(pos + 1,0);
			sync.WithdrawalUpline(lvItems, result, text_formatting.ConvertTexttoString(tv_search.getText()), nodata, reloading, pageNo, btnLoadMore, progressMore);
			pageNo=pageNo+1;
		});


		// Lets Information trigger ExecuteListviewRefresh on this fragment.
		Information.setRefreshWithdrawalListener(this);

		return rootView;
	}
	@Override
	public int getBackPriority() {
		return 0;
	}
	
	@Override
	public boolean onBackPressed() {
		// Navigates back to the stored profile fragment before returning false.
		MainModule.BackwardFragment(context,profileMain);
		return false;
	}

	@Override
	public void ExecuteListviewRefresh() {
		// Reuses the search handler, which plays the sound, resets to page 1 and reloads with the
		// current search text.
		btnSearch.performClick();
	}
}
