/*
 * Fills each row of a customer list from a cursor, inflating listview_customer. It shows id, name,
 * WhatsApp number, credit balance, a commission or cash tag, last-login text and a photo. Its
 * binding matches adapter_account: a local image table keyed by account and photoupdated decides
 * whether Picasso loads the photo from cache or fetches it fresh.
 */
package com.evleren.app.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class adapter_customer  extends CursorAdapter {

    TextView tv_code;
    TextView tv_mobile;
    TextView tv_accountnumber,tv_fullname,tv_mobilenumber,tv_creditbal,tv_commission,tv_last_login,tv_blocked;
    ImageView profilethumb;

    LinearLayout lv;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;

    MainModule mod;
    /**
     * With flags 0 there is no content observer and no requery, so the list changes only when the
     * caller passes a new cursor.
     */
    public adapter_customer(Context context, Cursor cursor){
        super(context,cursor,0);

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(R.layout.listview_customer, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // A helper and readable database are opened on every row bind and closed at its end.
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        mod = new MainModule(context);

        // Views are found on every bind with no holder. Each conditional setting below covers both
        // outcomes, so a reused row carries nothing over from its previous customer.
        tv_code=view.findViewById(R.id.code);
        tv_mobile=view.findViewById(R.id.mobile);

        profilethumb= view.findViewById(R.id.profilethumb);
        tv_accountnumber = view.findViewById(R.id.txtAccountNumber);
        tv_fullname = view.findViewById(R.id.txtFullname);
        tv_mobilenumber = view.findViewById(R.id.txtMobileNumber);
        tv_creditbal = view.findViewById(R.id.txtCreditBal);
        tv_commission = view.findViewById(R.id.txtCommission);
        tv_last_login = view.findViewById(R.id.tv_last_login);
        tv_blocked = view.findViewById(R.id.tv_blocked);

        lv = view.findViewById(R.id.lv);
        lv.setBackground(null);


        //declare value here
        String _accountid   = CursorString(cursor,"accountid");
        String _fullname    = CursorString(cursor,"fullname");
        String _creditbal   = CursorString(cursor,"creditbal");
        String _commission  = CursorString(cursor,"commissionrate");
        String _mobilenumber = CursorString(cursor,"mobilenumber");
        String _lastlogindate = CursorString(cursor,"lastlogindate");
        String _curdate = CursorString(cursor,"current_timestamp");

        String _photoupdated = CursorString(cursor,"photoupdated");
        // parseBoolean gives true only for "true" in any case; "1", empty text or null all mean
        // not blocked and not a cash account.
        Boolean _blocked =  Boolean.parseBoolean(CursorString(cursor,"blocked"));
        Boolean _iscashaccount   = Boolean.parseBoolean(CursorString(cursor,"iscashaccount"));

        tv_code.setText(_accountid);
        tv_mobile.setText(_mobilenumber);

        tv_accountnumber.setText("Account No: "+_accountid);
        String fullname = "";

        // Names up to 15 characters are kept whole; a 16-character name or longer is passed to
        // text_formatting.FirstName.
        if (_fullname.length()>15) {
            fullname = text_formatting.FirstName(_fullname);
        }
        else {
            fullname = _fullname;
        }

        tv_fullname.setText(fullname);
        tv_blocked.setVisibility(_blocked ? View.VISIBLE :View.GONE);

        // An empty number hides the line and clears its text.
        if (_mobilenumber.length()>0) {
            tv_mobilenumber.setVisibility(View.VISIBLE);
            tv_mobilenumber.setText("Whatsapp: "+_mobilenumber);
        }
        else {
            tv_mobilenumber.setVisibility(View.GONE);
            tv_mobilenumber.setText("");
        }

        tv_creditbal.setText(text_formatting.FormatCurrency(_creditbal));

        // The rate is parsed only when the operator enables agent commission, and a non-numeric
        // value then throws NumberFormatException. For example, "3" with the flag on shows "(" +
        // FormatNumber("3") + "%)". A rate of "0" shows "(Cash)", but only for a cash account.
        if (Information.globaloperatorEnableAgentCommission && Float.parseFloat(_commission)>0) {
            tv_commission.setVisibility(View.VISIBLE);
            tv_commission.setText("("+text_formatting.FormatNumber(_commission)+"%)");
        } else {
            tv_commission.setVisibility(_iscashaccount ? View.VISIBLE : View.GONE);
            tv_commission.setText("(Cash)");
        }


        // A login date of five characters or fewer, empty included, gives the never-logged-in text
        // in colorText; a longer one gives relative text in colorGold.
        tv_last_login.setText(
                _lastlogindate.length()>5 ? "Last login " +  text_formatting.CovertTimeToTextAgo(_lastlogindate,_curdate)  : "User never login this account.. " );
        tv_last_login.setTextColor(
                _lastlogindate.length()>5   ? ContextCompat.getColor(context, R.color.colorGold):
                        ContextCompat.getColor(context, R.color.colorText)

        );

        String imagepath = CursorString(cursor,"photourl");

        if (imagepath.length() >5) {


            // A nonzero count means the cached record is older than the cursor's photoupdated, so
            // the photo on the server changed.
            int rec = (int) DatabaseUtils.queryNumEntries(db, MainModule.globalTableImage, "accountid=? and photoupdated < ? and mode='subscriber'", new String[]{_accountid, _photoupdated});

            // photo changed or never cached: refresh the record and bypass Picasso's cache
            if (rec>0 || DatabaseUtils.queryNumEntries(db, MainModule.globalTableImage, "accountid=? and mode='subscriber'", new String[]{_accountid}) == 0) {

                // Example: stored 7 and cursor 9 give a count of 1, so 7 is deleted and 9
                // inserted. Later binds find nothing below 9 and take the cached branch.
                db.execSQL("delete from "+MainModule.globalTableImage+" where accountid=? and photoupdated < ?", new Object[]{_accountid, _photoupdated});
                db.execSQL("INSERT INTO "+MainModule.globalTableImage+" (mode,accountid,photoupdated) VALUES('subscriber',?,?)", new Object[]{_accountid, _photoupdated});
                // The memory-cache entry is removed, and the following load skips reading and
                // writing the HTTP cache, so the changed photo is downloaded.
                Picasso.get().invalidate(CursorString(cursor,"photourl"));

                Picasso.get()
                        .load(CursorString(cursor,"photourl"))
                        .placeholder(R.drawable.spinner_dark)
                        .error(R.drawable.icon_blank_profile)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(profilethumb);
            }
            else {

                Picasso.get()
                        .load(CursorString(cursor,"photourl"))
                        .placeholder(R.drawable.spinner_dark)
                        .error(R.drawable.icon_blank_profile)
                        .into(profilethumb);

            }
        }
        else {
            profilethumb.setImageResource(R.drawable.icon_blank_profile);
        }
        Database.close();
    }

    public String CursorString(Cursor cursor,String columnname) {
        // Throws IllegalArgumentException when the cursor lacks the column, so bindView needs
        // every column it reads in the query.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnname));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

    }
}
