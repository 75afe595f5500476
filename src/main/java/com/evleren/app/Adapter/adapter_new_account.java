/*
 * Fills each row of a list of new accounts from a cursor. The raw columns regno, mobilenumber,
 * photourl, username and location are copied as-is into their own text views. Separate display
 * views show a shortened full name, a labelled mobile number and the date and time joined by a
 * space. The status badge is chosen from the approved and deleted text flags, with deleted taking
 * priority. The profile photo is loaded with Picasso.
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

public class adapter_new_account extends CursorAdapter {

    TextView refno, mobilenumber, photourl, username, address;
    TextView tv_fullname, tv_mobilenumber, tv_date_time, tv_status;
    ImageView iv_profile;
    LinearLayout lv;

    SQLDatabase.FeedReaderDbHelper  Database;
    SQLiteDatabase db;


    public adapter_new_account(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_new_account, parent, false);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        Database    = new SQLDatabase.FeedReaderDbHelper(context);
        db          = Database.getReadableDatabase();

        lv                      = view.findViewById(R.id.lv);
        lv.setBackground(null);
        refno                   = view.findViewById(R.id.refno);
        mobilenumber            = view.findViewById(R.id.mobilenumber);
        photourl                = view.findViewById(R.id.photourl);
        username                = view.findViewById(R.id.username);
        address                 = view.findViewById(R.id.address);
        tv_fullname             = view.findViewById(R.id.tv_fullname);
        tv_mobilenumber         = view.findViewById(R.id.tv_mobilenumber);
        tv_date_time            = view.findViewById(R.id.tv_date_time);
        iv_profile              = view.findViewById(R.id.iv_profile);
        tv_status               = view.findViewById(R.id.tv_status);



        // The regno column feeds the view named refno, and the location column feeds the view
        // named address.
        refno.setText(CursorString(cursor, "regno"));
        mobilenumber.setText(CursorString(cursor, "mobilenumber"));
        photourl.setText(CursorString(cursor, "photourl"));
        username.setText(CursorString(cursor, "username"));
        address.setText(CursorString(cursor, "location"));
        String fullname = CursorString(cursor, "fullname");
        // A name longer than 15 characters is replaced by text_formatting.FirstName's result. A
        // name of exactly 15 characters is shown whole, while one of 16 is shortened. fullname
        // must not be null.
        tv_fullname.setText(fullname.length() > 15 ? text_formatting.FirstName(fullname) : fullname);
        tv_mobilenumber.setText("Mobile #: " + CursorString(cursor, "mobilenumber"));
        tv_date_time.setText(CursorString(cursor, "trn_date") + " " + CursorString(cursor, "trn_time"));





        boolean approved                       = Boolean.parseBoolean(CursorString(cursor,"approved"));
        boolean deleted                        = Boolean.parseBoolean(CursorString(cursor,"deleted"));

        // Deleted wins over approved. If both flags are "true" the row shows DELETED, and only
        // when neither is "true" does it show FOR APPROVAL.
        if(deleted){
            tv_status.setText("DELETED");
            tv_status.setBackgroundResource(R.drawable.stat_default);
            tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }else{
            if(approved){
                tv_status.setText("APPROVED");
                tv_status.setBackgroundResource(R.drawable.stat_green);
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }else {
                tv_status.setText("FOR APPROVAL");
                tv_status.setBackgroundResource(R.drawable.stat_red);
                tv_status.setTextColor(Color.WHITE);
            }
        }

        String photo                = CursorString(cursor,"photourl");
        // photourl must not be null, since length is called on it with no null check. Values of
        // five characters or fewer show the blank-profile drawable without a network request.
        if(photo.length()>5) {
            // NO_CACHE and NO_STORE make Picasso skip its disk cache both when reading and when
            // writing, so a photo replaced at the same URL is fetched again.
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
     * Throws IllegalArgumentException if the named column is missing from the cursor.
     */
    public String CursorString(Cursor cursor, String column){
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }


    /**
     * CursorAdapter's changeCursor closes the previous cursor after switching to the new one.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }
}
