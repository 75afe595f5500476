/*
 * Reads single records from the local SQLite database into plain objects. Constructing an SQLClass
 * opens the database through SQLDatabase.FeedReaderDbHelper and stores the handle in a static
 * field; every nested class queries that shared handle in its constructor, so an SQLClass must
 * have been built first or those constructors fail on a null handle. Each nested constructor runs
 * one query, copies the columns of the matched row into public fields and closes its cursor. Text
 * columns holding flags are turned into booleans with Boolean.parseBoolean.
 */
package com.evleren.app.Module;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLClass {
    /**
     * Static, so the handle opened by the most recent SQLClass instance serves every nested class;
     * creating another SQLClass replaces it.
     */
    static SQLiteDatabase db;

    Context context;
    /**
     * Helper that creates or upgrades the schema when the database is first opened.
     */
    SQLDatabase.FeedReaderDbHelper Database;

    public SQLClass(Context _ctx) {
        context = _ctx;
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        // getReadableDatabase runs the helper's onCreate, onUpgrade or onDowngrade first when the
        // file is new or its version differs from MainModule.globalSqlVersion.
        db = Database.getReadableDatabase();
    }

    /**
     * Loads one deposit from MainModule.globalTableDeposit by its refno; if no row matches, every
     * String field stays null and every boolean stays false.
     */
    public static class DepositTransaction {

        public String accountid;
        public String fullname;
        public String agentid;
        public String agentname;
        public String deposit_type;
        public String accountno;
        public String sender_name;
        public String referenceno;
        public String remittancename;
        public String note;
        public String amount;
        public String datetrn;
        public String timetrn;
        public String attachment;
        public String logourl;
        public String photourl;
        public boolean isbank;
        public boolean iscashaccount;
        public boolean confirmed;
        public boolean cancelled;
        public String confirmed_date;
        public String confirmed_time;
        public String cancelled_date;
        public String cancelled_time;
        public String cancelled_reason;

        public DepositTransaction(String refno) {
            // The refno is bound through the ? placeholder rather than joined into the SQL text;
            // String.valueOf turns a null refno into the text "null", which is then compared as a
            // value.
            Cursor getdb = db.rawQuery("Select * from " + MainModule.globalTableDeposit
                    + " where refno=?", new String[]{String.valueOf(refno)});
            // moveToFirst returns false on an empty result, so the do-while body never runs with
            // the cursor before the first row.
            if (getdb.moveToFirst()) {
                // If several rows share the refno, the loop overwrites the fields on each pass, so
                // the last row returned wins.
                do {
                    // getColumnIndex looks up each column by name, so the column order in the
                    // table does not matter; a name absent from the table gives -1.
                    this.accountid = getdb.getString(getdb.getColumnIndex("accountid"));
                    this.fullname = getdb.getString(getdb.getColumnIndex("fullname"));
                    this.agentid = getdb.getString(getdb.getColumnIndex("agentid"));
                    this.agentname = getdb.getString(getdb.getColumnIndex("agentname"));
                    this.deposit_type = getdb.getString(getdb.getColumnIndex("deposit_type"));
                    this.accountno = getdb.getString(getdb.getColumnIndex("accountno"));
                    this.sender_name = getdb.getString(getdb.getColumnIndex("sender_name"));
                    this.referenceno = getdb.getString(getdb.getColumnIndex("referenceno"));
                    this.remittancename = getdb.getString(getdb.getColumnIndex("remittancename"));

                    this.note = getdb.getString(getdb.getColumnIndex("note"));

                    this.amount = getdb.getString(getdb.getColumnIndex("amount"));
                    // Columns trn_date and trn_time are read into datetrn and timetrn; the names
                    // differ between table and object.
                    this.datetrn = getdb.getString(getdb.getColumnIndex("trn_date"));
                    this.timetrn = getdb.getString(getdb.getColumnIndex("trn_time"));
                    this.attachment = getdb.getString(getdb.getColumnIndex("attachment"));
                    this.logourl = getdb.getString(getdb.getColumnIndex("logourl"));
                    this.photourl = getdb.getString(getdb.getColumnIndex("photourl"));
                    // Boolean.parseBoolean yields true only for the text true in any letter case:
                    // a stored "TRUE" gives true, while "1", "0" or null give false.
                    this.isbank = Boolean.parseBoolean(getdb.getString(getdb.getColumnIndex("isbank")));
                    this.iscashaccount = Boolean.parseBoolean(getdb.getString(getdb.getColumnIndex("iscashaccount")));
                    this.confirmed = Boolean.parseBoolean(getdb.getString(getdb.getColumnIndex("confirmed")));
                    this.cancelled = Boolean.parseBoolean(getdb.getString(getdb.getColumnIndex("cancelled")));
                    this.confirmed_date = getdb.getString(getdb.getColumnIndex("confirmed_date"));
                    this.confirmed_time = getdb.getString(getdb.getColumnIndex("confirmed_time"));
                    this.cancelled_date = getdb.getString(getdb.getColumnIndex("cancelled_date"));
                    this.cancelled_time = getdb.getString(getdb.getColumnIndex("cancelled_time"));
                    // The column is named cancelledreason, without the underscore used by the
                    // field.
                    this.cancelled_reason = getdb.getString(getdb.getColumnIndex("cancelledreason"));
                } while (getdb.moveToNext());
            }
            // Closing here releases the cursor; the object keeps only the copied values.
            getdb.close();
        }
    }

    /**
     * Same pattern as DepositTransaction for MainModule.globalTableWithdrawal, but it also copies
     * the refno column into a field, reads accountname, and has no deposit_type, sender_name,
     * referenceno or iscashaccount field.
     */
    public static class WithdrawalTransaction {

        public String refno;
        public String accountid;
        public String fullname;
        public String agentid;
        public String agentname;
        public String remittancename;
        public String accountno;
        public String accountname;
        public String note;
        public String amount;
        public String datetrn;
        public String timetrn;
        public String attachment;
        public String photourl;
        public boolean isbank;
        public boolean confirmed;
        public boolean cancelled;
        public String logourl;
        public String confirmed_date;
        public String confirmed_time;
        public String cancelled_date;
        public String cancelled_time;
        public String cancelled_reason;

        public WithdrawalTransaction(String refno) {
            Cursor getdb = db.rawQuery("Select * from " + MainModule.globalTableWithdrawal
                    + " where refno=?", new String[]{String.valueOf(refno)});
            // With no match refno stays null too, since it is only set from the row.
            if (getdb.moveToFirst()) {
                do {
                    this.refno = getdb.getString(getdb.getColumnIndex("refno"));
                    this.accountid = getdb.getString(getdb.getColumnIndex("accountid"));
                    this.fullname = getdb.getString(getdb.getColumnIndex("fullname"));
                    this.agentid = getdb.getString(getdb.getColumnIndex("agentid"));
                    this.agentname = getdb.getString(getdb.getColumnIndex("agentname"));
                    this.remittancename = getdb.getString(getdb.getColumnIndex("remittancename"));
                    this.accountno = getdb.getString(getdb.getColumnIndex("accountno"));
                    this.accountname = getdb.getString(getdb.getColumnIndex("accountname"));
                    this.note = getdb.getString(getdb.getColumnIndex("note"));
                    this.amount = getdb.getString(getdb.getColumnIndex("amount"));
                    this.datetrn = getdb.getString(getdb.getColumnIndex("trn_date"));
                    this.timetrn = getdb.getString(getdb.getColumnIndex("trn_time"));
                    this.attachment = getdb.getString(getdb.getColumnIndex("attachment"));
                    this.photourl = getdb.getString(getdb.getColumnIndex("photourl"));
                    // As in DepositTransaction, only the text true in any case maps to true.
                    this.isbank = Boolean.parseBoolean(getdb.getString(getdb.getColumnIndex("isbank")));
                    this.confirmed = Boolean.parseBoolean(getdb.getString(getdb.getColumnIndex("confirmed")));
                    this.cancelled = Boolean.parseBoolean(getdb.getString(getdb.getColumnIndex("cancelled")));
                    this.logourl = getdb.getString(getdb.getColumnIndex("logourl"));
                    this.confirmed_date = getdb.getString(getdb.getColumnIndex("confirmed_date"));
                    this.confirmed_time = getdb.getString(getdb.getColumnIndex("confirmed_time"));
                    this.cancelled_date = getdb.getString(getdb.getColumnIndex("cancelled_date"));
                    this.cancelled_time = getdb.getString(getdb.getColumnIndex("cancelled_time"));
                    this.cancelled_reason = getdb.getString(getdb.getColumnIndex("cancelledreason"));
                } while (getdb.moveToNext());
            }
            getdb.close();
        }
    }

    /**
     * Loads one account row from MainModule.globalTableBankAccount by its id column; with no match
     * all strings stay null and isbank stays false.
     */
    public static class BankAccount{

        public String accountnumber;
        public String accountname;
        public String remittanceid;
        public String remittancename;
        public boolean isbank;
        public BankAccount(String id) {
            Cursor getdb = db.rawQuery("Select * from " + MainModule.globalTableBankAccount
                    + " where id=?", new String[]{String.valueOf(id)});
            // If the id is not unique, the last matching row returned wins.
            if (getdb.moveToFirst()) {
                do {
                    this.isbank = Boolean.parseBoolean(getdb.getString(getdb.getColumnIndex("isbank")));
                    this.accountnumber = getdb.getString(getdb.getColumnIndex("accountnumber"));
                    this.accountname = getdb.getString(getdb.getColumnIndex("accountname"));
                    this.remittanceid = getdb.getString(getdb.getColumnIndex("remittanceid"));
                    this.remittancename = getdb.getString(getdb.getColumnIndex("remittancename"));

                } while (getdb.moveToNext());
            }
            getdb.close();
        }
    }

    /**
     * Loads the profile row marked as default from MainModule.globalTableProfile; it takes no
     * argument and, when no row is marked, leaves all three fields null.
     */
    public static class DefaultProfileInfo {
        public String accountid;
        public String sessionid;
        public String username;

        public DefaultProfileInfo() {
            Cursor getdb = db.rawQuery("Select * from " + MainModule.globalTableProfile
                    + " where _default='true'", null);
            if (getdb.moveToFirst()) {
                // If more than one profile is marked default, the last row returned supplies the
                // values.
                do {
                    this.accountid = getdb.getString(getdb.getColumnIndex("accountid"));
                    this.sessionid = getdb.getString(getdb.getColumnIndex("sessionid"));
                    this.username = getdb.getString(getdb.getColumnIndex("username"));
                } while (getdb.moveToNext());
            }
            getdb.close();
        }
    }

    /**
     * Loads one account from MainModule.globalTableAccount by accountid, copying every column as a
     * string, including numeric-looking ones such as creditbal, win_lose and commission.
     */
    public static class AccountInfo {

        public String status;
        public String accountid;
        public String fullname;
        public String displayname;
        public String codename;
        public String birthdate;
        public String address;
        public String mobilenumber;
        public String username;
        public String emailaddress;
        public String creditbal;
        public String win_lose;
        public String accounttype;
        public String commission;
        public String masteragentname;
        public String agentname;
        public String date_registered;
        public String date_login;
        public String time_login;
        public String photourl;

        public AccountInfo(String accountid) {
            Cursor getdb = db.rawQuery("Select * from " + MainModule.globalTableAccount
                    + " where accountid=?", new String[]{String.valueOf(accountid)});
            if (getdb.moveToFirst()) {
                // With several rows for one accountid the last row returned wins; with none, all
                // fields stay null, accountid included.
                do {
                    this.status =getdb.getString(getdb.getColumnIndex("status"));
                    this.accountid =getdb.getString(getdb.getColumnIndex("accountid"));
                    this.fullname =getdb.getString(getdb.getColumnIndex("fullname"));
                    this.displayname =getdb.getString(getdb.getColumnIndex("displayname"));
                    this.codename =getdb.getString(getdb.getColumnIndex("codename"));
                    this.birthdate =getdb.getString(getdb.getColumnIndex("birthdate"));
                    this.address =getdb.getString(getdb.getColumnIndex("address"));
                    this.mobilenumber =getdb.getString(getdb.getColumnIndex("mobilenumber"));
                    this.username =getdb.getString(getdb.getColumnIndex("username"));
                    this.emailaddress =getdb.getString(getdb.getColumnIndex("emailaddress"));
                    // Balances stay as text exactly as stored; callers parse them if they need
                    // numbers.
                    this.creditbal =getdb.getString(getdb.getColumnIndex("creditbal"));
                    this.win_lose =getdb.getString(getdb.getColumnIndex("win_lose"));
                    // The field accounttype is filled from the column spelled accountype.
                    this.accounttype =getdb.getString(getdb.getColumnIndex("accountype"));
                    this.commission =getdb.getString(getdb.getColumnIndex("commission"));
                    this.masteragentname =getdb.getString(getdb.getColumnIndex("masteragentname"));
                    this.agentname =getdb.getString(getdb.getColumnIndex("agentname"));
                    this.date_registered =getdb.getString(getdb.getColumnIndex("date_registered"));
                    this.date_login =getdb.getString(getdb.getColumnIndex("date_login"));
                    this.time_login =getdb.getString(getdb.getColumnIndex("time_login"));
                    this.photourl = getdb.getString(getdb.getColumnIndex("photourl"));
                } while (getdb.moveToNext());
            }
            getdb.close();
        }
    }

    /**
     * Loads the report-view row for an agent from MainModule.globalTableGameReportView: the
     * agent's id and name, the prev_agentid stored with it, and the data column as a raw string
     * that this class does not parse.
     */
    public static class WinlossCurrentView {

        public String agentid;
        public String fullname;
        public String prev_agentid;
        public String data;

        public WinlossCurrentView(String agentid) {
            Cursor getdb = db.rawQuery("Select * from " + MainModule.globalTableGameReportView +
                    " where agentid=?", new String[]{String.valueOf(agentid)});
            // The table created in SQLDatabase has no unique constraint on agentid, so duplicates
            // are possible and the last row returned wins.
            if (getdb.moveToFirst()) {
                do {
                    this.agentid = getdb.getString(getdb.getColumnIndex("agentid"));
                    this.fullname = getdb.getString(getdb.getColumnIndex("fullname"));
                    this.prev_agentid = getdb.getString(getdb.getColumnIndex("prev_agentid"));
                    this.data = getdb.getString(getdb.getColumnIndex("data"));
                } while (getdb.moveToNext());
            }
            getdb.close();
        }
    }
    /**
     * Runs the same query on the same table as WinlossCurrentView and fills the same four fields,
     * so for a given agentid both classes hold identical values.
     */
    public static class WinlossPreviousView {

        public String agentid;
        public String fullname;
        public String prev_agentid;
        public String data;

        public WinlossPreviousView(String agentid) {
            Cursor getdb = db.rawQuery("Select * from " + MainModule.globalTableGameReportView +
                    " where agentid=?", new String[]{String.valueOf(agentid)});
            if (getdb.moveToFirst()) {
                do {
                    this.agentid = getdb.getString(getdb.getColumnIndex("agentid"));
                    this.fullname = getdb.getString(getdb.getColumnIndex("fullname"));
                    this.prev_agentid = getdb.getString(getdb.getColumnIndex("prev_agentid"));
                    this.data = getdb.getString(getdb.getColumnIndex("data"));
                } while (getdb.moveToNext());
            }
            // Closes the cursor whether or not a row matched.
            getdb.close();
        }
    }
}
