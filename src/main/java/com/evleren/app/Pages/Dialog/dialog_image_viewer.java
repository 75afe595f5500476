/*
 * Shows a bitmap in a dismissible popup through a SubsamplingScaleImageView, which lets the user
 * pinch-zoom and pan the image.
 */
package com.evleren.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evleren.app.R;

public class dialog_image_viewer {

    Dialog myDialog;
    Context context;
    LinearLayout popup;

    public dialog_image_viewer(Context context) {
        this.context = context;
    }

    public void PopupImageViewer(Bitmap bitmap) {

        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_image_viewer);
        // Both an outside tap and the back button close the viewer, so it needs no close button of
        // its own.
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.setCancelable(true);

        popup = myDialog.findViewById(R.id.PopupForm);

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SubsamplingScaleImageView imageView = myDialog.findViewById(R.id.imageView);

        // The bitmap is wrapped with ImageSource.bitmap and handed directly to the view.
        imageView.setImage(ImageSource.bitmap(bitmap));

        myDialog.show();

    }

}
