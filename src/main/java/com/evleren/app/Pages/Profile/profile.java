/*
 * Profile page and account menu for the signed-in user. onCreateView loads profile information,
 * then shows or hides each menu entry from role flags in Information's static fields (master
 * agent, agent, cash account, commission rate). It wires each entry to open another fragment or
 * dialog through MainModule, and fills the profile text and the four notification badges. Two
 * broadcast receivers live from onCreateView to onDestroyView: "globalRequest" refreshes the
 * badges and "globalCredit" replaces the shown balance. The scroll position is kept in a
 * MainModule static, so it survives view recreation. Back navigation returns to home or the
 * dashboard depending on MainModule.parentProfile.
 */
package com.evleren.app.Pages.Profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evleren.app.Activity.activity_login;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.Pages.Dialog.dialog_buy_score;
import com.evleren.app.Pages.Dialog.dialog_referral;
import com.evleren.app.Pages.Home.dashboard;
import com.evleren.app.Pages.Home.home;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile extends Fragment implements BackFragment {
    Context context;
    /**
     * Static, so it holds the last inflated view across instances; LoadProfile and
     * ShowNotificationRequest look their views up through it.
     */
    static View rootView;
    SQLiteDatabase db;
    LinearLayout fragment;
    TextView tv_notif_score, tv_notif_account, tv_notif_deposit, tv_notif_withdrawal;
    RelativeLayout rv_notif_score, rv_notif_account, rv_notif_deposit, rv_notif_withdrawal;
    home homeFragment;
    dashboard playFragment;
    SweetAlertDialog pd;
    Information info;
    SQLRecords sql;
    MainModule mod;
    ScrollView mScrollView;

    /**
     * Static views, reassigned on each LoadProfile; creditUpdater writes to tv_credit.
     */
    static ImageView imageView;
    static TextView tv_fullname, tv_commission, tv_credit, tv_userid, tv_email, tv_mobile, tv_environment;

    /**
     * Ignores the intent's contents and re-reads the four counts from Information's static fields.
     */
    private BroadcastReceiver requestUpdater = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            ShowNotificationRequest();
        }
    };

    private BroadcastReceiver creditUpdater = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            // The sender must put the balance under the String extra "creditbal"; it is formatted
            // with FormatCurrency before display.
            Bundle bd = intent.getExtras();
            tv_credit.setText(text_formatting.FormatCurrency(bd.getString("creditbal")));
        }
    };

    /**
     * Every later step uses this context instead of the host activity; logout casts it to
     * MainActivity, so it must be one.
     */
    public profile(Context context)
    {
        this.context = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        setHasOptionsMenu(true);

        // Both receivers are registered on every view creation with this context and unregistered
        // in onDestroyView.
        ContextCompat.registerReceiver(context, requestUpdater, new IntentFilter("globalRequest"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(context, creditUpdater, new IntentFilter("globalCredit"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Used only by the logout confirm, to clear the default flag in the profile table.
        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        sql = new SQLRecords(context);
        info = new Information(context);
        mod = new MainModule(context);
        // Called before any Information static field is read below.
        info.LoadProfileInformation();
        MainModule.isHomeActived = false;
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // Created once per view creation and reused by the home, play and back navigation.
        playFragment = new dashboard(context);
        homeFragment = new home(context);

        mScrollView = rootView.findViewById(R.id.mScrollView);
        // Each scroll event schedules its own save of the current scrollY 300 ms later, so a long
        // scroll queues many saves. The last one to run wins, and the value is kept in a static
        // field across recreations.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> new Handler().postDelayed(() -> MainModule.profilePageCurrentPosition = mScrollView.getScrollY(), 300));
        // The 100 ms delay lets the restore run after the content has been laid out; ScrollView
        // clamps scrollTo to the content height.
        new Handler().postDelayed(() -> mScrollView.scrollTo(0, MainModule.profilePageCurrentPosition), 100);

        TextView tv_player_list = rootView.findViewById(R.id.tv_player_list);
        TextView tv_win_loss = rootView.findViewById(R.id.tv_win_loss);
        LinearLayout layout_commission = rootView.findViewById(R.id.layout_commission);
        LinearLayout layout_upline_banking = rootView.findViewById(R.id.layout_upline_banking);
        LinearLayout layout_downline_banking = rootView.findViewById(R.id.layout_downline_banking);
        LinearLayout layout_master_agent = rootView.findViewById(R.id.layout_master_agent);
        LinearLayout btn_home = rootView.findViewById(R.id.btn_home);
        LinearLayout btn_play_event = rootView.findViewById(R.id.btn_play_event);
        LinearLayout btn_game_profile = rootView.findViewById(R.id.btn_game_profile);
        LinearLayout btn_request_score = rootView.findViewById(R.id.btn_request_score);
        LinearLayout btn_score_request = rootView.findViewById(R.id.btn_score_request);
        LinearLayout btn_new_account = rootView.findViewById(R.id.btn_new_account);
        LinearLayout btn_referal_code = rootView.findViewById(R.id.btn_referal_code);
        LinearLayout btn_agent_list = rootView.findViewById(R.id.btn_agent_list);
        LinearLayout btn_player_list = rootView.findViewById(R.id.btn_player_list);
        LinearLayout btn_search_account = rootView.findViewById(R.id.btn_search_account);
        LinearLayout btn_credit_ledger = rootView.findViewById(R.id.btn_credit_ledger);
        LinearLayout btn_win_loss_report = rootView.findViewById(R.id.btn_win_loss_report);
        LinearLayout btn_score_report = rootView.findViewById(R.id.btn_score_report);
        LinearLayout btn_bank_accounts_agent = rootView.findViewById(R.id.btn_bank_accounts_agent);
        LinearLayout btn_bank_accounts_master = rootView.findViewById(R.id.btn_bank_accounts_master);
        LinearLayout btn_my_deposit = rootView.findViewById(R.id.btn_my_deposit);
        LinearLayout btn_downline_deposit = rootView.findViewById(R.id.btn_downline_deposit);
        LinearLayout btn_upline_withdrawal = rootView.findViewById(R.id.btn_upline_withdrawal);
        LinearLayout btn_downline_withdrawal = rootView.findViewById(R.id.btn_downline_withdrawal);
        LinearLayout btn_promos = rootView.findViewById(R.id.btn_promos);
        LinearLayout btn_sounds = rootView.findViewById(R.id.btn_sounds);
        LinearLayout btn_share = rootView.findViewById(R.id.btn_share);
        LinearLayout btn_logout = rootView.findViewById(R.id.btn_logout);

        //UI Initializations
        layout_master_agent.setVisibility(Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);
        btn_search_account.setVisibility(Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);
        btn_request_score.setVisibility(!Information.globalIsMasterAgent && !Information.globalIsCashAccount ? View.VISIBLE : View.GONE);
        btn_score_request.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);
        btn_new_account.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);
        btn_agent_list.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);
        // globalCommissionRate must parse as a double, since an empty or non-numeric string throws
        // NumberFormatException here. With rate "0.5", a non-agent still sees the report.
        btn_win_loss_report.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent || Double.parseDouble(Information.globalCommissionRate) > 0 ? View.VISIBLE : View.GONE);

        // When display is on, the commission section follows the same rule as the win/loss report;
        // when off, it is hidden for every role.
        if(Information.globalDisplayCommission)
            layout_commission.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent || Double.parseDouble(Information.globalCommissionRate) > 0 ? View.VISIBLE : View.GONE);
        else
            layout_commission.setVisibility(View.GONE);

        // Upline-side banking shows for agents or cash accounts that are not master agents. Master
        // agents get the master bank-accounts button instead, so exactly one bank-accounts entry
        // is visible whenever either condition holds.
        btn_bank_accounts_agent.setVisibility(!Information.globalIsMasterAgent && (Information.globalIsAgent || Information.globalIsCashAccount) ? View.VISIBLE : View.GONE);
        btn_bank_accounts_master.setVisibility(Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);
        layout_upline_banking.setVisibility(!Information.globalIsMasterAgent && (Information.globalIsAgent || Information.globalIsCashAccount) ? View.VISIBLE : View.GONE);
        btn_upline_withdrawal.setVisibility(!Information.globalIsMasterAgent && (Information.globalIsAgent || Information.globalIsCashAccount) ? View.VISIBLE : View.GONE);
        btn_my_deposit.setVisibility(!Information.globalIsMasterAgent && (Information.globalIsAgent || Information.globalIsCashAccount) ? View.VISIBLE : View.GONE);
        layout_downline_banking.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);
        btn_downline_deposit.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);
        btn_downline_withdrawal.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent ? View.VISIBLE : View.GONE);

        ((TextView) rootView.findViewById(R.id.tv_score_request)).setText(Information.globalIsMasterAgent ? "Score Request" : "Customer Request");
        tv_player_list.setText(Information.globalIsAgent || Information.globalIsMasterAgent ? "Player Account" : "Referred Players");
        tv_win_loss.setText(Information.globalIsAgent || Information.globalIsMasterAgent ? "Win/Loss Report" : "Commission Report");

        // Receivers registered without a handler run on the main thread, so they cannot fire
        // before onCreateView returns and these badge views are assigned.
        rv_notif_score = rootView.findViewById(R.id.rv_notif_score);
        tv_notif_score = rootView.findViewById(R.id.tv_notif_score);
        rv_notif_account = rootView.findViewById(R.id.rv_notif_account);
        tv_notif_account = rootView.findViewById(R.id.tv_notif_account);
        rv_notif_deposit = rootView.findViewById(R.id.rv_notif_deposit);
        tv_notif_deposit = rootView.findViewById(R.id.tv_notif_deposit);
        rv_notif_withdrawal = rootView.findViewById(R.id.rv_notif_withdrawal);
        tv_notif_withdrawal = rootView.findViewById(R.id.tv_notif_withdrawal);

        // Home is reached with BackwardFragment, while the submenus below use ForwardFragment.
        btn_home.setOnClickListener(v -> MainModule.BackwardFragment(context, homeFragment));

        // Opens the dashboard only while an event is flagged active; otherwise it falls back to
        // home.
        btn_play_event.setOnClickListener(v -> {
            if (MainModule.isDashboardEventActived)
                MainModule.ForwardFragment(context, playFragment);
            else
                MainModule.BackwardFragment(context, homeFragment);
        });

        btn_game_profile.setOnClickListener(v -> {
            profile_info_menu profileInfoMenu = new profile_info_menu(context);
            MainModule.ForwardFragment(context, profileInfoMenu);
        });

        // Opens a dialog in place, with no fragment change.
        btn_request_score.setOnClickListener(v -> {
            MainModule.SoundFX(context, "page_buy_credit");
            dialog_buy_score dialogBuyCredit = new dialog_buy_score(context);
            dialogBuyCredit.PopupBuyCredit();
        });

        btn_score_request.setOnClickListener(v -> {
            // profile_score_request, profile_customer, profile_game_report and
            // profile_score_ledger each take boolean flags. One class serves paired buttons, such
            // as agent list (true) versus player list (false), or win/loss (true) versus score
            // report (false).
            profile_score_request profileScoreRequest = new profile_score_request(context, true);
            MainModule.ForwardFragment(context, profileScoreRequest);
        });

        btn_new_account.setOnClickListener(v -> {
            profile_new_account profileNewAccount = new profile_new_account(context);
            MainModule.ForwardFragment(context, profileNewAccount);
        });

        btn_referal_code.setOnClickListener(v -> {
            // With no cached code, this tap only calls getReferralcode(true); the dialog opens
            // only once Information.globalReferralCode is non-empty.
            if(Information.globalReferralCode.length() == 0)
                sql.getReferralcode(true);
            else {
                dialog_referral dialogReferral = new dialog_referral(context);
                dialogReferral.ShowReferralCode(Information.globalReferralCode);
            }

        });

        btn_search_account.setOnClickListener(v -> {
            profile_search_account profileSearchAccount = new profile_search_account(context);
            MainModule.ForwardFragment(context, profileSearchAccount);
        });

        btn_credit_ledger.setOnClickListener(v -> {
            profile_score_ledger profileScoreLedger = new profile_score_ledger(context, false, false);
            MainModule.ForwardFragment(context, profileScoreLedger);
        });

        btn_agent_list.setOnClickListener(v -> {
            profile_customer profileCustomer = new profile_customer(context, true);
            MainModule.ForwardFragment(context, profileCustomer);
        });

        btn_player_list.setOnClickListener(v -> {
            profile_customer profileCustomer = new profile_customer(context, false);
            MainModule.ForwardFragment(context, profileCustomer);
        });

        btn_win_loss_report.setOnClickListener(v -> {
            profile_game_report profileGameReport = new profile_game_report(context, true);
            MainModule.ForwardFragment(context, profileGameReport);
        });

        btn_score_report.setOnClickListener(v -> {
            profile_game_report profileGameReport = new profile_game_report(context, false);
            MainModule.ForwardFragment(context, profileGameReport);
        });

        btn_bank_accounts_agent.setOnClickListener(v -> {
            profile_bank_account profileBankAccount = new profile_bank_account(context);
            MainModule.ForwardFragment(context, profileBankAccount);
        });

        // Same fragment as the agent button; the two differ only in visibility, which the
        // master-agent flag makes mutually exclusive.
        btn_bank_accounts_master.setOnClickListener(v -> {
            profile_bank_account profileBankAccount = new profile_bank_account(context);
            MainModule.ForwardFragment(context, profileBankAccount);
        });

        btn_my_deposit.setOnClickListener(v -> {
            profile_deposits_upline profileDepositsUpline = new profile_deposits_upline(context);
            MainModule.ForwardFragment(context, profileDepositsUpline);
        });

        btn_downline_deposit.setOnClickListener(v -> {
            profile_deposits_downline profileDepositsDownline = new profile_deposits_downline(context);
            MainModule.ForwardFragment(context, profileDepositsDownline);
        });

        btn_upline_withdrawal.setOnClickListener(v -> {
            profile_withdrawal_upline profileWithdrawalUpline = new profile_withdrawal_upline(context);
            MainModule.ForwardFragment(context, profileWithdrawalUpline);
        });

        btn_downline_withdrawal.setOnClickListener(v -> {
            profile_withdrawal_downline profileWithdrawalDownline = new profile_withdrawal_downline(context);
            MainModule.ForwardFragment(context, profileWithdrawalDownline);
        });

        btn_promos.setOnClickListener(v -> {
            profile_promo profilePromo = new profile_promo(context);
            MainModule.ForwardFragment(context, profilePromo);
        });

        btn_sounds.setOnClickListener(v -> {
            profile_settings profileSettings = new profile_settings(context);
            MainModule.ForwardFragment(context, profileSettings);
        });

        btn_share.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            mod.ShareApp();
        });

        btn_logout.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            // On confirm, the order is: clear the default mark, start the login activity, report
            // the user offline, then finish MainActivity. Cancel only dismisses the dialog.
            SweetAlertDialog pDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
            pDialog.setConfirmClickListener(sDialog -> {
                MainModule.SoundFX(context, "popup_push");
                sDialog.dismissWithAnimation();
                // There is no WHERE clause, so no stored profile row stays marked as default.
                db.execSQL("update " + MainModule.globalTableProfile + " set _default='false'");
                Intent intent = new Intent(context, activity_login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((MainActivity) context).UpdateLoginStatus("offline");
                ((MainActivity) context).finish();
            });
            pDialog.setCancelButton("Cancel", sDialog -> {
                MainModule.SoundFX(context, "popup_push");
                sDialog.dismissWithAnimation();
            });
            pDialog.show();
        });

        // LoadProfile must run first: the badge views it does not touch were assigned above, and
        // ShowNotificationRequest reads them.
        LoadProfile();
        ShowNotificationRequest();
        return rootView;
    }

    /**
     * Re-finds the static views from rootView on every call, then copies values from Information.
     * The email line is hidden when empty. The environment label is hidden when the name contains
     * "PRODUCTION" or "LIVE": "LIVE-EU" hides it, while "STAGING" shows it.
     */
    public void LoadProfile()
    {
        imageView = rootView.findViewById(R.id.imageProfile);
        tv_fullname = rootView.findViewById(R.id.txtFullname);
        tv_commission = rootView.findViewById(R.id.tv_commission);
        tv_credit = rootView.findViewById(R.id.txtCreditBalance);
        tv_userid = rootView.findViewById(R.id.txtUserid);
        tv_email = rootView.findViewById(R.id.txtEmailAddress);
        tv_mobile = rootView.findViewById(R.id.txtMobileNumber);
        tv_environment = rootView.findViewById(R.id.txtEnvironment);

        info.LoadProfileImage(imageView);
        tv_fullname.setText(Information.globalDisplayname);
        // Reads "AGENT (x%)" for agents and master agents, and "REFERRAL (x%)" otherwise, where x
        // is FormatCommission of the stored rate.
        tv_commission.setText((Information.globalIsAgent || Information.globalIsMasterAgent ? "AGENT" : "REFERRAL") + " (" + text_formatting.FormatCommission(Information.globalCommissionRate) + "%)");
        tv_credit.setText(text_formatting.FormatCurrency(Information.globalCreditBalance));
        tv_userid.setText("Account #: " + Information.globalUserid);
        tv_mobile.setText(Information.globalMobileNumber);
        if(Information.globalEmailAddress.length() > 0) {
            tv_email.setVisibility(View.VISIBLE);
            tv_email.setText(Information.globalEmailAddress);
        }
        else
            tv_email.setVisibility(View.GONE);

        if (Information.globalEnvironment.contains("PRODUCTION") || Information.globalEnvironment.contains("LIVE"))
            tv_environment.setVisibility(View.GONE);
        else
            tv_environment.setVisibility(View.VISIBLE);
    }

    /**
     * Each badge is visible only for a count above zero, but its text is set either way. A count
     * of 3 shows "3"; a count of 0 hides the badge, which still holds "0".
     */
    public void ShowNotificationRequest() {
        rv_notif_score.setVisibility(Information.globalCountScoreRequest > 0 ? View.VISIBLE : View.GONE);
        tv_notif_score.setText(String.valueOf(Information.globalCountScoreRequest));

        rv_notif_account.setVisibility(Information.globalCountNewAccount > 0 ? View.VISIBLE : View.GONE);
        tv_notif_account.setText(String.valueOf(Information.globalCountNewAccount));

        rv_notif_deposit.setVisibility(Information.globalCountDepositRequest > 0 ? View.VISIBLE : View.GONE);
        tv_notif_deposit.setText(String.valueOf(Information.globalCountDepositRequest));

        rv_notif_withdrawal.setVisibility(Information.globalCountWithdrawalRequest > 0 ? View.VISIBLE : View.GONE);
        tv_notif_withdrawal.setText(String.valueOf(Information.globalCountWithdrawalRequest));
    }

    @Override
    public void onDestroyView() {
        // Pairs with the two registrations made on every onCreateView, so each view lifetime
        // registers and removes each receiver once.
        context.unregisterReceiver(requestUpdater);
        context.unregisterReceiver(creditUpdater);
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // A parentProfile of "home" returns to homeFragment; any other value goes to the dashboard
        // fragment.
        MainModule.ForwardFragment(context, MainModule.parentProfile.equals("home") ? homeFragment : playFragment);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
