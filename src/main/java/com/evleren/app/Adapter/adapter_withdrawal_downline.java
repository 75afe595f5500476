/*
 * Fills each row of a list of downline withdrawals from a cursor. It shows the member's shortened
 * name and a bank or remittance label with the channel name in bold orange. The account name,
 * reference number, date, time and formatted amount follow, along with a status badge and a
 * profile photo. A database helper and a MainModule are created on each bind, and the helper is
 * closed at the end. Flags are text columns parsed with Boolean.parseBoolean, so anything other
 * than "true", in any letter case, counts as false.
 */
package com.evleren.app.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class adapter_withdrawal_downline extends CursorAdapter {

    TextView tv_id, tv_trn_number, tv_fullname, tv_remittance, tv_accountname;
    TextView tv_amount, tv_date, tv_time, tv_status;
    ImageView iv_profile;
    LinearLayout lv;

    SQLDatabase.FeedReaderDbHelper  Database;
    SQLiteDatabase db;
    MainModule mod;


    public adapter_withdrawal_downline(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_withdrawal_downline, parent, false);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        Database    = new SQLDatabase.FeedReaderDbHelper(context);
        db          = Database.getReadableDatabase();
        // A new MainModule is built from the context on every bind.
        mod         = new MainModule(context);

        lv                      = view.findViewById(R.id.lv);
        lv.setBackground(null);
        tv_id                   = view.findViewById(R.id.tv_id);
        tv_fullname             = view.findViewById(R.id.tv_fullname);
        tv_trn_number           = view.findViewById(R.id.tv_trn_number);
        tv_remittance           = view.findViewById(R.id.tv_remittance);
        tv_accountname          = view.findViewById(R.id.tv_accountname);
        tv_amount               = view.findViewById(R.id.tv_amount);
        tv_date                 = view.findViewById(R.id.tv_date);
        tv_time                 = view.findViewById(R.id.tv_time);
        iv_profile              = view.findViewById(R.id.iv_profile);
        tv_status               = view.findViewById(R.id.tv_status);



        String fullname                             = CursorString(cursor, "fullname");
        // isbank only chooses the "Bank: " or "Remittance: " prefix below and affects nothing
        // else.
        boolean isbank                              = Boolean.parseBoolean(CursorString(cursor,"isbank"));



        tv_id.setText(CursorString(cursor, "refno"));
        // Names over 15 characters are shortened with text_formatting.FirstName. fullname must not
        // be null.
        tv_fullname.setText(fullname.length() > 15 ? text_formatting.FirstName(fullname) : fullname);
        String bOr =  isbank ? "Bank: " : "Remittance: ";
        // Html.fromHtml renders the font and b tags as styled spans. For example, a bank row named
        // Y shows "Bank: " followed by Y in bold orange.
        String Remittance = bOr + "<font color='#ff9600'><b>" + CursorString(cursor, "remittancename") + "</b></font> ";
        tv_remittance.setText(Html.fromHtml(Remittance));
        tv_accountname.setText("Name: " + CursorString(cursor, "accountname"));
        // refno fills both the plain id view and this labelled view.
        tv_trn_number.setText("Ref No: " + CursorString(cursor, "refno"));
        tv_date.setText("Date: " + CursorString(cursor, "trn_date"));
        tv_time.setText("Time: " + CursorString(cursor, "trn_time"));
        tv_amount.setText(text_formatting.FormatNumber(CursorString(cursor, "amount")));

        boolean confirmed                       = Boolean.parseBoolean(CursorString(cursor,"confirmed"));
        boolean cancelled                       = Boolean.parseBoolean(CursorString(cursor,"cancelled"));

        // Cancelled is checked before confirmed, so a row carrying both flags shows CANCELLED.
        // PENDING appears only when neither flag is "true".
        if(cancelled){
            tv_status.setText("CANCELLED");
            tv_status.setBackgroundResource(R.drawable.stat_default);
            tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }else{
            if(confirmed){
                tv_status.setText("COMPLETED");
                tv_status.setBackgroundResource(R.drawable.stat_green);
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }else {
                tv_status.setText("PENDING");
                tv_status.setBackgroundResource(R.drawable.stat_red);
                tv_status.setTextColor(Color.WHITE);
            }
        }


        String photo                = CursorString(cursor,"photourl");
        // photourl must not be null. Values of five characters or fewer use the blank-profile
        // drawable instead of a network request.
        if(photo.length()>5) {
            // NO_CACHE and NO_STORE keep Picasso from reading or writing its disk cache for this
            // image.
            Picasso.get().load(photo)
                    .placeholder(R.drawable.spinner_dark)
                    .error(R.drawable.icon_blank_profile)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(iv_profile);
        }else{
            iv_profile.setImageResource(R.drawable.icon_blank_profile);
        }
        Database.close();
    }

    /**
     * Throws IllegalArgumentException if the named column is absent from the cursor.
     */
    public String CursorString(Cursor cursor, String column){
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }


    /**
     * CursorAdapter closes the old cursor when switching to the new one.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }
}
