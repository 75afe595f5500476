/*
 * Fills each row of a deposit list from a database cursor: newView inflates the row layout, and
 * bindView reads the current row's named columns through CursorString and writes them into that
 * row's widgets. Flags stored as text are parsed with Boolean.parseBoolean, so only a
 * case-insensitive "true" counts as true, and any other text or a SQL NULL counts as false. The
 * status badge gives cancelled priority over confirmed. The widget fields are reassigned on every
 * bind, so they only ever point at the views of the row bound last.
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
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;
import com.squareup.picasso.Picasso;

public class adapter_deposit_upline extends CursorAdapter {

    TextView tv_id, tv_trn_number, tv_deposit_type, tv_account_no;
    TextView tv_sender_account_name;
    TextView tv_remittance, tv_amount;
    TextView tv_date, tv_time, tv_status;
    ImageView iv_logo;
    LinearLayout lv;

    SQLDatabase.FeedReaderDbHelper  Database;
    SQLiteDatabase db;


    public adapter_deposit_upline(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_deposit_upline, parent, false);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        // A database helper is opened at the start of each bind and closed at its end, so no
        // connection outlives a single bindView call.
        Database    = new SQLDatabase.FeedReaderDbHelper(context);
        db          = Database.getReadableDatabase();

        lv                      = view.findViewById(R.id.lv);
        lv.setBackground(null);
        tv_id                   = view.findViewById(R.id.tv_id);
        tv_trn_number           = view.findViewById(R.id.tv_trn_number);
        tv_deposit_type         = view.findViewById(R.id.tv_deposit_type);
        tv_account_no           = view.findViewById(R.id.tv_account_no);
        tv_sender_account_name  = view.findViewById(R.id.tv_sender_account_name);
        tv_remittance           = view.findViewById(R.id.tv_remittance);
        tv_amount               = view.findViewById(R.id.tv_amount);
        tv_date                 = view.findViewById(R.id.tv_date);
        tv_time                 = view.findViewById(R.id.tv_time);
        iv_logo                 = view.findViewById(R.id.iv_logo);
        tv_status               = view.findViewById(R.id.tv_status);



        // deposit_type must not be null, because equals is called on it below for the CDM checks.
        String deposit_type                         = CursorString(cursor,"deposit_type");
        String referenceno                          = CursorString(cursor,"referenceno");
        String accountno                            = CursorString(cursor,"accountno");
        boolean isbank                              = Boolean.parseBoolean(CursorString(cursor,"isbank"));




        tv_id.setText(CursorString(cursor, "refno"));
        tv_trn_number.setText("TRN #" + CursorString(cursor, "refno"));
        // The type label comes from two flags. When isbank is true, "CDM" gives "CDM (CASH DEPOSIT
        // MACHINE)" and any other type gives "INTERNET BANKING & ATM". When isbank is false, the
        // label is "ONLINE TRANSFER" and deposit_type is not checked at all.
        tv_deposit_type.setText(isbank ? deposit_type.equals("CDM") ? "CDM (CASH DEPOSIT MACHINE)" : "INTERNET BANKING & ATM" : "ONLINE TRANSFER");
        tv_account_no.setText("Account No:" + text_formatting.MaskStringAsterisk(accountno));

        // Visibility is set in both branches because a recycled row may still hold the GONE state
        // from an earlier CDM row.
        if (deposit_type.equals("CDM")) {
            tv_sender_account_name.setVisibility(View.GONE);
        } else {
            tv_sender_account_name.setVisibility(View.VISIBLE);
            tv_sender_account_name.setText("Sender: " + CursorString(cursor, "sender_name"));
        }

        String bOr =  isbank ? "Bank: " : "Remittance: ";
        // The prefix depends on isbank. For example, a non-bank row named X renders as
        // "Remittance: " followed by X in bold orange, because Html.fromHtml turns the font and b
        // tags into styled spans.
        String Remittance = bOr + "<font color='#ff9600'><b>" + CursorString(cursor, "remittancename") + "</b></font> ";
        tv_remittance.setText(Html.fromHtml(Remittance));
        tv_amount.setText(text_formatting.FormatNumber(CursorString(cursor, "amount")));
        tv_date.setText("Date: " + CursorString(cursor, "trn_date"));
        tv_time.setText("Time: " + CursorString(cursor, "trn_time"));

        boolean confirmed                       = Boolean.parseBoolean(CursorString(cursor,"confirmed"));
        boolean cancelled                       = Boolean.parseBoolean(CursorString(cursor,"cancelled"));

        // Cancelled is checked first, so a row whose confirmed and cancelled columns are both
        // "true" shows CANCELLED. Only a row that is neither cancelled nor confirmed shows
        // PENDING.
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

        String logourl               = CursorString(cursor,"logourl");
        // A SQL NULL and values of five characters or fewer, such as "null" or "", are treated as
        // no logo and show the fallback image without a network request.
        if(logourl != null && logourl.length()>5) {
            // While the request runs, the spinner drawable is shown. If the load fails, the
            // no-image drawable is shown instead.
            Picasso.get().load(logourl)
                    .placeholder(R.drawable.spinner_dark)
                    .error(R.drawable.img_no_image)
                    .into(iv_logo);
        }else{
            iv_logo.setImageResource(R.drawable.img_no_image);
        }
        Database.close();
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no column of that
     * name, so every column read in bindView must be present in the query's result.
     */
    public String CursorString(Cursor cursor, String column){
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }


    /**
     * Delegates to CursorAdapter, which swaps in the new cursor, closes the old one, and refreshes
     * the list.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }
}
