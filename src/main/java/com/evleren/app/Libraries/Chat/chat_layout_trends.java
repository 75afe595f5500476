/*
 * Renders one chat row for the trends layout, chat_box_trends, with avatar, name, message text and
 * optional image attachment. The constructor caches the child views and the setters fill them.
 * Empty strings hide the message or attachment, images load asynchronously through Picasso, and
 * tapping an attachment opens it in dialog_image_viewer.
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
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang3.StringEscapeUtils;

public class chat_layout_trends extends LinearLayout  {

	private TextView tv_fullname, tv_message, tv_datetime;
    ImageView imageUrl;
    CircleImageView iv_photo;
	CardView imageAttachLayout;

	Context context;
	View rootView;

	public chat_layout_trends(Context context) {
		super(context);
		this.context = context;
		// Only this constructor inflates the layout and looks up the child views the setters rely
		// on.
		rootView = inflate(context, R.layout.chat_box_trends, this);
		iv_photo =  rootView.findViewById(R.id.profile_image);
		tv_fullname = rootView.findViewById(R.id.fullname);
		tv_message = rootView.findViewById(R.id.message);
		imageAttachLayout = rootView.findViewById(R.id.imageurlLayout);
		imageUrl = rootView.findViewById(R.id.imageurl);
	}

	@SuppressWarnings("unused")
	public chat_layout_trends(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String photo) {
		// The photo must be non-null; an empty string shows the blank-profile drawable without any
		// network request.
		if (photo.length() > 0) {
			Picasso.get()
					.load(photo)
					.placeholder(R.drawable.spinner_dark)
					.error(R.drawable.icon_blank_profile)
					.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
					.into(iv_photo);
		} else {
			iv_photo.setImageResource(R.drawable.icon_blank_profile);
		}
	}

	public void setFullname(String s) {
		tv_fullname.setText(s);
	}

	public void setMessage(String s) {
		if (s.length() > 0) {
			// Escape sequences are decoded, turning a stored backslash followed by n into a real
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

			// The handler copies the ImageView's current drawing, which is still the placeholder
			// if loading has not completed.
			imageUrl.setOnClickListener(view -> {
				imageUrl.buildDrawingCache();
				Bitmap image = imageUrl.getDrawingCache();
				new dialog_image_viewer(context).PopupImageViewer(image);
			});
		} else {
			imageAttachLayout.setVisibility(GONE);
		}
	}

}
