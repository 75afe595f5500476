/*
 * Renders one outgoing chat row from the chat_box_right layout, without avatar or name. Besides
 * string setters for text, time and a Picasso-loaded attachment, it accepts an already decoded
 * Bitmap attachment. It also switches the bubble background between sent and pending drawables.
 */
package com.evleren.app.Libraries.Chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evleren.app.Pages.Dialog.dialog_image_viewer;
import com.evleren.app.R;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringEscapeUtils;

public class chat_layout_right extends LinearLayout  {

	private TextView tv_message, tv_datetime;
	private LinearLayout messageBackground;
    ImageView imageUrl;
	CardView imageAttachLayout;

	Context context;
	View rootView;

	public chat_layout_right(Context context) {
		super(context);
		this.context = context;
		// Only this constructor inflates the layout and looks up the child views that every setter
		// uses.
		rootView = inflate(context, R.layout.chat_box_right, this);
		messageBackground = rootView.findViewById(R.id.message_background);
		tv_message = rootView.findViewById(R.id.message);
		imageUrl = rootView.findViewById(R.id.imageurl);
		imageAttachLayout = rootView.findViewById(R.id.imageurlLayout);
		tv_datetime = rootView.findViewById(R.id.datetime);
	}

	@SuppressWarnings("unused")
	public chat_layout_right(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMessage(String s) {
		if (s.length() > 0) {
			// Escape sequences are decoded first, so a stored backslash followed by n shows as a
			// line break.
			tv_message.setText(StringEscapeUtils.unescapeJava(s));
			tv_message.setVisibility(VISIBLE);
		} else {
			tv_message.setVisibility(GONE);
		}
	}

	public void setAttachedUrl(String s) {
		if (s.length() > 0) {
			imageAttachLayout.setVisibility(VISIBLE);
			Picasso.get()
					.load(s)
					.placeholder(R.drawable.anim_spinner)
					.error(R.drawable.icon_blank_profile)
					.into(imageUrl);

			// The tap handler copies what the ImageView displays at that moment, so an unfinished
			// load passes the placeholder.
			imageUrl.setOnClickListener(view -> {
				imageUrl.buildDrawingCache();
				Bitmap image = imageUrl.getDrawingCache();
				new dialog_image_viewer(context).PopupImageViewer(image);
			});
		} else {
			imageAttachLayout.setVisibility(GONE);
		}
	}

	/**
	 * A null bitmap leaves the attachment card's visibility unchanged instead of hiding it, unlike
	 * an empty string in setAttachedUrl.
	 */
	public void setAttachedBitmap(Bitmap s) {
		if (s != null) {
			imageAttachLayout.setVisibility(VISIBLE);
			imageUrl.setImageBitmap(s);
			imageUrl.setOnClickListener(view -> {
				imageUrl.buildDrawingCache();
				Bitmap image = imageUrl.getDrawingCache();
				new dialog_image_viewer(context).PopupImageViewer(image);
			});
		}
	}

	public void setDatetime(String s) {
		tv_datetime.setText(s);
	}

	/**
	 * True selects the sent bubble drawable and false the pending one; each call replaces the
	 * previous background.
	 */
	public void setSent(boolean isSent) {
		if (isSent) {
			messageBackground.setBackgroundResource(R.drawable.chat_box_me_sent);
		} else {
			messageBackground.setBackgroundResource(R.drawable.chat_box_me_pending);
		}
	}

}
