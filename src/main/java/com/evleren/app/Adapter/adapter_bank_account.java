/*
 * Binds each saved bank account from a cursor into listview_bank_account: id, account number,
 * account name, bank name, a preferred badge and a logo loaded by Picasso. All lookups and values
 * are read again on every bind, so each recycled row reflects only its current cursor position.
 */
package com.evleren.app.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;
import com.squareup.picasso.Picasso;

public class adapter_bank_account  extends CursorAdapter {

    LinearLayout lv;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;

    TextView tv_id;
    ImageView iv_logo;
    TextView tv_accountno,tv_accountname,tv_bank,tv_preferred;


    /**
     * Flags 0 mean the adapter does not watch the cursor for changes; the caller must call
     * changeCursor to show new data.
     */
    public adapter_bank_account(Context context, Cursor cursor){
        super(context,cursor,0);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(R.layout.listview_bank_account, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        lv = view.findViewById(R.id.lv);
        lv.setBackground(null);

        tv_id = view.findViewById(R.id.tv_id);
        iv_logo = view.findViewById(R.id.iv_logo);

        tv_accountno = view.findViewById(R.id.tv_accountno);
        tv_accountname = view.findViewById(R.id.tv_accountname);
        tv_bank = view.findViewById(R.id.tv_bank);
        tv_preferred = view.findViewById(R.id.tv_preferred);

        //declare value here
        String AccountID   = CursorString(cursor,"id");
        String LogoPath   = CursorString(cursor,"logourl");
        String AccountNo   = CursorString(cursor,"accountnumber");
        String AccountName    = CursorString(cursor,"accountname");
        String RemittanceName    = CursorString(cursor,"remittancename");
        // Only the text "true", in any letter case, makes the badge visible; any other value or
        // null hides it.
        boolean Preferred = Boolean.parseBoolean(CursorString(cursor,"preferred"));

        tv_id.setText(AccountID);
        tv_accountno.setText("Account #: " + AccountNo);
        tv_accountname.setText(AccountName);
        // Labels are prefixed in code, so a row reads "Account #: " plus the number and "Bank: "
        // plus the remittance name.
        tv_bank.setText("Bank: " + RemittanceName);

        // Visibility is set in both cases, so a recycled row never keeps a badge from another
        // account.
        tv_preferred.setVisibility(Preferred ? View.VISIBLE : View.GONE);

        // A null logo path or one of 5 characters or fewer shows the no-image drawable instead of
        // loading over the network.
        if (LogoPath != null && LogoPath.length()>5) {

            Picasso.get()
                    .load(LogoPath)
                    .placeholder(R.drawable.spinner_dark)
                    .error(R.drawable.img_no_image)
                    .into(iv_logo);

        }
        else {
            iv_logo.setImageResource(R.drawable.img_no_image);
        }
        Database.close();



    }

    public String CursorString(Cursor cursor,String columnname) {
        // Returns the column as text. A missing column throws IllegalArgumentException; a SQL NULL
        // comes back as null, which the logo check allows for.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnname));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

    }
}
