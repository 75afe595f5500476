/*
 * Binds each downline deposit from a cursor into listview_deposit_downline. A row shows the
 * depositor's name and photo, reference number, sender, bank or remittance channel, amount, date,
 * time and a status badge. The values come straight from the row, and the status, channel text and
 * visibilities are chosen from flag columns. The photo is always fetched from the network, with no
 * local image table.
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

public class adapter_deposit_downline  extends CursorAdapter {


    LinearLayout lv;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;

    MainModule mod;

    TextView tv_id;
    TextView tv_fullname,tv_trn_number,tv_deposit_type,tv_account_no,tv_sender_account_name,tv_remittance,tv_amount,tv_date,tv_time;
    ImageView iv_profile;
    TextView tv_status;


    /**
     * Flags 0 leave the adapter without a content observer; updates require changeCursor.
     */
    public adapter_deposit_downline(Context context, Cursor cursor){
        super(context,cursor,0);

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(R.layout.listview_deposit_downline, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        mod = new MainModule(context);

        lv = view.findViewById(R.id.lv);
        lv.setBackground(null);

        tv_id = view.findViewById(R.id.tv_id);
        tv_fullname = view.findViewById(R.id.tv_fullname);
        tv_trn_number=view.findViewById(R.id.tv_trn_number);
        tv_deposit_type=view.findViewById(R.id.tv_deposit_type);
        tv_account_no=view.findViewById(R.id.tv_account_no);

        tv_sender_account_name=view.findViewById(R.id.tv_sender_account_name);
        tv_remittance=view.findViewById(R.id.tv_remittance);
        tv_amount=view.findViewById(R.id.tv_amount);
        tv_date=view.findViewById(R.id.tv_date);
        tv_time=view.findViewById(R.id.tv_time);

        iv_profile= view.findViewById(R.id.iv_profile);

        tv_status=view.findViewById(R.id.tv_status);



        //declare value here
        String _fullname = CursorString(cursor,"fullname");
        String _deposit_type = CursorString(cursor,"deposit_type");
        String _accountno = CursorString(cursor,"accountno");
        // Each flag is true only when its column holds "true", ignoring case; any other text or
        // null is false.
        boolean _isoperatoraccount = Boolean.parseBoolean(CursorString(cursor,"operatoraccount"));
        boolean _isbank = Boolean.parseBoolean(CursorString(cursor,"isbank"));

        tv_id.setText(CursorString(cursor,"refno"));

        String FirstName="";

        // A name of 15 characters or fewer is shown whole; a longer one goes through
        // text_formatting.FirstName.
        if (_fullname.length() > 15) {
            FirstName =text_formatting.FirstName(_fullname);
        }
        else {
            FirstName =_fullname;
        }

        tv_fullname.setText(FirstName);


        tv_trn_number.setText("TRN #: "+CursorString(cursor,"refno"));

        // equals is case-sensitive, so only the exact text "CDM" hides the sender line; for
        // example, "cdm" still shows "Sender: ".
        if (_deposit_type.equals("CDM")) {
            tv_sender_account_name.setVisibility(View.GONE);
        }
        else {
            tv_sender_account_name.setVisibility(View.VISIBLE);
            tv_sender_account_name.setText("Sender: "+CursorString(cursor,"sender_name"));
        }

        String text_remittance = "";
        String text_accountno = "";

        // Both labels are built, and the isbank flag picks one. Html.fromHtml turns the font tag
        // into orange bold text for the channel name. Bank rows add "(CDM) " or "(ONLINE) " from
        // the deposit type.
        String textbank = "Bank: <font color='#ff9600'><b>" + (_deposit_type.equals("CDM") ? "(CDM) " : "(ONLINE) ") + CursorString(cursor,"remittancename")+"</b></font> ";
        String textremittance = "Remittance: <font color='#ff9600'><b>" + CursorString(cursor,"remittancename") + "</b></font> ";

        text_remittance = _isbank ? textbank : textremittance;
        // The same flag switches the number label between "Account No: " and "Mobile No: ".
        text_accountno = _isbank ? "Account No: " : "Mobile No: ";

        tv_account_no.setText(text_accountno + _accountno);
        // The number line is visible only for operator accounts, whatever its label.
        tv_account_no.setVisibility(_isoperatoraccount ? View.VISIBLE : View.GONE);
        tv_remittance.setText(Html.fromHtml(text_remittance));

        tv_date.setText("Date: "+CursorString(cursor,"trn_date"));
        tv_time.setText("Time: "+CursorString(cursor,"trn_time"));

        tv_amount.setText(text_formatting.FormatNumber(CursorString(cursor,"amount")));

        boolean _iscompleted = Boolean.parseBoolean(CursorString(cursor,"confirmed"));
        boolean _iscancelled = Boolean.parseBoolean(CursorString(cursor,"cancelled"));

        // Cancelled is tested first, so a row with both cancelled and confirmed true shows
        // CANCELLED. Only when neither flag is true does it show PENDING.
        if (_iscancelled) {
            tv_status.setText("CANCELLED");
            tv_status.setBackgroundResource(R.drawable.stat_default);
            tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }
        else {
            if (_iscompleted) {
                tv_status.setText("COMPLETED");
                tv_status.setBackgroundResource(R.drawable.stat_green);
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
            else {
                tv_status.setText("PENDING");
                tv_status.setBackgroundResource(R.drawable.stat_red);
                tv_status.setTextColor(Color.WHITE);
            }
        }

        String imagepath = CursorString(cursor,"photourl");

        if (imagepath.length() >5) {



            // The photo is always loaded with the HTTP cache skipped for reading and writing, so
            // each bind downloads it again.
            Picasso.get()
                    .load(CursorString(cursor,"photourl"))
                    .placeholder(R.drawable.spinner_dark)
                    .error(R.drawable.icon_blank_profile)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(iv_profile);

        }
        else {
            // Photo paths of five characters or fewer show the blank profile drawable.
            iv_profile.setImageResource(R.drawable.icon_blank_profile);
        }
        Database.close();

    }

    public String CursorString(Cursor cursor,String columnname) {
        // Throws IllegalArgumentException when the query did not select the column; every column
        // named in bindView must be present.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnname));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

    }
}
