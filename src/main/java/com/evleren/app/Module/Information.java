/*
 * Keeps app-wide state in public static fields and mirrors a server JSON payload into local SQLite
 * tables, one table per top-level JSON array key. UpdateAppEngineDB rebuilds each named table:
 * CreateDatabaseTable creates or widens the table and clears its rows, UpdateDatabaseTable inserts
 * one row per array element, and LoadAppEngineDB then copies table contents back into the static
 * fields. The Load methods walk every row they select, so when a table holds several rows the last
 * one's values stay in the fields. The Reload methods rebuild list adapters straight from tables,
 * or hand short lists to listeners registered through the static setters. The "globalRequest" and
 * "globalCredit" broadcasts tell other components that request counts or the credit balance were
 * reloaded.
 */
package com.evleren.app.Module;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.evleren.app.Adapter.adapter_bank_account;
import com.evleren.app.Adapter.adapter_customer;
import com.evleren.app.Adapter.adapter_deposit_downline;
import com.evleren.app.Adapter.adapter_new_account;
import com.evleren.app.Adapter.adapter_score_request;
import com.evleren.app.Adapter.adapter_withdrawal_downline;
import com.evleren.app.Adapter.adapter_withdrawal_upline;
import com.evleren.app.Interface.interface_listview_bank;
import com.evleren.app.Interface.interface_listview_customer;
import com.evleren.app.Interface.interface_listview_new_accounts;
import com.evleren.app.Interface.interface_listview_score_request;
import com.evleren.app.Interface.interface_listview_withdrawal;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Information {

    /*Operator Information*/
    public static String globalOperatorCompanyID;
    /**
     * LoadOperator fills this group, the customer-service contacts and the min/max limits from the
     * operator table; the limits are parsed with Double.parseDouble.
     */
    public static String globalOperatorCompanyName;
    public static String globalOperatorCurrency;
    public static String globaloperatorWebsite;
    public static String globaloperatorShortName;
    public static String globaloperatorMobile;
    public static String globaloperatorEmail;
    public static Boolean globaloperatorEnableAgentCommission;
    public static double globalMinimumBet;
    public static double globalMaximumBet;
    public static double globalMinimumTransfer;
    public static double globalMaximumTransfer;
    public static double globalMinimumDeposit;
    public static double globalMaximumDeposit;
    public static double globalMinimumWithdraw;
    public static double globalMaximumWithdraw;
    public static double globalFightCommission;

    /*Global Messenger & WhatsApp*/
    public static String globalMessenger;
    public static String globalWhatsApp;

    /*Google Firebase Configuration*/
    public static String globalFirebaseMode;
    public static String globalFirebaseDB;
    public static String globalFirebaseToken;


    /*Profile Information*/
    public static String globalUserid = "";
    /**
     * globalUserid above starts as an empty string, so reads made before LoadProfileInformation
     * runs see "" rather than null; the other profile fields stay null until then.
     */
    public static String globalSessionid;
    public static String globalUsername;
    public static String globalFirstname;
    public static String globalLastname;
    public static String globalDisplayname;
    public static String globalCodeName;
    public static String globalBirthdate;
    /**
     * Read with Cursor.getInt, unlike the other profile fields, which are kept as text.
     */
    public static int globalAge;
    public static String globalAddress;
    public static String globalMobileNumber;
    public static String globalReferralCode;
    /**
     * These flags come from Boolean.parseBoolean on the stored text, so only "true" (any case)
     * gives true; UpdateDatabaseTable stores JSON booleans as "true" or "false".
     */
    public static boolean globalIsMasterAgent;
    public static boolean globalIsAgent;
    public static boolean globalIsVideoAllowed;
    public static boolean globalIsCashAccount;
    public static boolean globalIsOperatorAccount;
    public static boolean globalIsDashboardClosed;

    /**
     * LoadEvent sets these from the event table; when that table has no rows it resets only the
     * ID, key, status, active and closed values, and leaves the rest as they were.
     */
    public static boolean globalEventStandby;
    public static boolean globalEventClosed;
    public static boolean globalActiveEvent;
    public static String globalEventStatus;
    public static String globalEventDateClosed;
    public static String globalPostingDate;

    public static String globalEventTitle;
    public static String globalEventRemindersMessage;
    public static String globalEventRemindersWarning;
    public static String globalEventStandbyMessage;

    /**
     * LoadArena selects the arena row whose arenaid equals this value, so it has to be set before
     * LoadArena runs; if it is null, String.valueOf turns it into the text "null" for the lookup.
     */
    public static String globalArenaID;
    public static String globalArenaName;
    public static String globalArenaMainBannerUrl;
    public static String globalArenaVerticalBannerUrl;


    /**
     * Filled from the event table row by LoadEvent together with the live-stream fields below.
     */
    public static String globalEventID;
    public static String globalEventKey;
    public static String globalFightKey;
    public static String globalFightNumber;
    public static String globalFightResult;

    public static String globalTokenID;
    public static String globalEmailAddress;
    public static String globalProfileAvatar;
    public static String globalProfilePhotoURL;

    /**
     * Kept as text from the profile column creditbal; UpdateCreditInfo rewrites that column and
     * reloads it here.
     */
    public static String globalCreditBalance;


    public static String globalMasterAgentID;
    public static String globalAgentName;
    public static String globalAgentID;
    public static String globalAgentCommissionRate;
    public static String globalAgentDepositInstruction;
    public static String globalDepositInstruction;


    /**
     * The rate and balance come from the profile table, while the total_* tallies come from the
     * event table.
     */
    public static String globalCommissionRate;
    public static String globalTotalWinMeron;
    public static String globalTotalWinWala;
    public static String globalTotalDraw;
    public static String globalTotalCancelled;
    public static String globalTrendMeron;
    public static String globalTrendWala;
    public static String globalTrendDraw;
    public static String globalTrendCancelled;
    public static String globalTrendLogs;
    public static String globalCommissionBalance;
    /**
     * Parsed with Float.parseFloat from the volume_anim column in LoadAppSettings.
     */
    public static float globalAnimationVolume;

    public static String VideoChangeMode;
    public static String globalEventLiveMode;
    public static String globalEventLiveStreamUrl;
    public static String globalEventLiveYoutubeID;

    public static String globalDrawWinRate;
    public static double globalVideoMinCredit;

    /**
     * LoadAccountRequest sets this to the sum of the four request counts below.
     */
    public static int globalCountRequest;
    public static int globalCountScoreRequest;
    public static int globalCountNewAccount;
    public static int globalCountDepositRequest;
    public static int globalCountWithdrawalRequest;

    public static String globalAppReferenceId;


    /**
     * Each listener slot is static and holds only the latest listener set, so registering again
     * replaces the earlier one. The Reload methods call it without a null check when a list holds
     * two items or fewer, so the matching setter must run before such a reload.
     */
    static interface_listview_customer interfaceListviewCustomer;
    public static void setRefreshCustomerListener(interface_listview_customer listener){
        interfaceListviewCustomer = listener;
    }

    static interface_listview_bank interfaceListviewBank;
    public static void setRefreshBankListener(interface_listview_bank listener){
        interfaceListviewBank = listener;
    }

    static interface_listview_withdrawal interfaceListviewWithdrawal;
    public static void setRefreshWithdrawalListener(interface_listview_withdrawal listener){
        interfaceListviewWithdrawal = listener;
    }

    static interface_listview_score_request interfaceListviewScoreRequest;
    public static void setRefreshScoreRequestListener(interface_listview_score_request listener){
        interfaceListviewScoreRequest = listener;
    }

    static interface_listview_new_accounts interfaceListviewNewAccounts;
    public static void setRefreshNewAccountsListener(interface_listview_new_accounts listener){
        interfaceListviewNewAccounts = listener;
    }

    /**
     * Taken from the bank-account row marked preferred='true' by LoadDefaultBankAccount.
     */
    public static String globalBankAccountRemittanceName;
    public static String globalBankAccountRemittanceID;
    public static String globalBankAccountNumber;
    public static String globalBankAccountName;
    /**
     * globalEnvironment comes from the settings table; the login date and time come from the
     * profile table.
     */
    public static String globalEnvironment;
    public static String globalDateLogin;
    public static String globalTimeLogin;

    /**
     * Parsed from the app table by LoadAppSettings with Boolean.parseBoolean.
     */
    public static boolean globalDisplayCommission;
    public static boolean globalDisplayFav;
    public static boolean isAvatarChanged = false;
    public static String globalCountry;

    /**
     * One database handle is opened per instance in the constructor and shared by every method;
     * the Load methods close the cursors they open, while the Reload methods hand theirs to
     * adapters.
     */
    SQLiteDatabase db;
    MainModule mod;
    SQLDatabase.FeedReaderDbHelper Database;

    Context context;
    /**
     * Opens a helper and a readable database on the given context and builds the MainModule used
     * for table and column checks.
     */
    public Information(Context context){

        this.context = context;
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        mod = new MainModule(context);
    }


    /**
     * Each loader runs only when its table exists, because a select on a missing table would
     * throw. LoadProfileInformation already calls LoadAccountRequest, so when both tables exist
     * the request counts load, and "globalRequest" is broadcast, twice.
     */
    public void LoadAppEngineDB(){

        /* App */
        if(mod.isTableExists(MainModule.globalTableApp))
        LoadAppSettings();

        /* Settings */
        if(mod.isTableExists(MainModule.globalTableSettings))
        LoadGeneralSettings();

        /* Profile */
        if(mod.isTableExists(MainModule.globalTableProfile))
        LoadProfileInformation();

        /* Operator */
        if(mod.isTableExists(MainModule.globalTableOperator))
        LoadOperator();

        /* Bank Account */
        if(mod.isTableExists(MainModule.globalTableBankAccount))
        LoadDefaultBankAccount();

        /* Requests */
        if(mod.isTableExists(MainModule.globalTableRequest))
        LoadAccountRequest();

        /* Arena Information */
        if(mod.isTableExists(MainModule.globalTableArena))
        LoadArena();

        /* default Event / Fight */
        if(mod.isTableExists(MainModule.globalTableEvent))
        LoadEvent();
    }


    /**
     * All ten tables go through the same rebuild, since UpdateAppEngineTable only forwards to
     * UpdateDatabaseTable. A key missing from jObj makes getJSONArray throw before the DELETE, so
     * that table keeps its old rows. The result is always true and the static fields are reloaded
     * afterwards.
     */
    public boolean UpdateAppEngineDB(JSONObject jObj){

        UpdateDatabaseTable(jObj, MainModule.globalTableProfile);
        UpdateDatabaseTable(jObj, MainModule.globalTableOperator);
        UpdateDatabaseTable(jObj, MainModule.globalTableSettings);
        UpdateDatabaseTable(jObj, MainModule.globalTableEvent);
        UpdateDatabaseTable(jObj, MainModule.globalTableRequest);

        UpdateAppEngineTable(jObj, MainModule.globalTableScoreBet);
        UpdateAppEngineTable(jObj, MainModule.globalTableResult);
        UpdateAppEngineTable(jObj, MainModule.globalTableRemittance);
        UpdateAppEngineTable(jObj, MainModule.globalTableBankAccount);
        UpdateAppEngineTable(jObj, MainModule.globalTableOperatorBank);


        LoadAppEngineDB();
        return true;
    }

    /**
     * Returns true whatever UpdateDatabaseTable reports.
     */
    public boolean UpdateAppEngineTable(JSONObject jObj, String table){

        UpdateDatabaseTable(jObj, table);
        return true;
    }

    /**
     * Dropping first means CreateDatabaseTable takes the new branch, so the schema is rebuilt from
     * the first row of this payload and columns the payload no longer has are gone.
     */
    public boolean DropAppEngineTable(JSONObject jObj, String table){
        db.execSQL("DROP TABLE IF EXISTS "+ table);
        UpdateDatabaseTable(jObj, table);
        return true;
    }

    /**
     * Only JSON keys that already exist as columns are written, and each row is flagged with
     * _default='true'. Example: the row {"username":"ana","isagent":true,"note":null} becomes an
     * insert of ("username","isagent","note",_default) with arguments ana, true and an empty
     * string. Column names are quoted, values are bound, and the table name is used as given.
     */
    public boolean UpdateDatabaseTable(JSONObject jObj, String table){
        try {

            if(CreateDatabaseTable(jObj, table)) {

                JSONArray jrr = jObj.getJSONArray(table);
                JSONObject jobj;

                // An empty array inserts nothing, so an existing table ends up empty after
                // CreateDatabaseTable cleared it.
                for (int j = 0; j < jrr.length(); j++) {
                    jobj = jrr.getJSONObject(j);

                    StringBuilder col = new StringBuilder();
                    StringBuilder val = new StringBuilder();
                    List<Object> args = new ArrayList<>();

                    //Loop all columns
                    Iterator<String> iter = jobj.keys();
                    while (iter.hasNext()) {
                        Object key = iter.next();
                        Object value = jobj.get(key.toString());

                        //check table columns
                        if (mod.isColumnExist(table, key.toString())) {

                            // For a table created just now, the columns come only from the first
                            // row, so keys that appear only in later rows are skipped here.
                            col.append(quoteIdentifier(key.toString())).append(",");
                            val.append("?,");
                            if (value instanceof Boolean) {
                                // Booleans are stored as the text "true" or "false", which matches
                                // the parseBoolean reads and the preferred='true' filter.
                                args.add(String.valueOf(jobj.getBoolean(key.toString())));
                            } else {
                                // A JSON null reads back as the text "null" and is stored as an
                                // empty string; numbers are stored in their text form.
                                args.add(jobj.getString(key.toString()).equals("null") ? "" : jobj.getString(key.toString()));
                            }
                        }
                    }

                    //every inserted row is flagged with _default='true'
                    db.execSQL("insert into " + table + " (" + col + "_default) values(" + val + "'true') ", args.toArray());
                }
                return true;
            } else return false;

        } catch (JSONException e) {
            // A JSON error partway through leaves the rows already inserted in place, on a table
            // that was cleared first, and reports false.
            e.printStackTrace();
            return false;
        }
    }


    /**
     * A missing table is created with columns typed from the first array row, plus _id and
     * _default. An existing table gets a column added for every key, in any row, that it lacks,
     * and then all its rows are deleted so the caller can insert a full replacement set. Returns
     * true on both paths, including when an empty array means no table is created.
     */
    public boolean CreateDatabaseTable(JSONObject jObj, String table){
        String command = "";
        try {

            if(!mod.isTableExists(table)){

                StringBuilder col = new StringBuilder();

                db.execSQL("DROP TABLE IF EXISTS "+ table);

                JSONArray jrr = jObj.getJSONArray(table);
                JSONObject jobj;

                // With an empty array no CREATE runs, so the table stays absent and the loaders
                // guarded by isTableExists skip it.
                if(jrr.length() > 0) {
                    jobj = jrr.getJSONObject(0);

                    //column types are taken from the first row
                    Iterator<String> iter = jobj.keys();
                    while (iter.hasNext()) {
                        Object key = iter.next();

                        // The type is decided by the first row alone: a key whose first value is
                        // null gets TEXT even if later rows hold booleans.
                        if (jobj.get(key.toString()) instanceof Boolean) col.append(quoteIdentifier(key.toString())).append(" boolean default 0,");
                        else col.append(quoteIdentifier(key.toString())).append(" TEXT,");
                    }

                    // Example: the first row {"eventid":"7","event_closed":false} gives CREATE
                    // TABLE with _id INTEGER PRIMARY KEY AUTOINCREMENT, "eventid" TEXT,
                    // "event_closed" boolean default 0 and _default boolean default 0.
                    command = "CREATE TABLE "+ table +" (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            col + "_default boolean default 0)";
                    db.execSQL(command);
                }

            } else {

                //add missing columns, then clear existing rows
                JSONArray jrr = jObj.getJSONArray(table);
                JSONObject jobj;

                // Every row is scanned, not only the first, so a key that first appears in a later
                // row still gets a column before rows are inserted.
                for (int j = 0; j < jrr.length(); j++) {
                    jobj = jrr.getJSONObject(j);

                    Iterator<String> iter = jobj.keys();
                    while (iter.hasNext()) {

                        Object key = iter.next();
                        Object value = jobj.get(key.toString());
                        // The builder is rebuilt for each key, so every missing column gets its
                        // own ALTER statement.
                        StringBuilder col = new StringBuilder();

                        if (!mod.isColumnExist(table, key.toString())) {

                            if (value instanceof Boolean) col.append(quoteIdentifier(key.toString())).append(" boolean default 0");
                            else col.append(quoteIdentifier(key.toString())).append(" TEXT");
                            // Example: a new key "promo" holding text produces ALTER TABLE t ADD
                            // COLUMN "promo" TEXT.
                            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + col + " ");
                        }
                    }
                }
                // The delete runs after the columns are added, so the rows that follow replace the
                // whole table; rows missing from the payload do not survive.
                db.execSQL("DELETE FROM "+ table);
            }

            // Reached after either the create path or the alter-and-clear path.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Upserts each array row keyed on the filter column, leaving other rows in place. When the
     * table does not exist yet it falls back to a full build through UpdateAppEngineTable, and
     * that path reports true whatever the build returned.
     */
    public boolean UpdateDatabaseInfo(JSONObject jObj, String table, String filter){
        if(!mod.isTableExists(table)){
            UpdateAppEngineTable(jObj, table);

        } else {
            try {

                JSONArray jrr = jObj.getJSONArray(table);
                JSONObject jobj;

                for (int j = 0; j < jrr.length(); j++) {
                    jobj = jrr.getJSONObject(j);

                    StringBuilder col = new StringBuilder();
                    StringBuilder val = new StringBuilder();
                    StringBuilder upd = new StringBuilder();
                    List<Object> valArgs = new ArrayList<>();
                    List<Object> updArgs = new ArrayList<>();
                    // Stays empty when a row has no filter key, so that row matches existing rows
                    // whose filter column is an empty string.
                    String filterValue = "";

                    //Loop all columns
                    Iterator<String> iter = jobj.keys();
                    while (iter.hasNext()) {
                        Object key = iter.next();
                        Object value = jobj.get(key.toString());

                        // The value is taken raw with String.valueOf, so the number 12 gives "12";
                        // the filter key is captured even when it is not a table column.
                        if(key.equals(filter)) filterValue = String.valueOf(value);

                        //check table columns
                        if (mod.isColumnExist(table, key.toString())) {

                            col.append(quoteIdentifier(key.toString())).append(",");
                            upd.append(quoteIdentifier(key.toString())).append("=?,");
                            val.append("?,");
                            String columnValue;
                            if (value instanceof Boolean) {
                                columnValue = String.valueOf(jobj.getBoolean(key.toString()));
                            } else {
                                columnValue = jobj.getString(key.toString()).equals("null") ? "" : jobj.getString(key.toString());
                            }
                            // The same value is bound in both lists, so either statement can be
                            // used once the match count is known.
                            updArgs.add(columnValue);
                            valArgs.add(columnValue);
                        }
                    }

                    //update the matching row, or insert it when none exists
                    int count = mod.CountQry(table, filter+"="+ DatabaseUtils.sqlEscapeString(filterValue));
                    // Example: with filter "accountid" and the row
                    // {"accountid":"A1","creditbal":"50"}, a match runs an UPDATE that sets
                    // "accountid" and "creditbal" with _default='true' where accountid is A1,
                    // binding A1, 50, A1. Every row matching the filter is updated, and the filter
                    // name goes into the SQL unquoted.
                    if(count > 0){
                        updArgs.add(filterValue);
                        db.execSQL("UPDATE "+ table + " set " + upd + "_default='true' where " + filter + "=?", updArgs.toArray());
                    } else {
                        // No match, so the row is inserted with the same column list
                        // UpdateDatabaseTable would build.
                        db.execSQL("insert into " + table + " (" + col + "_default) values(" + val + "'true') ", valArgs.toArray());
                    }
                }
            } catch (Exception e) {
                // Any exception stops the loop and reports false; rows already updated or inserted
                // stay written.
                e.printStackTrace();
                return false;
            }
        }
        // Reached on the fallback path and after every row is processed.
        return true;
    }


    /*------------------------------- Get From Database
    -------------------------------*/

    //App Setting
    public void LoadAppSettings(){
        // Float.parseFloat throws on empty text, which is what a JSON null becomes, and nothing
        // here catches it, so volume_anim must hold a number.
        Cursor cursor = db.rawQuery("select * from "+ MainModule.globalTableApp , null);
        if(cursor.moveToFirst()){
            do {
                globalAnimationVolume = Float.parseFloat(cursor.getString(cursor.getColumnIndex("volume_anim")));
                globalDisplayCommission = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("display_commission")));
                globalDisplayFav = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("display_fav")));

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //General Settings
    public void LoadGeneralSettings(){
        // fight_commission must hold numeric text, since Double.parseDouble throws on empty text.
        Cursor cursor = db.rawQuery("select * from "+ MainModule.globalTableSettings , null);
        if(cursor.moveToFirst()){
            do {
                globalEnvironment = cursor.getString(cursor.getColumnIndex("environment"));
                globalFightCommission = Double.parseDouble(cursor.getString(cursor.getColumnIndex("fight_commission")));
                globalFirebaseMode = cursor.getString(cursor.getColumnIndex("firebasemode"));
                globalFirebaseDB = cursor.getString(cursor.getColumnIndex("firebasedb"));
                globalFirebaseToken = cursor.getString(cursor.getColumnIndex("firebasetoken"));

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //Profile Information
    public void LoadProfileInformation(){
        // With several profile rows, the last row's values are the ones left in the static fields.
        Cursor cursor = db.rawQuery("select * from "+ MainModule.globalTableProfile , null);
        if(cursor.moveToFirst()){
            do {
                globalUserid = cursor.getString(cursor.getColumnIndex("accountid"));
                globalSessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
                globalUsername = cursor.getString(cursor.getColumnIndex("username"));
                globalFirstname = cursor.getString(cursor.getColumnIndex("firstname"));
                globalLastname = cursor.getString(cursor.getColumnIndex("lastname"));
                globalDisplayname = cursor.getString(cursor.getColumnIndex("displayname"));
                globalCodeName = cursor.getString(cursor.getColumnIndex("codename"));
                globalBirthdate = cursor.getString(cursor.getColumnIndex("datebirth"));
                globalAge = cursor.getInt(cursor.getColumnIndex("age"));
                globalAddress = cursor.getString(cursor.getColumnIndex("address"));
                globalMobileNumber = cursor.getString(cursor.getColumnIndex("mobilenumber"));
                globalReferralCode = cursor.getString(cursor.getColumnIndex("referralcode"));
                globalIsMasterAgent = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("masteragent")));
                globalIsAgent = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isagent")));
                globalIsVideoAllowed = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isvideoallowed")));
                globalIsCashAccount = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("iscashaccount")));
                globalIsOperatorAccount = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("operatoraccount")));
                globalMasterAgentID = cursor.getString(cursor.getColumnIndex("masteragentid"));
                globalAgentID = cursor.getString(cursor.getColumnIndex("agentid"));
                globalAgentName = cursor.getString(cursor.getColumnIndex("agentname"));
                globalAgentDepositInstruction = cursor.getString(cursor.getColumnIndex("agentdepositinstruction"));
                globalTokenID = cursor.getString(cursor.getColumnIndex("tokenid"));
                globalEmailAddress = cursor.getString(cursor.getColumnIndex("emailaddress"));
                globalProfileAvatar = cursor.getString(cursor.getColumnIndex("avatar"));
                globalCreditBalance = cursor.getString(cursor.getColumnIndex("creditbal"));
                globalAgentCommissionRate = cursor.getString(cursor.getColumnIndex("agentcommission"));
                globalCommissionRate = cursor.getString(cursor.getColumnIndex("commissionrate"));
                globalCommissionBalance = cursor.getString(cursor.getColumnIndex("commissionbal"));
                globalDepositInstruction = cursor.getString(cursor.getColumnIndex("deposit_instruction"));
                globalDateLogin = cursor.getString(cursor.getColumnIndex("datelogin"));
                globalTimeLogin = cursor.getString(cursor.getColumnIndex("timelogin"));
                globalProfilePhotoURL = cursor.getString(cursor.getColumnIndex("photourl"));

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Reloading the profile also refreshes the request counts and sends "globalRequest",
        // including when UpdateCreditInfo triggers it.
        LoadAccountRequest();
    }

    /**
     * Expects LoadProfileInformation to have set the URL, because length() is called on it
     * directly. A non-empty URL is fetched by Picasso with the disk cache neither read nor
     * written, so a new photo at the same URL shows up, with a spinner while loading and the blank
     * icon on error. An empty URL, which is also what a JSON null is stored as, shows the blank
     * icon straight away.
     */
    public void LoadProfileImage(ImageView imgProfile){
        if(globalProfilePhotoURL.length() > 0){
            Picasso.get().load(globalProfilePhotoURL)
                    .placeholder(R.drawable.spinner_dark)
                    .error(R.drawable.icon_blank_profile)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(imgProfile);
        } else imgProfile.setImageResource(R.drawable.icon_blank_profile);

    }

    //Default Bank Account (Remittance)
    public void LoadDefaultBankAccount(){
        // The filter matches the text "true" stored for JSON booleans; when no row is preferred,
        // the bank fields keep their earlier values.
        Cursor cursor = db.rawQuery("select * from "+ MainModule.globalTableBankAccount +" where preferred='true'" , null);
        if(cursor.moveToFirst()){
            do {
                globalBankAccountRemittanceID = cursor.getString(cursor.getColumnIndex("remittanceid"));
                globalBankAccountRemittanceName = cursor.getString(cursor.getColumnIndex("remittancename"));
                globalBankAccountNumber = cursor.getString(cursor.getColumnIndex("accountnumber"));
                globalBankAccountName = cursor.getString(cursor.getColumnIndex("accountname"));

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //Number of Account Request
    public void LoadAccountRequest(){
        // Checked here as well because LoadProfileInformation calls this without testing whether
        // the request table exists.
        if(!mod.isTableExists(MainModule.globalTableRequest)) return;
        Cursor cursor = db.rawQuery("select * from "+ MainModule.globalTableRequest , null);
        if(cursor.moveToFirst()){
            do {
                globalCountScoreRequest = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count_score_request")));
                globalCountNewAccount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count_new_account")));
                globalCountDepositRequest = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count_deposit_request")));
                globalCountWithdrawalRequest = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count_withdrawal_request")));
                // Example: counts 2, 1, 0 and 3 give a total of 6; each count must be integer
                // text, or Integer.parseInt throws.
                globalCountRequest = globalCountScoreRequest + globalCountNewAccount + globalCountDepositRequest + globalCountWithdrawalRequest;


                Log.e("notification_request", "globalCountScoreRequest: " + globalCountScoreRequest +
                        ", globalCountNewAccount: " + globalCountNewAccount +
                        ", globalCountDepositRequest: " + globalCountDepositRequest +
                        ", globalCountWithdrawalRequest: " + globalCountWithdrawalRequest);

                // One broadcast is sent per row, with no extras, so receivers read the updated
                // static counts.
                Intent intent = new Intent("globalRequest");
                context.sendBroadcast(intent);

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Every min/max column and video_min_credit must hold numeric text, or parseDouble throws out
     * of this method.
     */
    public void LoadOperator(){
        Cursor cursor = db.rawQuery("select * from "+ MainModule.globalTableOperator , null);
        if(cursor.moveToFirst()){
            do {
                globalOperatorCompanyID = cursor.getString(cursor.getColumnIndex("companyid"));
                globalOperatorCompanyName = cursor.getString(cursor.getColumnIndex("companyname"));
                globaloperatorShortName = cursor.getString(cursor.getColumnIndex("shortname"));
                globaloperatorWebsite = cursor.getString(cursor.getColumnIndex("website"));
                globaloperatorEmail = cursor.getString(cursor.getColumnIndex("email"));
                globaloperatorMobile = cursor.getString(cursor.getColumnIndex("mobile"));
                globalOperatorCurrency = cursor.getString(cursor.getColumnIndex("currency"));
                globaloperatorEnableAgentCommission = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("enable_agent_commission")));
                globalDrawWinRate = cursor.getString(cursor.getColumnIndex("draw_rate"));
                globalCountry = cursor.getString(cursor.getColumnIndex("country"));

                globalWhatsApp = cursor.getString(cursor.getColumnIndex("cs_whatsapp"));
                globalMessenger = cursor.getString(cursor.getColumnIndex("cs_messenger"));

                globalMinimumBet = Double.parseDouble(cursor.getString(cursor.getColumnIndex("minbet")));
                globalMaximumBet = Double.parseDouble(cursor.getString(cursor.getColumnIndex("maxbet")));
                globalMinimumTransfer = Double.parseDouble(cursor.getString(cursor.getColumnIndex("mintransfer")));
                globalMaximumTransfer = Double.parseDouble(cursor.getString(cursor.getColumnIndex("maxtransfer")));
                globalMinimumDeposit = Double.parseDouble(cursor.getString(cursor.getColumnIndex("mindeposit")));
                globalMaximumDeposit = Double.parseDouble(cursor.getString(cursor.getColumnIndex("maxdeposit")));
                globalMinimumWithdraw = Double.parseDouble(cursor.getString(cursor.getColumnIndex("minwithdraw")));
                globalMaximumWithdraw = Double.parseDouble(cursor.getString(cursor.getColumnIndex("maxwithdraw")));
                globalVideoMinCredit = Double.parseDouble(cursor.getString(cursor.getColumnIndex("video_min_credit")));

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void LoadEvent(){
        // With no event rows only these five fields are reset; title, fight keys and live-stream
        // values keep whatever they held before.
        if(mod.CountRecord(MainModule.globalTableEvent) == 0){
            globalEventID = "";
            globalEventKey = "";
            globalEventStatus = "standby";
            globalActiveEvent = false;
            globalEventClosed = false;
        } else {
            Cursor cursor = db.rawQuery("select * from "+ MainModule.globalTableEvent , null);
            if(cursor.moveToFirst()){
                do {
                    globalEventID = cursor.getString(cursor.getColumnIndex("eventid"));
                    globalEventKey = cursor.getString(cursor.getColumnIndex("eventkey"));
                    globalEventTitle = cursor.getString(cursor.getColumnIndex("event_title"));
                    globalEventStatus = cursor.getString(cursor.getColumnIndex("current_status"));
                    globalPostingDate = cursor.getString(cursor.getColumnIndex("event_date"));
                    globalFightKey = cursor.getString(cursor.getColumnIndex("fightkey"));
                    globalFightNumber = cursor.getString(cursor.getColumnIndex("fightnumber"));
                    globalFightResult = cursor.getString(cursor.getColumnIndex("fight_result"));
                    globalTotalWinMeron = cursor.getString(cursor.getColumnIndex("total_win_meron"));
                    globalTotalWinWala = cursor.getString(cursor.getColumnIndex("total_win_wala"));
                    globalTotalDraw = cursor.getString(cursor.getColumnIndex("total_draw"));
                    globalTotalCancelled = cursor.getString(cursor.getColumnIndex("total_cancelled"));
                    globalEventLiveMode = cursor.getString(cursor.getColumnIndex("live_mode"));
                    globalEventLiveStreamUrl = cursor.getString(cursor.getColumnIndex("live_stream_url"));
                    globalEventLiveYoutubeID = cursor.getString(cursor.getColumnIndex("live_youtube_id"));
                    globalEventStandbyMessage = cursor.getString(cursor.getColumnIndex("event_standby_message"));
                    globalEventDateClosed = cursor.getString(cursor.getColumnIndex("event_date_closed"));
                    globalEventRemindersMessage = cursor.getString(cursor.getColumnIndex("event_reminders_message"));
                    globalEventRemindersWarning = cursor.getString(cursor.getColumnIndex("event_reminders_warning"));
                    globalEventClosed = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("event_closed")));
                    globalActiveEvent = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("event_active")));
                    globalEventStandby = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("event_standby")));



                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Unlike the other loaders, errors here are caught and printed, so a missing table or column
     * does not stop the caller.
     */
    public void LoadArena(){
        try {

            // The arena ID is escaped into a quoted literal for the count, so A1 becomes 'A1'; the
            // select below binds it instead.
            int count = mod.CountQry(MainModule.globalTableArena, "arenaid=" + DatabaseUtils.sqlEscapeString(String.valueOf(globalArenaID)));
            if (count > 0) {
                Cursor cursor = db.rawQuery("select * from " + MainModule.globalTableArena + " where arenaid=?", new String[]{String.valueOf(globalArenaID)});
                if (cursor.moveToFirst()) {
                    do {
                        globalArenaName = cursor.getString(cursor.getColumnIndex("arenaname"));
                        globalArenaMainBannerUrl = cursor.getString(cursor.getColumnIndex("main_banner_url"));
                        globalArenaVerticalBannerUrl = cursor.getString(cursor.getColumnIndex("vertical_banner_url"));


                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //lists with more than two rows are rebuilt in place to keep the scroll position
    public void ReloadNewAccounts(ListView list){
        // A list with more than two items gets a new adapter over a fresh cursor, then scrolls
        // back to its first visible item with a zero offset, which places that item's top at the
        // top of the list. A shorter list, or one without an adapter, goes to the new-accounts
        // listener instead.
        if(list == null) return;
        int Position = list.getFirstVisiblePosition();
        // A list without an adapter counts as zero items, which sends it down the listener path.
        int Count = list.getAdapter() != null ? list.getAdapter().getCount() : 0;
        if(Count > 2){
            Cursor cursor;
            if(list == null) return;
            cursor = db.rawQuery("SELECT * FROM "+ MainModule.globalTableNewAccount, null);
            // The cursor is handed to the adapter and is not closed here.
            list.setAdapter(new adapter_new_account(context, cursor));
            list.setSelectionFromTop(Position, 0);

        } else {
            interfaceListviewNewAccounts.ExecuteListviewRefresh();
        }

    }

    /**
     * Follows the same more-than-two-items rule as the new-accounts reload, using the
     * score-request table and its listener.
     */
    public void ReloadScoreRequest(ListView list){
        if(list == null) return;
        int Position = list.getFirstVisiblePosition();
        int Count = list.getAdapter() != null ? list.getAdapter().getCount() : 0;
        if(Count > 2){
            Cursor cursor;
            cursor = db.rawQuery("SELECT * FROM "+ MainModule.globalTableScoreRequest, null);
            list.setAdapter(new adapter_score_request(context, cursor));
            list.setSelectionFromTop(Position, 0);
        } else {
            interfaceListviewScoreRequest.ExecuteListviewRefresh();
        }

    }

    /**
     * Customers are read in ascending fullname order; short lists go to the customer listener.
     */
    public void ReloadCustomerList(ListView list){
        if(list == null) return;
        int Position = list.getFirstVisiblePosition();
        int Count = list.getAdapter() != null ? list.getAdapter().getCount() : 0;
        if(list.getAdapter() != null) Log.e("list_view_count", "" + Count);

        if(Count > 2){
            Cursor cursor;
            cursor = db.rawQuery("SELECT * FROM "+ MainModule.globalTableCustomer + " order by fullname asc", null);
            list.setAdapter(new adapter_customer(context, cursor));
            list.setSelectionFromTop(Position, 0);

        } else {
            interfaceListviewCustomer.ExecuteListviewRefresh();
        }

    }

    /**
     * Always swaps in a new adapter, with no scroll restore and no listener path.
     */
    public void ReloadDepositDownline(ListView list){
        if(list == null) return;
        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM "+ MainModule.globalTableDeposit, null);
        list.setAdapter(new adapter_deposit_downline(context, cursor));
    }

    /**
     * Reads the withdrawal table; short lists go to the withdrawal listener.
     */
    public void ReloadWithdrawalUpline(ListView list){
        if(list == null) return;
        int Position = list.getFirstVisiblePosition();
        int Count = list.getAdapter() != null ? list.getAdapter().getCount() : 0;
        if(Count > 2){
            Cursor cursor;
            cursor = db.rawQuery("SELECT * FROM "+ MainModule.globalTableWithdrawal, null);
            list.setAdapter(new adapter_withdrawal_upline(context, cursor));
            list.setSelectionFromTop(Position, 0);

        } else {
            interfaceListviewWithdrawal.ExecuteListviewRefresh();
        }

    }

    /**
     * Reads the same withdrawal table as the upline reload but with the downline adapter, and
     * always replaces it without keeping the scroll position.
     */
    public void ReloadWithdrawalDownline(ListView list){
        if(list == null) return;
        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM "+ MainModule.globalTableWithdrawal, null);
        list.setAdapter(new adapter_withdrawal_downline(context, cursor));
    }

    /**
     * Lists every bank-account row, not just the preferred one; short lists go to the bank
     * listener.
     */
    public void ReloadBankAccountList(ListView list){
        if(list == null) return;
        int Position = list.getFirstVisiblePosition();
        int Count = list.getAdapter() != null ? list.getAdapter().getCount() : 0;
        if(Count > 2){
            Cursor cursor;
            cursor = db.rawQuery("SELECT * FROM "+ MainModule.globalTableBankAccount, null);
            list.setAdapter(new adapter_bank_account(context, cursor));
            list.setSelectionFromTop(Position, 0);
        } else {
            interfaceListviewBank.ExecuteListviewRefresh();
        }

    }

    /**
     * val is placed verbatim after "set", so it must be a complete assignment list such as
     * credit='5', optionally followed by a where clause; without one, every row is changed.
     */
    public void UpdateAppTableInfo(String tablename, String val){
        db.execSQL("update "+tablename+" set "+val);
    }

    /**
     * Every profile row gets the new balance. The profile is then reloaded, which also refreshes
     * the request counts, and "globalCredit" is sent with the same value.
     */
    public void UpdateCreditInfo(String val){
        db.execSQL("update "+ MainModule.globalTableProfile +" set creditbal=?", new Object[]{val});
        LoadProfileInformation();
        BroadcastCreditBalance(val);
    }

    /**
     * Does nothing when the customer table does not exist yet; both values are bound.
     */
    public void UpdateCustomerCreditInfo(String val, String accountid){
        if(mod.isTableExists(MainModule.globalTableCustomer)){
            db.execSQL("update "+ MainModule.globalTableCustomer +" set creditbal=? where accountid=?", new Object[]{val, accountid});
        }
    }

    /**
     * Receivers get the action "globalCredit" with the new balance in the extra "creditbal".
     */
    public void BroadcastCreditBalance(String val){
        Intent intent = new Intent("globalCredit");
        intent.putExtra("creditbal", val);
        context.sendBroadcast(intent);
    }

    /**
     * Wraps a JSON key in double quotes and doubles any inner quote, so my"col becomes "my""col";
     * only column names pass through here, not table names.
     */
    private static String quoteIdentifier(String name){
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }




}
