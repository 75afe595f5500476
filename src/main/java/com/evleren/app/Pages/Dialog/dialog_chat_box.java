/*
 * Shows the chat history in a full-screen dialog and appends messages to it. StartChat opens the
 * dialog and a readable database, then creates a chat_library bound to the popup, storing these in
 * static fields. LoadChatPopup and FirebasePopupChat are static and work only through those
 * fields, so they need StartChat to have run first. LoadChatPopup renders rows of tblChatBox as
 * left or right bubbles, and FirebasePopupChat adds a single incoming message.
 */
package com.evleren.app.Pages.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.evleren.app.Libraries.Chat.chat_library;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.apache.commons.lang3.StringEscapeUtils;

import static com.evleren.app.Module.Information.globalUserid;
import static com.evleren.app.Module.MainModule.globalScreenHeight;
import static com.evleren.app.Module.MainModule.globalScreenWidth;

public class dialog_chat_box {
    Context context;
    /**
     * Static so the static loaders reach the chat view built by the latest StartChat; each new
     * StartChat replaces it.
     */
    static chat_library chat;
    /**
     * Left open after StartChat because LoadChatPopup queries it later.
     */
    static SQLiteDatabase db;
    /**
     * Request code for the gallery picker; the pick result comes back to the host activity's
     * onActivityResult under this code.
     */
    final int GALLERY = 11;
    Dialog myDialog;
    LinearLayout popup;
    static ImageButton btnattachphoto;
    static View RootView;
    static MainModule mod;
    /**
     * This constant is not read anywhere.
     */
    static final int prevDate = 0;
    static ProgressBar progressBar;

    public dialog_chat_box(Context ctx) {
        context = ctx;
    }

    public void StartChat() {
        myDialog = new Dialog(context, R.style.AppTheme_NoActionBar);
        myDialog.setContentView(R.layout.dialog_chatbox);
        myDialog.setCanceledOnTouchOutside(true);
        popup = myDialog.findViewById(R.id.PopupForm);

        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);
        db = mDbHelper.getReadableDatabase();

        mod = new MainModule(context);
        // The popup layout is the root that chat_library inserts bubbles into.
        RootView = popup;
        chat = new chat_library(context, RootView);

        SQLRecords sql = new SQLRecords(context);
        sql.ChatLogs(true, "", false);

        progressBar = myDialog.findViewById(R.id.reloading);

        ScrollView mScrollView = myDialog.findViewById(R.id.chatScrollview);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // The cast requires context to be an Activity and throws ClassCastException otherwise.
        // Each time the keyboard shows or hides, the chat scrolls to the latest message.
        KeyboardVisibilityEvent.setEventListener((Activity) context, isOpen -> {
            chat.ScrollChatDown();

            // Resizing applies only to screens taller than 1300 px. Width is 90% of the screen,
            // e.g. 1080 - 108 = 972. Height wraps content while the keyboard is open and returns
            // to popup_default_height when it closes.
            if (globalScreenHeight > 1300) {
                ViewGroup.LayoutParams params = popup.getLayoutParams();
                if (isOpen) {
                    params.width = globalScreenWidth - (int) (globalScreenWidth * 0.10);
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    popup.setLayoutParams(params);
                } else {
                    params.width = globalScreenWidth - (int) (globalScreenWidth * 0.10);
                    params.height = (int) context.getResources().getDimension(R.dimen.popup_default_height);
                    popup.setLayoutParams(params);
                }
            }
        });

        btnattachphoto = myDialog.findViewById(R.id.btn_attach_image);
        btnattachphoto.setOnClickListener(v -> {
            // ACTION_PICK on external images opens a gallery picker; this also needs an Activity
            // context.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) context).startActivityForResult(photoPickerIntent, GALLERY);
        });

        chat.LoadChatSetup(RootView, false);

        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, "Chat Box", (int) context.getResources().getDimension(R.dimen.popup_default_height), true);
        myDialog.show();
    }

    public static void LoadChatPopup(Context context, boolean FirstLoad) {
        // The first load reads rows oldest first (ASC by tagid); later loads read them newest
        // first (DESC).
        String order = FirstLoad ? "ASC" : "DESC";

        String Query = "select *, date(datesent,'MMMM, DD, YYYY', 'MMMM YYYY') as group_month from tblChatBox order by tagid " + order + "";

        // Uses the static db, which is null until StartChat runs.
        Cursor rs = db.rawQuery(Query, null);

        if (rs.moveToFirst()) {
            do {
                final String userid = rs.getString(rs.getColumnIndex("userid"));

                // Only the first load inserts a date entry, and it does so for every row.
                if (FirstLoad) {
                    chat.InsertChatDate(context, RootView, rs.getString(rs.getColumnIndex("datesent")), true);
                } else {
                    rs.getString(rs.getColumnIndex("datesent")).equals(rs.getString(rs.getColumnIndex("datesent")));
                }

                // Messages from anyone other than globalUserid go on the left with the sender's
                // photo and name; the user's own messages go on the right.
                if (!userid.equals(globalUserid)) {
                    chat.InsertLeftChat(context, RootView, rs.getString(rs.getColumnIndex("tagid")), rs.getString(rs.getColumnIndex("photourl")), rs.getString(rs.getColumnIndex("fullname")), rs.getString(rs.getColumnIndex("message")),
                            rs.getString(rs.getColumnIndex("attachedurl")), rs.getString(rs.getColumnIndex("datesent")) + " " + rs.getString(rs.getColumnIndex("timesent")), FirstLoad);
                } else {
                    chat.InsertRightChat(context, RootView, rs.getString(rs.getColumnIndex("tagid")), rs.getString(rs.getColumnIndex("message")), rs.getString(rs.getColumnIndex("attachedurl")),
                            null, rs.getString(rs.getColumnIndex("datesent")) + " " + rs.getString(rs.getColumnIndex("timesent")), true, FirstLoad);
                }
            } while (rs.moveToNext());
        }

        rs.close();

        if (!FirstLoad) {
            // Later loads restore the scroll position after 1 ms, while the first load waits 100
            // ms, then hides the spinner and scrolls to the bottom. Both are posted to the calling
            // thread's looper, so they run after the current message has finished.
            new Handler().postDelayed(() -> {
                chat.ScrollChatPostion(RootView);
                progressBar.setVisibility(View.GONE);
            }, 1);
        } else {
            new Handler().postDelayed(() -> {
                progressBar.setVisibility(View.GONE);
                chat.ScrollChatDown();
            }, 100);
        }
    }

    public static void FirebasePopupChat(Context context, String id, String url, String fullname, String msg, String urlmsg, String dateTime) {
        String unescapeHtmlMsg = StringEscapeUtils.unescapeJava(msg);
        chat.InsertLeftChat(context, RootView, id, url, fullname, unescapeHtmlMsg, urlmsg, dateTime, true);
    }
}
