/*
 * Shows the outcome of one stored notification, found by `_id`, as a popup that cannot be
 * cancelled. It is built from the row's title and message plus the JSON in its "param" column. The
 * JSON's "amount" and "cancelled" values choose between a winnings panel and an other-outcome
 * panel, and set the sound, icon and amount colour. Its "event" and "result" fill a details line.
 * Opening the popup flags the row as prompted; Okay marks it read and calls
 * `MainActivity.ShowPopupNotification` again.
 */
package com.evleren.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_notification_result {

    Context context;
    /**
     * Static and overwritten on each call; the Okay lambda reads it at click time, so it dismisses
     * whichever result popup was built last.
     */
    public static Dialog dialog;
    MainModule mod;
    RelativeLayout popup;
    /**
     * Held as a field so the Okay listener can write the read flag after `ShowResult` returns.
     */
    SQLiteDatabase db;

    public dialog_notification_result(Context context) {
        this.context = context;
    }

    public void ShowResult(final String notifid) {
        try {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);

            mod = new MainModule(context);
            SQLiteOpenHelper FeedReaderDbHelper = new SQLDatabase.FeedReaderDbHelper(context);
            db = FeedReaderDbHelper.getReadableDatabase();

            final String[] idArgs = {String.valueOf(notifid)};

            // This inner try catches only `JSONException`. If "param" is malformed after
            // `setContentView` has run, the popup is still sized and shown with whatever the
            // layout already holds.
            try {
                Cursor c = db.rawQuery("select * from " + MainModule.globalTableNotification + " where _id=?", idArgs);
                if(c.moveToFirst()){
                    do {
                        // Sets prompt to 'FALSE' before parsing, so a row with bad JSON is still
                        // marked as prompted.
                        db.execSQL("update "+MainModule.globalTableNotification+" set prompt='FALSE' where _id=?", idArgs);

                        dialog.setContentView(R.layout.dialog_notification_result);

                        popup = dialog.findViewById(R.id.PopupForm);

                        ImageView dialog_fav = dialog.findViewById(R.id.dialog_fav);

                        LinearLayout layout_others = dialog.findViewById(R.id.layout_others);
                        TextView tv_other_title = dialog.findViewById(R.id.tv_other_title);
                        TextView tv_other_amount = dialog.findViewById(R.id.tv_other_amount);
                        TextView tv_other_description = dialog.findViewById(R.id.tv_other_description);

                        LinearLayout layout_winnings = dialog.findViewById(R.id.layout_winnings);
                        TextView tv_win_title = dialog.findViewById(R.id.tv_win_title);
                        TextView tv_win_amount = dialog.findViewById(R.id.tv_win_amount);
                        TextView tv_win_description = dialog.findViewById(R.id.tv_win_description);
                        TextView tv_win_payout = dialog.findViewById(R.id.tv_win_payout);

                        TextView tv_details_title = dialog.findViewById(R.id.tv_details_title);
                        TextView tv_details_desc = dialog.findViewById(R.id.tv_details_desc);

                        JSONObject obj = new JSONObject(c.getString(c.getColumnIndex("param")));

                        // The values arrive as strings. A non-numeric amount or payout throws
                        // `NumberFormatException`, which the inner catch does not handle, so it
                        // reaches the outer catch and the popup is never shown.
                        double amount = Double.parseDouble(obj.getString("amount"));
                        double payout = Double.parseDouble(obj.getString("payout"));

                        // `parseBoolean` is true only for "true" in any letter case. Any other
                        // text, such as "1" or "yes", counts as not cancelled.
                        boolean status = Boolean.parseBoolean(obj.getString("cancelled"));

                        // The winnings panel needs both a not-cancelled flag and an amount above
                        // zero. For example, "false" with 150 shows winnings, while "false" with 0
                        // or "true" with 150 shows the other panel.
                        if(!status && amount > 0){
                            layout_others.setVisibility(View.GONE);
                            layout_winnings.setVisibility(View.VISIBLE);

                            tv_win_title.setText(c.getString(c.getColumnIndex("title")));
                            tv_win_description.setText(c.getString(c.getColumnIndex("message")));
                            tv_win_amount.setText(text_formatting.FormatCurrency(String.valueOf(amount)));
                            tv_win_payout.setText(text_formatting.FormatCurrency(String.valueOf(payout)));

                            MainModule.SoundFX(context,"winnings_alert");

                            dialog_fav.setImageResource(R.drawable.profile_winnings_icon);

                            tv_other_amount.setTextColor(context.getResources().getColor(R.color.colorTextHighlight));
                        }else{
                            layout_others.setVisibility(View.VISIBLE);
                            layout_winnings.setVisibility(View.GONE);

                            tv_other_title.setText(c.getString(c.getColumnIndex("title")));
                            tv_other_description.setText(c.getString(c.getColumnIndex("message")));
                            tv_other_amount.setText(text_formatting.FormatCurrency(String.valueOf(amount)));

                            if(status) {
                                MainModule.SoundFX(context, "exclamation_alert");
                            }
                            else{
                                MainModule.SoundFX(context, "lose_alert");
                            }

                            // The icon follows the cancelled flag alone, so a zero or negative
                            // amount that is not cancelled gets icon_lose.
                            dialog_fav.setImageResource(status?R.drawable.icon_cancelled:R.drawable.icon_lose);

                            // Zero or above uses the highlight colour and a negative amount uses
                            // resultMeron. For example, -50 shows in resultMeron and 0 shows
                            // highlighted.
                            tv_other_amount.setTextColor((amount >= 0)?context.getResources().getColor(R.color.colorTextHighlight):context.getResources().getColor(R.color.resultMeron));
                        }

                        tv_details_title.setText(obj.getString("event"));

                        // The result code sets the text and colour of the details line. A code
                        // other than D, M, W or C leaves the layout's default, and a missing
                        // "result" key throws `JSONException` into the inner catch.
                        if(obj.getString("result").equals("D")) {
                            tv_details_desc.setText("DRAW");
                            tv_details_desc.setTextColor(context.getResources().getColor(R.color.colorOrange));
                        }else if(obj.getString("result").equals("M")) {
                            tv_details_desc.setText("MERON WINS");
                            tv_details_desc.setTextColor(context.getResources().getColor(R.color.resultMeron));
                        }else if(obj.getString("result").equals("W")) {
                            tv_details_desc.setText("WALA WINS");
                            tv_details_desc.setTextColor(context.getResources().getColor(R.color.resultWala));
                        }else if(obj.getString("result").equals("C")){
                            tv_details_desc.setText("CANCELLED");
                            tv_details_desc.setTextColor(context.getResources().getColor(R.color.colorOrange));
                        }

                        Button btn_ok = dialog.findViewById(R.id.btn_ok);
                        btn_ok.setText("Okay");

                        // The cast to `MainActivity` happens at click time, outside any try. The
                        // host context must therefore be a `MainActivity`.
                        btn_ok.setOnClickListener(view -> {
                                    dialog.dismiss();
                                    MainModule.SoundFX(context,"btn_click");

                                    db.execSQL("update " + MainModule.globalTableNotification + " set isread='TRUE' where _id=?", idArgs);

                                    ((MainActivity) context).ShowPopupNotification();
                                }
                            );

                    } while (c.moveToNext());
                }

                c.close();
            }catch (JSONException ex){
                ex.printStackTrace();
            }

            // Also reached after a `JSONException`, in which case the popup was already looked up
            // from the result layout.
            mod.PopupSizeConfigRelative(dialog, popup);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
