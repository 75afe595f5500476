/*
 * Shows an untitled popup that the user cannot cancel, whose only control is an update button that
 * starts downloading a new app build from the given URL. A tap closes the popup. On API 23 and
 * later it then checks read access to storage. If access is missing, it asks the Activity for it
 * with request code 200 and stops there. If access is granted, it clears the cache directory and
 * runs app_new_version with the URL. The context must be an Activity for the cast in the
 * permission request to succeed.
 */
package com.evleren.app.Pages.Dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.evleren.app.Libraries.Others.app_new_version;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import org.apache.commons.io.FileUtils;

public class dialog_update{
    Context context;
    Dialog dialog;
    RelativeLayout popup;

    /**
     * The stored context is used for the dialog, the sounds, the permission checks and the cache
     * directory.
     */
    public dialog_update(Context ctx) {
        this.context = ctx;
    }

    public void ShowPopupDownloadUpdate(final String download_url){
        MainModule.SoundFX(context, "notification");
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog cannot be cancelled, so neither the back key nor an outside tap closes it;
        // the update button is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_container_update);

        popup = dialog.findViewById(R.id.PopupForm);
        popup.setBackground(null);

        ImageView update = dialog.findViewById(R.id.btn_update);
        update.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            dialog.dismiss();

            // Below API 23 there are no runtime permissions: storage access is granted at install,
            // so the download starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 200 identifies this request in the Activity's permission result
                    // callback; the download is not started on this path.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                }else if(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // File.delete fails on a directory that is not empty, so
                    // FileUtils.deleteQuietly follows it to remove the cache directory with its
                    // contents without throwing.
                    context.getCacheDir().delete();
                    FileUtils.deleteQuietly(context.getCacheDir());
                    (new app_new_version(context,download_url)).execute();
                }else {
                    MainModule.ShowErrorDialog(context, "Error!", "You don't have access on your storage. download not proceed!", "Try Again");
                }
            }else{
                context.getCacheDir().delete();
                FileUtils.deleteQuietly(context.getCacheDir());
                (new app_new_version(context,download_url)).execute();
            }
        });

        // The platform input-method animation is set just before show, so the popup opens and
        // closes with that slide.
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
        dialog.show();
    }
}
