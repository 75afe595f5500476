/*
 * Downloads an APK from a URL in the background behind a blocking progress dialog, then asks the
 * system to open it with the package installer. onPreExecute shows the dialog, doInBackground
 * streams the response into a Download folder and publishes whole-percent progress,
 * onProgressUpdate turns that into a determinate bar, and onPostExecute dismisses the dialog and
 * shows a result toast. The filename field is set during the download and read by OpenNewVersion,
 * so the install intent can only be built after doInBackground has assigned it.
 */
package com.evleren.app.Libraries.Others;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class app_new_version extends AsyncTask<String, Integer, Boolean> {

    /**
     * 10 KiB buffer, so each read copies at most 10240 bytes to the file.
     */
    private static final int BUFFER_SIZE = 1024*10;
    private static String TAG="download_update";
    ProgressDialog Bar;
    Context context;
    String apkurl;
    /**
     * Last path segment of apkurl. It is set in doInBackground and reused by OpenNewVersion to
     * rebuild the saved file's path.
     */
    String apkFilename;

    /**
     * Only stores the context and URL. Arguments passed to execute are ignored, because
     * doInBackground reads apkurl instead.
     */
    public app_new_version(Context con, String apkUri){
        context = con;
        this.apkurl=apkUri;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is non-cancelable and indeterminate until the first progress event, so the
        // user cannot dismiss it mid-download.
        Bar = new ProgressDialog(this.context, R.style.alert_dialog_dark);
        Bar.setCancelable(false);
        Bar.setMessage("Downloading..");
        Bar.setIndeterminate(true);
        Bar.setCanceledOnTouchOutside(false);
        Bar.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        String Msgs="";
        // The first progress value switches the bar to a 0–100 scale. For example, 42 shows
        // "Downloading update 42% ", while 100 shows the finishing message.
        Bar.setIndeterminate(false);
        Bar.setMax(100);
        Bar.setProgress(progress[0]);
        if(progress[0]>99){
            Msgs = "Finishing update... ";
        }else{
            Msgs = "Downloading update "+ progress[0]+"% ";
        }
        Bar.setMessage(Msgs);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // true means the file was written and the install intent was attempted. A missing
        // installer activity still yields true, because OpenNewVersion catches that exception
        // itself.
        Bar.dismiss();
        if(result) {
            Toast.makeText(context, "App successfully downloaded", Toast.LENGTH_SHORT).show();
        } else {
            MainModule.SoundFX(context,"error_confirm");
            Toast.makeText(context, "Error: Try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        // Stays true unless anything in the try block throws, in which case the catch sets it to
        // false.
        Boolean StatusResult = true;

        try {

            URL url = new URL(apkurl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Connection", "Keep-Alive");
            c.setRequestProperty("Charset", "UTF-8");
            // Asking for an uncompressed body keeps getContentLength in the same units as the
            // bytes read, which the percent calculation below depends on.
            c.setRequestProperty("Accept-Encoding", "identity");
            c.connect();
            long lenghtOfFile = c.getContentLength();
            long total = 0;
            InputStream is = c.getInputStream();

            String PATH = "";

            // Uses the app-specific external files directory when storage is mounted, otherwise
            // the data directory. Both paths end in "/Download/", so OpenNewVersion can append the
            // filename directly.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                PATH = context.getExternalFilesDir(null).getAbsolutePath()+"/Download/";
            } else {
                PATH = Environment.getDataDirectory()+"/Download/";
            }

            Log.i("PATY",PATH);

            File dirs = new File(PATH);

            if(!dirs.exists()){
                // mkdir creates only the last directory level.
                dirs.mkdir();
            }

            // For example, ".../files/app.apk" becomes "app.apk". Any query string stays part of
            // the name.
            apkFilename = apkurl.substring(apkurl.lastIndexOf("/") + 1);

            File outputFile = new File(dirs, apkFilename);
            // An existing file with the same name is overwritten.
            FileOutputStream fos = new FileOutputStream(outputFile);
            byte data[] = new byte[BUFFER_SIZE];
            int l;
            int plen=0;
            int ilen=0;
            while ((l = is.read(data)) != -1) {
                total += l;
                fos.write(data, 0, l);
                // Percent of bytes received so far; for example, 51200 of 204800 bytes gives 25.
                // Progress is published only when this integer changes, which keeps UI updates to
                // roughly one per percent.
                ilen = (int) ((total * 100) / lenghtOfFile);
                if(ilen!=plen){
                    publishProgress(ilen);
                }
                plen = ilen;
            }
            fos.close();
            is.close();

            // Runs on the background thread, after both streams are closed, so the installer sees
            // the complete file.
            OpenNewVersion(PATH);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Logs the message together with the line number from the first stack frame.
            Log.i(TAG, "UPDATE ERROR: " + ex.getMessage() + " "+ ex.getStackTrace()[0].getLineNumber());
            StatusResult = false;
        }

        return StatusResult;
    }

     /**
      * location must end with a path separator, because the filename is appended without one.
      */
     void OpenNewVersion(String location) {

              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(uriFromFile(context, new File(location + apkFilename)), "application/vnd.android.package-archive");
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              try {
                  context.startActivity(intent);

              } catch (ActivityNotFoundException e) {
                  e.printStackTrace();
              }
          }

    private static Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.evleren.app.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

}
