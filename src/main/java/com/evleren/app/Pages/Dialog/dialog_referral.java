package com.evleren.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

public class dialog_referral {

    Context context;
    Dialog myDialog;
    MainModule mod;
    ImageView iv_qrcode;
    TextView tv_referralCode;
    Button btn_copy;

    public dialog_referral(Context context) {
        this.context = context;
    }


    public void ShowReferralCode(String referralCode) {
        MainModule.SoundFX(context, "notification");
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        myDialog.setCancelable(false);
        myDialog.setContentView(R.layout.dialog_referal_code);

        LinearLayout popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);
        iv_qrcode = myDialog.findViewById(R.id.iv_qrcode);
        tv_referralCode = myDialog.findViewById(R.id.tv_referralcode);
        tv_referralCode.setText(referralCode);
        String url="";
        // For countries other than MY and PH the URL stays empty and the QR code encodes an empty
        // string.
        if (Information.globalCountry.equals("MY")) {
            url="https://signup.app.example/?ref="+referralCode;
        }

        if (Information.globalCountry.equals("PH")) {
            url = "https://ph.app.example/?ref=" + referralCode;
        }
        QRGEncoder qrgEncoder = new QRGEncoder(url, null, QRGContents.Type.TEXT, 1000);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        Bitmap qrBitmap = qrgEncoder.getBitmap();
        // Crops 300 pixels of height and 100 of width, e.g. a 1000×1000 code becomes 700 high by
        // 900 wide; it needs the code to be larger than 300 by 100.
        qrBitmap = scaleCenterCrop(qrBitmap, qrBitmap.getHeight() - 300, qrBitmap.getWidth() - 100);
        iv_qrcode.setImageBitmap(qrBitmap);
        btn_copy = myDialog.findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(view -> {
            // Shares the global referral code, not the code passed in and shown in the dialog.
            mod.ShareReferral(Information.globalReferralCode);
        });

        mod.PopupSizeConfig(myDialog,popup);
        mod.layout_dialog_control(myDialog, popup, "Referral Code", 0, false);
        myDialog.show();
    }

    /**
     * Fills the target size completely while keeping the aspect ratio; whatever overflows the
     * target on the longer side is cut off equally on both edges.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Taking the larger factor covers the target, e.g. 1000×1000 into 900×700 gives a scale of
        // 0.9, a 900×900 image and a top offset of -100.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }
}
