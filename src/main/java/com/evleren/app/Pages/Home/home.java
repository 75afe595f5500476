/*
 * Home screen fragment that shows a welcome line, the credit balance, a request badge and a list
 * of arenas, with buttons to refresh, chat and open profile screens. On each view creation it
 * reloads profile data, clears the global arena ID and posts a request; an OK response is stored
 * into the arena table and then read back from local SQLite into the list. Two broadcast
 * receivers, registered in onCreateView and unregistered in onDestroyView, update the badge from a
 * global count and the balance from an intent extra. Click handlers disable their control for one
 * or two seconds to block repeated taps.
 */
package com.evleren.app.Pages.Home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Adapter.adapter_arena;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Pages.Dialog.dialog_chat_box;
import com.evleren.app.Pages.Profile.profile;
import com.evleren.app.Pages.Profile.profile_info_avatar;
import com.evleren.app.Pages.Profile.profile_score_ledger;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class home extends Fragment {

    Context context;
    MainModule mod;
    Information info;

    Button btn_menu,btn_refresh;

    TextView tv_welcome;
    RelativeLayout rv_notification;
    TextView tv_notification;
    TextView tv_creditBalance;

    LinearLayout result,nodata;
    ProgressBar reloading;
    ListView lvItems;

    ImageView iv_profile;

    /**
     * Helper and readable database opened in onCreateView; DisplayArena runs its arena query on
     * db.
     */
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;

    /**
     * Current list adapter, kept so DisplayArena can close the previous cursor before it replaces
     * the adapter.
     */
    adapter_arena adapterArena;

    /**
     * Holds the most recent arena request; each LoadArena call replaces it.
     */
    StringRequest postRequest;
    SweetAlertDialog pd;

    /**
     * The context comes in through the constructor, and the dialogs, receivers, database, toasts
     * and fragment changes here use it rather than the fragment's own host.
     */
    public home(Context context){this.context = context;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_home2, container, false);
        view.setBackground(null);

        setHasOptionsMenu(true);

        mod = new MainModule(context);
        info = new Information(context);

        // Profile globals are loaded before the welcome text, balance and avatar further down read
        // them.
        info.LoadProfileInformation();
        MainModule.isHomeActived = true;

        Information.globalArenaID = "";

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        // Opened once per view creation, so each new view gets its own readable handle for
        // DisplayArena.
        db = Database.getReadableDatabase();

        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        tv_welcome = view.findViewById(R.id.tv_welcome);
        rv_notification = view.findViewById(R.id.rv_notification);
        tv_notification = view.findViewById(R.id.tv_notification);
        tv_welcome.setText("Welcome  back \"" + Information.globalUsername + "\"!");
        result = view.findViewById(R.id.result);
        nodata = view.findViewById(R.id.nodata);
        reloading = view.findViewById(R.id.reloading);

        lvItems = view.findViewById(R.id.lv_result);

        btn_refresh = view.findViewById(R.id.btn_refresh);
        // Refresh disables the button and posts a new arena request; a main-thread Handler enables
        // it again after 2000 ms, a timer that does not depend on whether the response has
        // arrived.
        btn_refresh.setOnClickListener((v) -> {
            btn_refresh.setEnabled(false);
            MainModule.SoundFX(context,"btn_click");
            LoadArena();

            Handler h = new Handler();
            h.postDelayed(() -> btn_refresh.setEnabled(true),2000);

        });

        // Sets the static parentProfile to "home" on every view creation, before any profile
        // screen is opened from here.
        MainModule.parentProfile = "home";
        btn_menu = view.findViewById(R.id.btn_menu);
        // The menu opens profile through BackwardFragment, while the balance and avatar use
        // ForwardFragment; each of these controls is blocked for 1000 ms after a tap.
        btn_menu.setOnClickListener((v) -> {
            btn_menu.setEnabled(false);
            Fragment fm = new profile(context);
            MainModule.BackwardFragment(context, fm);

            Handler h = new Handler();
            h.postDelayed(() -> btn_menu.setEnabled(true),1000);
        });


        view.findViewById(R.id.btn_chat).setOnClickListener((v) -> {
            MainModule.SoundFX(context,"btn_click");
            new dialog_chat_box(context).StartChat();
        });

        tv_creditBalance = view.findViewById(R.id.txtCreditBalance);
        tv_creditBalance.setText(text_formatting.FormatCurrency(Information.globalCreditBalance));
        // Tapping the balance opens the score ledger with the flags true and false, and the text
        // stays unclickable for one second.
        tv_creditBalance.setOnClickListener(v -> {
            tv_creditBalance.setClickable(false);
            Fragment fm = new profile_score_ledger(context,true,false);
            MainModule.ForwardFragment(context,fm);

            Handler h = new Handler();
            h.postDelayed(() -> tv_creditBalance.setClickable(true),1000);
        });

        // Both receivers are registered on the held context each time the view is created and
        // released with it; the broadcasts "globalRequest" and "globalCredit" drive the badge and
        // balance refreshes.
        ContextCompat.registerReceiver(context, requestUpdater, new IntentFilter("globalRequest"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(context, creditUpdater, new IntentFilter("globalCredit"), ContextCompat.RECEIVER_NOT_EXPORTED);

        iv_profile = view.findViewById(R.id.iv_image);
        info.LoadProfileImage(iv_profile);
        iv_profile.setOnClickListener((v) -> {
            iv_profile.setClickable(false);
            Fragment fm = new profile_info_avatar(context,false);
            MainModule.ForwardFragment(context,fm);
            Handler h = new Handler();
            h.postDelayed(() -> iv_profile.setClickable(true),1000);
        });

        // Initial fill: one arena request, the balance text from the global, and the badge from
        // the global request count.
        LoadArena();
        CreditUpdater();
        ShowNotificationRequest();
        return view ;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the two receivers that onCreateView registered, so each view creation is
        // paired with one removal and registrations do not pile up on the shared context.
        context.unregisterReceiver(requestUpdater);
        context.unregisterReceiver(creditUpdater);
        super.onDestroyView();
    }

    /**
     * Posts userid, sessionid and an encrypted "arena" value to the event endpoint while the
     * progress dialog shows. A status of OK stores the JSON through UpdateAppEngineTable and
     * redraws the list only when that returns true. ERROR shows the server's message. Any other
     * status, and parse or network failures, show either the fixed popup text or the raw text,
     * chosen by globalEnableErrorMessage.
     */
    public void LoadArena() {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspEvent,
                (String response) -> {
                    try {
                        // The progress dialog is dismissed on the response, as on an error.
                        pd.dismiss();
                        JSONObject jsnobject = new JSONObject(response.trim());
                        if (jsnobject.getString("status").equals("OK")) {
                            if(info.UpdateAppEngineTable(jsnobject,MainModule.globalTableArena)){
                                DisplayArena();

                            }
                        }else{
                            if (jsnobject.getString("status").equals("ERROR")) {
                                Toast.makeText(context, jsnobject.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // With globalEnableErrorMessage true the user sees the fixed popup
                                // text instead of the server's message.
                                String errormsg = (MainModule.globalEnableErrorMessage)? MainModule.globalErrorPopupMessage : jsnobject.getString("message");
                                Toast.makeText(context,errormsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Reached on bad JSON, a missing status or message key, or an exception
                        // thrown by the table update or by DisplayArena.
                        String errormsg = (MainModule.globalEnableErrorMessage)? MainModule.globalErrorPopupMessage : e.getMessage();
                        Toast.makeText(context,errormsg, Toast.LENGTH_SHORT).show();

                    }
                }, (VolleyError error) -> {
            pd.dismiss();

            String errormsg = (MainModule.globalEnableErrorMessage)? MainModule.globalErrorPopupMessage : error.toString().trim();
            Toast.makeText(context,errormsg, Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> postData = new HashMap<>();

                postData.put("x", MainModule.Encrypt("arena"));
                postData.put("userid", Information.globalUserid);
                postData.put("sessionid", Information.globalSessionid);
                return postData;
            }
        };

        try {
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            // maxNumRetries is 0, so a failed attempt is not repeated; the timeout argument is 0
            // ms.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        } catch (Exception e) {
            // An exception while showing the dialog or queueing is only printed; no toast is
            // shown.
            e.printStackTrace();
        }
    }

    //get arena event in home page
    public void DisplayArena(){

        // Rebuilds the list from every row of the arena table; a missing table, or one with no
        // rows, shows the no-data panel instead.
        if(mod.isTableExists(MainModule.globalTableArena)){
           Cursor cursor = db.rawQuery("SELECT * FROM "+MainModule.globalTableArena,null);

            // Closes the old adapter's cursor before the swap, so after each call only the current
            // adapter's cursor stays open.
            if(adapterArena != null) adapterArena.getCursor().close();
            adapterArena = new adapter_arena(context,cursor);
            lvItems.setAdapter(adapterArena);

            // Example: a table with 3 rows shows the list, and one with 0 rows shows nodata; in
            // both cases the loading bar is hidden.
            if(cursor.getCount() > 0){
                NoDataDisplay(false,nodata,result,reloading,lvItems);
            }else{
                NoDataDisplay(true,nodata,result,reloading,lvItems);
            }

        }else{

            NoDataDisplay(true,nodata,result,reloading,lvItems);
        }

    }

    /**
     * With b true the nodata view is shown and the list hidden, with false the reverse; either way
     * the progress bar is hidden and the result container shown, so one call ends the loading
     * state.
     */
    public void NoDataDisplay(boolean b, LinearLayout nodata, LinearLayout result, ProgressBar reload, ListView listView){
        if(b){

            nodata.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            nodata.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        reload.setVisibility(View.GONE);
        result.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the balance from the global, while creditUpdater below uses the value carried by the
     * broadcast instead.
     */
    private void CreditUpdater(){
        tv_creditBalance.setText(text_formatting.FormatCurrency(Information.globalCreditBalance));
    }

    public void ShowNotificationRequest() {
        // The badge is visible only for a positive count, and the number is set even when hidden:
        // 0 hides it, 4 shows "4".
        rv_notification.setVisibility(Information.globalCountRequest > 0? View.VISIBLE : View.GONE);
        tv_notification.setText(String.valueOf(Information.globalCountRequest));
    }


    /**
     * Runs on each "globalRequest" broadcast and rereads the global count; nothing in the intent
     * is used.
     */
    private BroadcastReceiver requestUpdater = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ShowNotificationRequest();
        }
    };

    /**
     * Handles "globalCredit" by formatting the "creditbal" string extra into the balance view; the
     * global balance is not read or changed here.
     */
    private BroadcastReceiver creditUpdater = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The broadcast must carry extras, since b is used without a null check.
            Bundle b = intent.getExtras();
            tv_creditBalance.setText(text_formatting.FormatCurrency(b.getString("creditbal")));
        }
    };


}
