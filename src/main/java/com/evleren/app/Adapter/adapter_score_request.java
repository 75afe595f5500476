/*
 * Fills each row of a list of score requests from a cursor. The name is shortened when too long,
 * and userid appears both on its own and as "Account #:". The amount is formatted by
 * text_formatting, and date and time are shown with labels. The status badge is picked from the
 * confirmed and cancelled text flags, with cancelled taking priority. A profile photo is fetched
 * with Picasso without using its disk cache.
 */
package com.evleren.app.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class adapter_score_request extends CursorAdapter {

    TextView tv_id, tv_accountid, tv_accountno, tv_fullname, tv_amount, tv_status;
    TextView tv_date, tv_time;
    ImageView iv_profile;
    LinearLayout lv;

    SQLDatabase.FeedReaderDbHelper  Database;
    SQLiteDatabase db;


    public adapter_score_request(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_score_request, parent, false);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        // The helper is opened for each bind and closed at its end, so the connection never spans
        // rows.
        Database    = new SQLDatabase.FeedReaderDbHelper(context);
        db          = Database.getReadableDatabase();

        lv                      = view.findViewById(R.id.lv);
        lv.setBackground(null);
        tv_id                   = view.findViewById(R.id.tv_id);
        tv_accountid            = view.findViewById(R.id.tv_accountid);
        tv_fullname             = view.findViewById(R.id.tv_fullname);
        tv_accountno            = view.findViewById(R.id.tv_accountno);
        tv_amount               = view.findViewById(R.id.tv_amount);
        tv_date                 = view.findViewById(R.id.tv_date);
        tv_time                 = view.findViewById(R.id.tv_time);
        iv_profile              = view.findViewById(R.id.iv_profile);
        tv_status               = view.findViewById(R.id.tv_status);



        String fullname                             = CursorString(cursor, "fullname");
        tv_id.setText(CursorString(cursor, "refno"));
        tv_accountid.setText(CursorString(cursor, "userid"));
        // Names longer than 15 characters go through text_formatting.FirstName, and shorter ones
        // are shown unchanged. fullname must not be null.
        tv_fullname.setText(fullname.length() > 15 ? text_formatting.FirstName(fullname) : fullname);
        // The same userid column fills both tv_accountid and this labelled account number.
        tv_accountno.setText("Account #: " + CursorString(cursor, "userid"));
        tv_amount.setText(text_formatting.FormatNumber(CursorString(cursor, "amount")));
        tv_date.setText("Date: " + CursorString(cursor, "trn_date"));
        tv_time.setText("Time: " + CursorString(cursor, "trn_time"));

        boolean confirmed                       = Boolean.parseBoolean(CursorString(cursor,"confirmed"));
        boolean cancelled                       = Boolean.parseBoolean(CursorString(cursor,"cancelled"));

        // A row flagged both cancelled and confirmed shows CANCELLED. Confirmed alone shows
        // COMPLETED, and neither flag shows PENDING.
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
        // photourl must not be null. Values of five characters or fewer fall back to the
        // blank-profile drawable with no network request.
        if(photo.length()>5) {
            // The cache policies make Picasso neither read nor write its disk cache, so a changed
            // photo at the same URL is downloaded again.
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
     * Throws IllegalArgumentException if the query result does not include the named column.
     */
    public String CursorString(Cursor cursor, String column){
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }


    /**
     * The inherited behaviour switches to the new cursor and closes the old one.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }
}
