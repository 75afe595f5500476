// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper): lets the user
// pick an image, crops its centre to the asked aspect ratio when that ratio is fixed, writes it as a JPEG
// in the cache and returns its Uri (see CropImage.getActivityResult).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                // Only the system content picker opens, with no camera choice and no crop screen,
                // unlike the real activity.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                finishWithError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap bm = decode(data.getData());
            Intent in = getIntent();
            if (in.getBooleanExtra(CropImage.EXTRA_FIX, false)) {
                int x = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), y = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
                int w = bm.getWidth(), h = bm.getHeight();
                // The crop is the largest centred area of the ratio, not one the user picks; for
                // example, 4000×3000 at 1:1 gives 3000×3000 starting at x=500.
                int cw = Math.min(w, h * x / y), ch = Math.min(h, w * y / x);
                bm = Bitmap.createBitmap(bm, (w - cw) / 2, (h - ch) / 2, cw, ch);
            }
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, Uri.fromFile(file)));
            finish();
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
        }
    }

    // Decodes at most about 2048 pixels on the longer side.
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        o.inJustDecodeBounds = false;
        while (Math.max(o.outWidth, o.outHeight) / Math.max(o.inSampleSize, 1) > 2048) {
            o.inSampleSize = Math.max(o.inSampleSize, 1) * 2;
        }
        Bitmap bm;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bm = BitmapFactory.decodeStream(in, null, o);
        }
        if (bm == null) throw new IOException("Cannot decode image " + uri);
        return bm;
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
