/*
 * Builds the play dashboard fragment. On view creation it resets the home and dashboard flags,
 * wires the refresh, menu, balance and avatar controls, registers three broadcast receivers and
 * starts loading from Firebase. LoadFirebaseDatabase watches the connection state, and each
 * connected report starts a new DashboardSession and calls FetchDatabaseEvent. That method listens
 * on the arena's event node and, depending on the data, asks for a refresh, shows the no-event
 * page, or calls InitializedDashboard for the newest session. InitializedDashboard swaps in a new
 * firebase_event bound to the dashboard and users nodes. onDestroyView removes everything that was
 * registered.
 */
package com.evleren.app.Pages.Home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evleren.app.Interface.interface_refresh;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_progress;
import com.evleren.app.Pages.Home.Game.api_process;
import com.evleren.app.Pages.Home.Game.firebase_event;
import com.evleren.app.Pages.Home.Game.firebase_process;
import com.evleren.app.Pages.Profile.profile;
import com.evleren.app.Pages.Profile.profile_info_avatar;
import com.evleren.app.Pages.Profile.profile_score_ledger;
import com.evleren.app.R;
import com.squareup.picasso.Picasso;

import java.util.UUID;

import net.skoumal.fragmentback.BackFragment;

public class dashboard extends Fragment implements interface_refresh, BackFragment {

    Button btn_menu, btn_refresh;
    View rootView;
    ImageView iv_vertical_banner, iv_profile;
    RelativeLayout rv_notification, layout_loading, layout_no_event, layout_controller;
    TextView tv_creditBalance, tv_notification, tv_no_event;

    String DashboardSession;
    Context context;
    SQLRecords record;
    Information info;
    api_process process;
    MainModule mod;
    dialog_progress progress;
    firebase_process fire;
    firebase_event event;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference rootRef, rootDash, rootUser;
    ValueEventListener listener, connectedListener;
    DatabaseReference eventRoot;

    public dashboard(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);

        // isDashboardEnabled stays false until InitializedDashboard sets it, so the dashboard
        // counts as enabled only once an open event is bound.
        MainModule.isHomeActived = false;
        MainModule.isDashboardEventActived = true;
        MainModule.isDashboardEnabled = false;

        // First session value; each connected report replaces it before fetching.
        DashboardSession = UUID.randomUUID().toString();

        info = new Information(context);
        info.LoadProfileInformation();
        fire = new firebase_process(context);
        mod = new MainModule(context);
        process = new api_process(context);
        record = new SQLRecords(context);
        progress = new dialog_progress(context);
        firebaseDatabase = FirebaseDatabase.getInstance(Information.globalFirebaseDB);

        rv_notification = rootView.findViewById(R.id.rv_notification);
        tv_notification = rootView.findViewById(R.id.tv_notification);
        layout_no_event = rootView.findViewById(R.id.layout_no_event);
        layout_controller = rootView.findViewById(R.id.layout_controller);
        layout_loading = rootView.findViewById(R.id.layout_loading);
        tv_no_event = rootView.findViewById(R.id.tv_no_event);
        // The loading layout is shown until Firebase answers with an event, no event, or an error.
        PageVisibility("loading", "");

        iv_vertical_banner = rootView.findViewById(R.id.iv_vertical_banner);
        // The banner is shown only for a URL longer than 5 characters; anything shorter hides the
        // view.
        if (Information.globalArenaVerticalBannerUrl.length() > 5) {
            iv_vertical_banner.setVisibility(View.VISIBLE);
            Picasso.get().load(Information.globalArenaVerticalBannerUrl).into(iv_vertical_banner);
        } else
            iv_vertical_banner.setVisibility(View.GONE);

        //REFRESH BUTTON
        btn_refresh = rootView.findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(v -> {
            // The button stays disabled for 2000 ms, so repeated taps cannot queue several
            // RefreshEvent calls for the current event id.
            btn_refresh.setEnabled(false);
            MainModule.SoundFX(context, "btn_click");
            progress.ShowProgress();
            record.RefreshEvent(Information.globalEventID, false);
            new Handler().postDelayed(() -> {
                btn_refresh.setEnabled(true);
            }, 2000);
        });

        // The profile page is told it was opened from play before the menu can navigate there.
        MainModule.parentProfile = "play";
        btn_menu = rootView.findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(v -> {
            btn_menu.setEnabled(false);
            profile obj = new profile(context);
            MainModule.BackwardFragment(context, obj);
            new Handler().postDelayed(() -> {
                btn_menu.setEnabled(true);
            }, 1000);
        });

        //CREDIT BALANCE
        tv_creditBalance = rootView.findViewById(R.id.txtCreditBalance);
        tv_creditBalance.setText(text_formatting.FormatCurrency(Information.globalCreditBalance));
        tv_creditBalance.setOnClickListener(v -> {
            tv_creditBalance.setClickable(false);
            profile_score_ledger obj = new profile_score_ledger(context, false, true);
            MainModule.ForwardFragment(context, obj);
            new Handler().postDelayed(() -> {
                tv_creditBalance.setClickable(true);
            }, 1000);
        });

        // The receivers are registered on the context rather than the fragment, so they survive
        // until onDestroyView unregisters them; each onCreateView must be paired with that call.
        ContextCompat.registerReceiver(context, requestUpdater, new IntentFilter("globalRequest"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(context, creditUpdater, new IntentFilter("globalCredit"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(context, onlineUserUpdater, new IntentFilter("onlineUser"), ContextCompat.RECEIVER_NOT_EXPORTED);

        //PROFILE PIC
        iv_profile = rootView.findViewById(R.id.iv_image);
        info.LoadProfileImage(iv_profile);
        iv_profile.setOnClickListener(view -> {
            iv_profile.setClickable(false);
            profile_info_avatar obj = new profile_info_avatar(context, true);
            MainModule.ForwardFragment(context, obj);
            new Handler().postDelayed(() -> {
                iv_profile.setClickable(true);
            }, 1000);
        });
        // Registers this fragment as the interface_refresh listener, whose ExecuteRefresh reruns
        // LoadFirebaseDatabase.
        SQLRecords.setListener(this);

        LoadFirebaseDatabase();
        ShowNotificationRequest();
        return rootView;
    }

    public void LoadFirebaseDatabase() {
        // The balance label is reset from the stored global on every load, even when there is no
        // active event.
        CreditUpdater();
        if (Information.globalActiveEvent) {
            // Every reconnect gives a new session after a 300 ms delay, so listeners tied to an
            // older session no longer initialize the dashboard.
            // The last check's listener is detached first, so refreshes keep one listener.
            if (connectedListener != null) firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
            connectedListener = firebaseDatabase.getReference(".info/connected").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Boolean.TRUE.equals treats a missing value as disconnected; a disconnected
                    // report changes nothing, so the page keeps its last state.
                    final boolean connected = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    new Handler().postDelayed(() -> {
                        if (connected) {
                            DashboardSession = UUID.randomUUID().toString();
                            // The mode child is read again on each connect, so a change to
                            // globalFirebaseMode takes effect on the next reconnect.
                            rootRef = firebaseDatabase.getReference().child(Information.globalFirebaseMode);
                            FetchDatabaseEvent(rootRef, DashboardSession);
                        }
                    }, 300);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    PageVisibility("error", "Unable to connect Database Server");
                }
            });
        } else {
            PageVisibility("no event", "No available fight event available at this time!");
        }
    }

    public void FetchDatabaseEvent(DatabaseReference root_reference, String session) {
        // The event node for the current arena, read at call time: root/event/<globalArenaID>.
        DatabaseReference root = root_reference.child("event").child(Information.globalArenaID);
        // The old listener is removed from the path it was added on, even if the arena or mode changed.
        if (listener != null)
            eventRoot.removeEventListener(listener);
        eventRoot = root;

        listener = root.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // A key that differs from the stored one, or a missing key (null never
                    // equals), triggers a refresh instead of reading the fields; stored key A with
                    // snapshot key B shows progress and calls RefreshEvent.
                    if (!Information.globalEventKey.equals(dataSnapshot.child("event_key").getValue(String.class))) {
                        progress.ShowProgress();
                        record.RefreshEvent(Information.globalEventID, false);
                    } else {
                        // Only when the keys match are the event id, key and closed flag copied
                        // into the globals.
                        Information.globalEventID = dataSnapshot.child("eventid").getValue(String.class);
                        Information.globalEventKey = dataSnapshot.child("event_key").getValue(String.class);
                        Information.globalEventClosed = dataSnapshot.child("event_closed").getValue(Boolean.class);
                        if (Information.globalEventClosed) {             //CHECK IF EVENT IS CLOSED
                            progress.DismissProgress();
                            PageVisibility("no event", "No available fight event available at this time!");
                        } else {
                            PageVisibility("loading", "");
                            // session is the value passed when this listener was made, so a
                            // listener from an older connect still updates visibility but never
                            // initializes.
                            if (session.equals(DashboardSession))
                                InitializedDashboard(root_reference, Information.globalEventKey);
                        }
                    }
                } else {
                    // No data at the event path means no event, so the progress dialog is closed
                    // and the no-event page is shown.
                    progress.DismissProgress();
                    PageVisibility("no event", "No available fight event available at this time!");
                }
            }

            // A cancelled event listener is ignored, so the page keeps whatever state it last
            // showed.
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    public void InitializedDashboard(DatabaseReference root, String key) {
        // A new class session per initialization is handed to firebase_event.
        MainModule.globalEventCLassSession = UUID.randomUUID().toString();
        rootDash = root.child("dashboard").child(key);
        rootUser = root.child("users");
        // The user is marked online under the users node before the event view is built.
        fire.AddUserAccounts(rootUser, "online");

        Log.e("firebase_event", "event_key: " + key);
        MainModule.isDashboardEnabled = true;
        // The event that this one replaces lets go of its listeners and receiver.
        if (event != null) event.RemoveListeners();
        event = new firebase_event(context, progress, MainModule.globalEventCLassSession, rootDash, rootUser, rootView);
        event.FetchEventRecord();
        PageVisibility("event", "event available");
    }

    /**
     * Any type other than loading, no event or error shows the controller; no event and error also
     * call DisableVideo.
     */
    public void PageVisibility(String type, String error_message) {
        if (type.equals("loading")) {
            layout_loading.setVisibility(View.VISIBLE);
            layout_no_event.setVisibility(View.GONE);
            layout_controller.setVisibility(View.GONE);
        } else if (type.equals("no event") || type.equals("error")) {
            tv_no_event.setText(error_message);
            layout_loading.setVisibility(View.GONE);
            layout_no_event.setVisibility(View.VISIBLE);
            layout_controller.setVisibility(View.GONE);
            mod.DisableVideo();
        } else {
            layout_loading.setVisibility(View.GONE);
            layout_no_event.setVisibility(View.GONE);
            layout_controller.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver requestUpdater = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only recomputes the badge from globalCountRequest; the intent's contents are not
            // read.
            ShowNotificationRequest();
        }
    };

    private BroadcastReceiver creditUpdater = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The balance comes from the creditbal extra, and it is copied to Firebase only after
            // InitializedDashboard has set rootUser.
            tv_creditBalance.setText(text_formatting.FormatCurrency(bundle.getString("creditbal")));
            if (rootUser != null)
                fire.UpdateCreditBalance(rootUser, bundle.getString("creditbal"));
        }
    };

    private BroadcastReceiver onlineUserUpdater = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status changes are ignored until InitializedDashboard has set rootUser.
            if (rootUser != null) {
                Bundle bundle = intent.getExtras();
                fire.UpdateUserStatus(rootUser, String.valueOf(bundle.getString("status")));
            }
        }
    };

    public void ShowNotificationRequest() {
        // The badge is hidden at a count of zero or less, but the count text is still written.
        rv_notification.setVisibility(Information.globalCountRequest > 0 ? View.VISIBLE : View.GONE);
        tv_notification.setText(String.valueOf(Information.globalCountRequest));
    }

    private void CreditUpdater() {
        tv_creditBalance.setText(text_formatting.FormatCurrency(Information.globalCreditBalance));
    }

    @Override
    public void onDestroyView() {
        // What the view registered and attached goes with it.
        context.unregisterReceiver(requestUpdater);
        context.unregisterReceiver(creditUpdater);
        context.unregisterReceiver(onlineUserUpdater);
        if (connectedListener != null) firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
        if (listener != null) eventRoot.removeEventListener(listener);
        if (event != null) event.RemoveListeners();
        // Cleared so a later InitializedDashboard does not call RemoveListeners twice on the same
        // event.
        event = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The video is stopped and the enabled flag cleared when the fragment itself is destroyed,
        // not just its view.
        mod.DisableVideo();
        MainModule.isDashboardEnabled = false;
        super.onDestroy();
    }

    @Override
    public void ExecuteRefresh() {
        // Reruns the whole Firebase load; the connection listener is replaced rather than added
        // again.
        LoadFirebaseDatabase();
    }

    @Override
    public boolean onBackPressed() {
        // Back always navigates to home with BackwardFragment.
        home obj = new home(context);
        MainModule.BackwardFragment(context, obj);
        return false; // true to prevent from automatic fragment switching, false otherwise
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
