/*
 * Fragment that loads promo records into a list through SQLRecords.Promo, half a second after
 * creation and again on each pull-to-refresh, with no paging or search. It registers itself with
 * adapter_promo as the image viewer, and a picture address passed to Viewer is shown through
 * MainModule.PopUpDisplayImages.
 */
package com.evleren.app.Pages.Profile;

import static com.evleren.app.Module.MainModule.BackwardFragment;
import static com.evleren.app.Module.MainModule.SoundFX;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Adapter.adapter_promo;
import com.evleren.app.Interface.interface_image_viewer;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import java.net.URL;
import java.util.ArrayList;

import net.skoumal.fragmentback.BackFragment;

public class profile_promo extends Fragment implements BackFragment, interface_image_viewer
{
    View rootView;
    Context context;
    ListView lvItems;
    profile profileMain;
    ProgressBar reloading;
    LinearLayout result, nodata;
    SQLiteDatabase db;
    SwipeRefreshLayout pullRefresh;
    SQLRecords sync;
    MainModule mod;

    public profile_promo(Context context){ this.context = context; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_promo, container, false);
        setHasOptionsMenu(true);

        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE", "PROMO", true);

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

        //Query Database
        new Handler().postDelayed(() ->
        {
            sync = new SQLRecords(context);
            sync.Promo(lvItems, result, nodata, reloading);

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

        //Layouts
        pullRefresh = rootView.findViewById(R.id.pullToRefresh);
        // Reloads the full promo list and clears the refresh spinner once Promo returns.
        pullRefresh.setOnRefreshListener(() -> {
            sync.Promo(lvItems, result, nodata, reloading);
            pullRefresh.setRefreshing(false);
        });

        // Registers this fragment, through a static setter on the adapter class, as the
        // interface_image_viewer whose Viewer receives a picture address.
        adapter_promo.setListener(this);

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
    public void Viewer(String picture) {
        SoundFX(context, "btn_click");

        ArrayList<URL> picUrls = new ArrayList<URL>()
        {{
            add(MainModule.TryURL(picture));
        }};

        mod.PopUpDisplayImages(picUrls);
    }
}
