/*
 * Turns each row of a withdrawal cursor into one list item. The item shows the reference, the bank
 * or remittance name, the account name, the amount, the date and time, a status badge, and a logo.
 * newView inflates the row layout, and bindView then fills it, reading every column by name
 * through CursorString. The view fields are shared by all rows and are reassigned on every bind,
 * so they only refer to the row currently being bound.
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

public class adapter_withdrawal_upline extends CursorAdapter {

    /**
     * These fields point at whichever item view was bound last, because bindView overwrites them
     * each call.
     */
    LinearLayout lv;
    TextView tv_id,tv_fullname,tv_trn_number,tv_accountname,tv_amount,tv_date,tv_time,tv_remittance,tv_status;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;
    ImageView iv_logo;

    /**
     * Flags 0 means the adapter neither requeries automatically nor registers a content observer,
     * so new data only appears through changeCursor or swapCursor.
     */
    public adapter_withdrawal_upline(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false applies the layout root's params while leaving it
        // to the list to attach the view.
        return LayoutInflater.from(context).inflate(R.layout.listview_withdrawal_upline, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        // A helper and readable database are opened on every bind; neither is used in this method,
        // and the helper is closed at its end.
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        lv = view.findViewById(R.id.lv);
        // The background is cleared on every bind, so a recycled item view starts with none.
        lv.setBackground(null);

        tv_id = view.findViewById(R.id.tv_id);
        tv_fullname = view.findViewById(R.id.tv_fullname);
        tv_trn_number = view.findViewById(R.id.tv_trn_number);
        tv_remittance = view.findViewById(R.id.tv_remittance);
        tv_accountname = view.findViewById(R.id.tv_accountname);
        tv_amount = view.findViewById(R.id.tv_amount);
        tv_date = view.findViewById(R.id.tv_date);
        tv_time = view.findViewById(R.id.tv_time);
        iv_logo = view.findViewById(R.id.iv_logo);
        tv_status = view.findViewById(R.id.tv_status);

        // parseBoolean is true only for "true" in any case, so "1", "yes" or a null column all
        // count as a remittance row.
        final boolean isbank = Boolean.parseBoolean(CursorString(cursor,"isbank"));

        tv_id.setText(CursorString(cursor,"refno"));
        // For isbank "true" and remittancename "X", this gives "Bank: " followed by X in bold
        // orange once Html.fromHtml renders the font and b tags.
        String remittance = ((isbank) ? "Bank: " : "Remittance: ") + "<font color='#ff9600'><b>" + CursorString(cursor,"remittancename") + "</b></font> ";
        tv_remittance.setText(Html.fromHtml(remittance));
        tv_accountname.setText("Name: " + CursorString(cursor,"accountname"));
        tv_amount.setText(text_formatting.FormatNumber(CursorString(cursor,"amount")));
        tv_trn_number.setText("Ref No: " + CursorString(cursor,"refno"));

        tv_date.setText("Date: " + CursorString(cursor,"trn_date"));
        tv_time.setText("Time: " + CursorString(cursor,"trn_time"));

        boolean confirmed = Boolean.parseBoolean(CursorString(cursor,"confirmed"));
        // Cancelled is tested before confirmed, so a row flagged both ways shows CANCELLED; a row
        // with neither flag shows PENDING.
        if (Boolean.parseBoolean(CursorString(cursor,"cancelled"))) {
            tv_status.setText("CANCELLED");
            tv_status.setBackgroundResource(R.drawable.stat_default);
            tv_status.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
        } else if (confirmed) {
            tv_status.setText("COMPLETED");
            tv_status.setBackgroundResource(R.drawable.stat_green);
            tv_status.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
        } else {
            tv_status.setText("PENDING");
            tv_status.setBackgroundResource(R.drawable.stat_red);
            tv_status.setTextColor(Color.WHITE);
        }

        String logo = CursorString(cursor,"logourl");

        // UPDATE IMAGE LOGO
        if (logo != null && logo.length() > 5) {
            // Picasso shows the spinner while loading and the no-image drawable on failure, and it
            // cancels any earlier request on the same ImageView, so a recycled row does not get a
            // stale logo.
            Picasso.get().load(logo)
                    .placeholder(R.drawable.spinner_dark)
                    .error(R.drawable.img_no_image)
                    .into(iv_logo);
        } else {
            iv_logo.setImageResource(R.drawable.img_no_image);
        }
        Database.close();

    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, while a SQL
     * NULL value comes back as null and shows up as text such as "Name: null".
     */
    public String CursorString(Cursor cursor,String column_name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column_name));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // CursorAdapter.changeCursor closes the previous cursor after switching to the new one.
        super.changeCursor(cursor);
    }

}
