/*
 * Shows one promo banner per cursor row, loading the banner_url image with Picasso and bypassing
 * the disk cache. Tapping a banner passes its URL to a listener held in a static field. That field
 * is shared by every adapter_promo and is set only through setListener. setListener must be called
 * before any banner is tapped, because the click handler calls the listener directly.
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
import android.widget.ProgressBar;

import com.evleren.app.Interface.interface_image_viewer;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class adapter_promo extends CursorAdapter {

    ImageView iv_banner;
    ProgressBar loading;
    LinearLayout lv;

    SQLDatabase.FeedReaderDbHelper  Database;
    SQLiteDatabase db;

    static interface_image_viewer interface_image;


    public adapter_promo(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_promo, parent, false);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        Database    = new SQLDatabase.FeedReaderDbHelper(context);
        db          = Database.getReadableDatabase();

        lv                      = view.findViewById(R.id.lv);
        lv.setBackground(null);

        // The URL is captured in a local variable so the click lambda keeps this row's value even
        // after the cursor moves on.
        String bannerurl        = CursorString(cursor,"banner_url");

        loading                 = view.findViewById(R.id.loading);
        iv_banner               = view.findViewById(R.id.iv_banner);
        iv_banner.setOnClickListener(v -> {
            interface_image.Viewer(bannerurl);
        });


        // banner_url must not be null. URLs of five characters or fewer skip the load.
        if(bannerurl.length()>5) {
            Picasso.get().load(bannerurl)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(iv_banner);
        }
        Database.close();
    }

    public String CursorString(Cursor cursor, String column){
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }


    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    /**
     * The listener is static, so the most recent call wins for all instances, including adapters
     * created before the call.
     */
    public static void setListener(interface_image_viewer listener){
        interface_image = listener;
    }
}
