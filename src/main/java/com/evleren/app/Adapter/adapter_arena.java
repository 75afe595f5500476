/*
 * Shows each arena from a cursor as a banner image in listview_arena. A tap on the banner records
 * that row's arena id in Information.globalArenaID, then asks SQLRecords to load the row's event.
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

import com.evleren.app.Module.Information;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;
import com.squareup.picasso.Picasso;

public class adapter_arena  extends CursorAdapter {

    LinearLayout lv;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;

    ImageView iv_banner;


    public adapter_arena(Context context, Cursor cursor){
        super(context,cursor,0);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(R.layout.listview_arena, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        lv = view.findViewById(R.id.lv);
        lv.setBackground(null);


        //declare value here
        String _arenaid   = CursorString(cursor,"arenaid");
        String _eventid   = CursorString(cursor,"eventid");
        String _main_banner_url    = CursorString(cursor,"main_banner_url");

        iv_banner = view.findViewById(R.id.iv_banner);


        // The lambda captures this row's id values. Because the listener is set again on every
        // bind, a recycled view always acts on the row it currently shows.
        iv_banner.setOnClickListener(v -> {


            // The global id is set before LoadGame runs, so that call can already read it.
            Information.globalArenaID = _arenaid;
            new SQLRecords(context).LoadGame(_eventid,true);


        });


        // Picasso is called only for URLs longer than five characters.
        if (_main_banner_url.length()>5) {

            Picasso.get()
                    .load(_main_banner_url)
                    .into(iv_banner);

        }
        Database.close();



    }

    public String CursorString(Cursor cursor,String columnname) {
        // Throws IllegalArgumentException when the column is not in the cursor.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnname));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

    }
}
