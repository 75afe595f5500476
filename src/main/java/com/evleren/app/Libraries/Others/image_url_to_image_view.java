/*
 * Downloads an image off the main thread and shows it in an ImageView. The view and URL are passed
 * to execute, and the bitmap is set on the UI thread in onPostExecute.
 */
package com.evleren.app.Libraries.Others;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class image_url_to_image_view extends AsyncTask<Object, Void, Bitmap> {

    ImageView ivPreview = null;
    @Override
    protected Bitmap doInBackground(Object... params) {
        // The order of execute's arguments is fixed: the ImageView first, then the URL String. Any
        // other types throw ClassCastException.
        ivPreview = (ImageView) params[0];
        String url =(String) params[1];
        System.out.println(url);
        return loadBitmap(url);

    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null result, from a failed download or decode, clears the image.
        ivPreview.setImageBitmap(result);
    }

    /**
     * Returns null for a malformed URL, an I/O error, or data BitmapFactory cannot decode.
     */
    public Bitmap loadBitmap(String url) {
        try {
            return BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }


}
