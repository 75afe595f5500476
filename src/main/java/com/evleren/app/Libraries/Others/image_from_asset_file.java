/*
 * Reads files bundled in the app's assets, either as an open stream or as a complete UTF-8 string
 * built on top of that stream.
 */
package com.evleren.app.Libraries.Others;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.io.InputStream;

public class image_from_asset_file {

    /**
     * Returns null when the asset cannot be opened. Otherwise the caller owns the stream and must
     * close it.
     */
    public static InputStream loadInputStreamFromAssetFile(Context context, String filename) {
        AssetManager mgr = context.getAssets();
        InputStream is = null;

        try {
            is = mgr.open(filename);

        } catch (IOException io) {
            io.printStackTrace();
        }
        return is;
    }

    public static String loadContentFromFile(Context context, String filename){
        try {
            InputStream ins =  loadInputStreamFromAssetFile(context, filename);
            // Sizes the buffer from available(), fills it with a single read and decodes the bytes
            // as UTF-8. An IOException yields null.
            int size = ins.available();
            byte[] buffer = new byte[size];
            ins.read(buffer);
            ins.close();
            return new String(buffer, Charsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
