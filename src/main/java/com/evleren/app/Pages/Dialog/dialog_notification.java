/*
 * Shows one stored notification, found by its `_id`, as a popup that cannot be cancelled. The
 * row's `mode` column picks the layout and buttons: "score", "request_score" or "new_account".
 * `ShowPopupNotification` opens the local database and flags the row as prompted. It then fills
 * the chosen layout from the row's columns and from the JSON text in its "param" column, and
 * finally sizes and shows the dialog. Every button marks the row as read. The plain Okay and
 * dismiss buttons then call `MainActivity.ShowPopupNotification` again, while the action buttons
 * open `dialog_score_add` or `dialog_new_account_confirm` instead.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_notification {

    Context context;
    /**
     * Static and reassigned on every call, so it always holds the most recently built popup. The
     * button lambdas read this field when clicked, not when they were created.
     */
    public static Dialog dialog;
    MainModule mod;
    /**
     * Root form of whichever layout was chosen. It stays null when no row matches or the mode is
     * none of the three handled, and is then passed as null to `PopupSizeConfigRelative`.
     */
    RelativeLayout popup;
    /**
     * Kept as a field because the button listeners run their updates on it long after
     * `ShowPopupNotification` has returned.
     */
    SQLiteDatabase db;

    public dialog_notification(Context context) {
        this.context = context;
    }

    /**
     * `notifid` is the row's `_id`. Any exception thrown while building is caught and printed, so
     * a bad row leaves no popup instead of crashing the caller.
     */
    public void ShowPopupNotification(final String notifid) {
        try {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // With cancel disabled, leaving the popup goes through one of the button handlers,
            // which is where the read flag is set.
            dialog.setCancelable(false);

            mod = new MainModule(context);
            SQLiteOpenHelper FeedReaderDbHelper = new SQLDatabase.FeedReaderDbHelper(context);
            db = FeedReaderDbHelper.getReadableDatabase();

            // The id is bound as an argument, and this one array is reused by the select and by
            // every later update, including those inside the click listeners.
            final String[] idArgs = {String.valueOf(notifid)};

            // With one matching row the loop runs once. If several rows matched, each pass would
            // call `setContentView` again, and only the last row's content would show.
            Cursor c = db.rawQuery("select * from " + MainModule.globalTableNotification + " where _id=?", idArgs);

            if(c.moveToFirst()){
                do {
                    // Sets prompt to 'FALSE' as soon as the row is read, before any view is built,
                    // so the flag is written even if a later step throws.
                    db.execSQL("update "+MainModule.globalTableNotification+" set prompt='FALSE' where _id=?", idArgs);

                    // A null mode throws here and is caught by the outer catch. Any other unknown
                    // mode leaves the dialog without a content view.
                    String mode = c.getString(c.getColumnIndex("mode"));
                    JSONObject obj;

                    if(mode.equals("score")) {
                        MainModule.SoundFX(context,"notification");
                        dialog.setContentView(R.layout.dialog_notification_default);

                        popup = dialog.findViewById(R.id.PopupForm);

                        ImageView dialog_fav = dialog.findViewById(R.id.dialog_fav);
                        TextView textTitle = dialog.findViewById(R.id.textTitle);
                        TextView textAmount = dialog.findViewById(R.id.textAmount);
                        TextView textDescription = dialog.findViewById(R.id.textDescription);

                        TextView tv_details_title = dialog.findViewById(R.id.tv_details_title);
                        TextView tv_details_desc = dialog.findViewById(R.id.tv_details_desc);

                        textTitle.setText(c.getString(c.getColumnIndex("title")));
                        textDescription.setText(c.getString(c.getColumnIndex("message")));

                        // Only the amount comes from the JSON. If "param" is malformed or lacks
                        // "amount", the error is printed, `textAmount` keeps its layout text, and
                        // the rest of the popup still shows.
                        try {
                            obj = new JSONObject(c.getString(c.getColumnIndex("param")));
                            textAmount.setText(text_formatting.FormatCurrency(obj.getString("amount")));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        dialog_fav.setImageResource(MainModule.LoadFavicon(c.getString(c.getColumnIndex("icon"))));

                        Button btn_ok = dialog.findViewById(R.id.btn_ok);

                        // This layout hides the details title and reuses the details description
                        // as a fixed hint line.
                        tv_details_title.setVisibility(View.GONE);
                        tv_details_desc.setText("You can check your score transaction\nin Score Ledger");

                        btn_ok.setText("Okay");

                        // The cast to `MainActivity` runs at click time, outside the surrounding
                        // try. A context that is not a `MainActivity` therefore throws
                        // `ClassCastException` from the listener.
                        btn_ok.setOnClickListener(view -> {
                                    MainModule.SoundFX(context,"btn_click");
                                    dialog.dismiss();

                                    db.execSQL("update " + MainModule.globalTableNotification + " set isread='TRUE' where _id=?", idArgs);

                                    ((MainActivity) context).ShowPopupNotification();
                                });
                    }else if(mode.equals("request_score")){
                        // The empty defaults cover a partial parse failure. Keys read before the
                        // failing one keep their values, the rest stay "", and `FormatCurrency`
                        // may then receive "".
                        String accountid = "";
                        String amount = "";
                        String refno = "";

                        MainModule.SoundFX(context,"request_alert");

                        dialog.setContentView(R.layout.dialog_default_request);

                        popup = dialog.findViewById(R.id.PopupForm);

                        ImageView imageProfile = dialog.findViewById(R.id.imageProfile);
                        ImageView dialog_fav = dialog.findViewById(R.id.dialog_fav);
                        TextView textTitle = dialog.findViewById(R.id.textTitle);
                        TextView textAmount = dialog.findViewById(R.id.textAmount);
                        TextView textDescription = dialog.findViewById(R.id.textDescription);

                        textTitle.setText(c.getString(c.getColumnIndex("title")));
                        textDescription.setText(c.getString(c.getColumnIndex("message")));

                        dialog_fav.setVisibility(View.VISIBLE);
                        // Request popups show the score favicon instead of a profile photo. The
                        // "new_account" branch below does the reverse on the same layout.
                        imageProfile.setVisibility(View.GONE);

                        try {
                            obj = new JSONObject(c.getString(c.getColumnIndex("param")));

                            accountid = obj.getString("accountid");
                            amount = obj.getString("amount");
                            refno = obj.getString("refno");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        textAmount.setText(text_formatting.FormatCurrency(amount));

                        dialog_fav.setImageResource(R.drawable.icon_score);

                        Button btn_ok = dialog.findViewById(R.id.btn_ok);

                        btn_ok.setText("Add Score");

                        // The lambda needs effectively final locals, and `accountid`, `amount` and
                        // `refno` were reassigned inside the try, so final copies are taken here.
                        final String accounttd = accountid;
                        final String amounttd = amount;
                        final String refid = refno;

                        btn_ok.setOnClickListener(view -> {
                                                dialog.dismiss();
                                                MainModule.SoundFX(context,"btn_click");

                                                db.execSQL("update "+MainModule.globalTableNotification+" set isread='TRUE' where _id=?", idArgs);

                                                // Any `dialog_score_add` popup still showing, held
                                                // in its static `myDialog`, is closed first. That
                                                // same instance is then handed to the new
                                                // `dialog_score_add`.
                                                Dialog scoreDialog = dialog_score_add.myDialog;

                                                if(scoreDialog!=null) {
                                                    if (scoreDialog.isShowing()) {
                                                        scoreDialog.dismiss();
                                                    }
                                                }

                                                // Unlike the dismiss button, this path does not call
                                                // `MainActivity.ShowPopupNotification`, so showing
                                                // the next notification is left to whatever follows
                                                // the score form.
                                                new dialog_score_add(context, scoreDialog, null).PopupSetScore(accounttd,amounttd,"request",refid,true,null);
                                            }
                                        );

                        Button btn_dismiss = dialog.findViewById(R.id.btn_dismiss);

                        // Dismiss only marks the row read and returns to `MainActivity`; the score
                        // form is never opened on this path.
                        btn_dismiss.setOnClickListener(view -> {
                            dialog.dismiss();
                            MainModule.SoundFX(context,"btn_click");

                            db.execSQL("update "+MainModule.globalTableNotification+" set isread='TRUE' where _id=?", idArgs);

                            ((MainActivity) context).ShowPopupNotification();
                        });
                    }else if(mode.equals("new_account")){
                        String refno = "";
                        String fullname = "";
                        String mobilenumber = "";
                        String username = "";
                        String location = "";
                        String photourl = "";

                        MainModule.SoundFX(context,"request_alert");

                        dialog.setContentView(R.layout.dialog_default_request);

                        popup = dialog.findViewById(R.id.PopupForm);

                        ImageView imageProfile = dialog.findViewById(R.id.imageProfile);
                        ImageView dialog_fav = dialog.findViewById(R.id.dialog_fav);
                        TextView textTitle = dialog.findViewById(R.id.textTitle);
                        TextView textAmount = dialog.findViewById(R.id.textAmount);
                        TextView textDescription = dialog.findViewById(R.id.textDescription);

                        // Reuses the request layout, but swaps the favicon for a profile image
                        // loaded from the notification's photo URL.
                        dialog_fav.setVisibility(View.GONE);
                        imageProfile.setVisibility(View.VISIBLE);

                        try {
                            obj = new JSONObject(c.getString(c.getColumnIndex("param")));

                            refno = obj.getString("refno");
                            fullname = obj.getString("fullname");
                            mobilenumber = obj.getString("mobilenumber");
                            username = obj.getString("username");
                            location = obj.getString("location");
                            photourl = obj.getString("photourl");

                            // Here the title, amount and description views carry the full name,
                            // mobile number and a "message" taken from the JSON, not from the
                            // row's title and message columns.
                            textTitle.setText(obj.getString("fullname"));
                            textAmount.setText(obj.getString("mobilenumber"));
                            textDescription.setText(obj.getString("message"));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        // Runs after the try, so if parsing failed before "photourl" was read,
                        // `ViewImageUrl` receives "".
                        mod.ViewImageUrl(imageProfile,photourl);

                        Button btn_ok = dialog.findViewById(R.id.btn_ok);

                        btn_ok.setText("View Info");

                        final String accrefid = refno;
                        final String accname = fullname;
                        final String accmobile = mobilenumber;
                        final String accusername = username;
                        final String acclocation = location;
                        final String accphoto = photourl;

                        // View Info leaves this popup open and passes it to
                        // `dialog_new_account_confirm` along with the account details. It also
                        // does not call `MainActivity.ShowPopupNotification`.
                        btn_ok.setOnClickListener(view -> {
                                                MainModule.SoundFX(context,"btn_click");

                                                db.execSQL("update "+MainModule.globalTableNotification+" set isread='TRUE' where _id=?", idArgs);

                                                new dialog_new_account_confirm(context, dialog, null).PopupDialog(accrefid,accname,accmobile,accusername,acclocation,accphoto,true);
                                            }
                                         );

                        Button btn_dismiss = dialog.findViewById(R.id.btn_dismiss);

                        btn_dismiss.setOnClickListener(view -> {
                            dialog.dismiss();
                            MainModule.SoundFX(context,"btn_click");

                            db.execSQL("update "+MainModule.globalTableNotification+" set isread='TRUE' where _id=?", idArgs);

                            ((MainActivity) context).ShowPopupNotification();
                        });
                    }
                } while (c.moveToNext());
            }

            // An exception earlier in the method skips this close as well as the sizing and the
            // show.
            c.close();

            // Must run after `setContentView` so the size rules apply to the chosen form. A null
            // popup is passed through when nothing was chosen.
            mod.PopupSizeConfigRelative(dialog, popup);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
