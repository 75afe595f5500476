package com.evleren.app.Libraries.Chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleren.app.R;

/**
 * Fills the chat list (the content of chatScrollview) of the chat box with date lines and
 * chat_layout_left/right/trends bubbles. A first load appends in reading order; a later load
 * adds older messages on top.
 */
public class chat_library {

    ScrollView scrollView;
    ViewGroup chatList;
    View anchor;
    /**
     * A date equal to lastDate adds no line, so messages of the same day share one date line.
     */
    String lastDate = "";

    public chat_library(Context context, View rootView) {
        scrollView = rootView.findViewById(R.id.chatScrollview);
        // The scroll view's first child must be a ViewGroup, or this cast fails. All bubbles go
        // into that child.
        chatList = (ViewGroup) scrollView.getChildAt(0);
    }

    /**
     * Even with clear false, the date and anchor are reset, so the next date always adds a line.
     */
    public void LoadChatSetup(View view, boolean clear) {
        if (clear) chatList.removeAllViews();
        lastDate = "";
        anchor = null;
    }

    public void InsertChatDate(Context context, View view, String date, boolean firstLoad) {
        if (date.equals(lastDate)) return;
        lastDate = date;
        TextView tv_date = new TextView(context);
        tv_date.setText(date);
        tv_date.setTextColor(Color.GRAY);
        tv_date.setGravity(Gravity.CENTER);
        tv_date.setPadding(0, 10, 0, 10);
        AddChat(tv_date, firstLoad);
    }

    public void InsertLeftChat(Context context, View view, String tagid, String photourl, String fullname, String message, String attachedurl, String datetime, boolean firstLoad) {
        // A message without a time goes into the trends bubble, which has no time line.
        if (datetime.trim().isEmpty()) {
            chat_layout_trends chat = new chat_layout_trends(context);
            chat.setImageUrl(photourl);
            chat.setFullname(fullname);
            chat.setMessage(message);
            chat.setAttachedUrl(attachedurl);
            chat.setTag(tagid);
            AddChat(chat, firstLoad);
            return;
        }
        chat_layout_left chat = new chat_layout_left(context);
        chat.setImageUrl(photourl);
        chat.setFullname(fullname);
        chat.setMessage(message);
        chat.setAttachedUrl(attachedurl);
        chat.setDatetime(datetime);
        chat.setTag(tagid);
        AddChat(chat, firstLoad);
    }

    public void InsertRightChat(Context context, View view, String tagid, String message, String attachedurl, Bitmap attachedBitmap, String datetime, boolean isSent, boolean firstLoad) {
        chat_layout_right chat = new chat_layout_right(context);
        chat.setMessage(message);
        chat.setAttachedUrl(attachedurl);
        chat.setAttachedBitmap(attachedBitmap);
        chat.setDatetime(datetime);
        chat.setSent(isSent);
        chat.setTag(tagid);
        AddChat(chat, firstLoad);
    }

    public void ScrollChatDown() {
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Keeps the message that was on top before older ones were added on top of it in view.
     */
    public void ScrollChatPostion(View view) {
        // The anchor is read and cleared here, so the next batch of older messages picks a fresh
        // one. The scroll is posted so it runs after the inserted views are laid out.
        final View top = anchor;
        anchor = null;
        // With no anchor (the list was empty before the batch) the view goes to the top.
        scrollView.post(() -> scrollView.scrollTo(0, (top == null ? 0 : top.getTop())));
    }

    private void AddChat(View chat, boolean firstLoad) {
        if (firstLoad) {
            chatList.addView(chat);
        } else {
            // The anchor is set only while null. It is the top child before the first insert of a
            // batch, and later inserts in that batch leave it alone.
            if (anchor == null && chatList.getChildCount() > 0) anchor = chatList.getChildAt(0);
            // Each view goes above the one before it. Older messages must therefore arrive newest
            // first to read top-down in time order.
            chatList.addView(chat, 0);
        }
    }

}
