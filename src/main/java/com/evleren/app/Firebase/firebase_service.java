/*
 * Handles Firebase Cloud Messaging data messages by dispatching on the "function" field and, for
 * "push" messages, on "mode". When a message targets the logged-in user
 * (Information.globalUserid), it updates local SQLite tables for the profile balance, the request
 * counters and stored notifications. It then reports through FirebaseBroadcast, which posts a
 * system notification that opens activity_login when MainModule.isActivityVisible is false, or
 * otherwise sends an INTENT_FILTER broadcast. Static state shared with the rest of the app
 * includes MainModule.globalSessionExpired, which both blocking and session handling set, and the
 * global fields of Information.
 */
package com.evleren.app.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evleren.app.Activity.activity_login;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class firebase_service extends FirebaseMessagingService {

    private static final String TAG = "firebase_task";
    /**
     * Action of the broadcasts sent while an activity is visible; in-app receivers must register
     * for this string to get them.
     */
    final public static String INTENT_FILTER = "INTENT_FILTER";

    @Override
    public void onNewToken(String s) {
        // The new token is only logged, not stored or sent anywhere.
        Log.i(TAG, "MY NEW TOKEN: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Information info = new Information(firebase_service.this);

        try {

            // The readable database is also written to below; the helper is closed once the message is handled.
            SQLDatabase.FeedReaderDbHelper Database = new SQLDatabase.FeedReaderDbHelper(this);
            SQLiteDatabase db = Database.getReadableDatabase();

            JSONObject json = new JSONObject();
            // Every value in the data map is a string, so a nested payload such as "param" arrives
            // as JSON text and is parsed separately below.
            Map<String, String> params = remoteMessage.getData();

            json.put("data", new JSONObject(params));

            JSONObject data = json.getJSONObject("data");

            // A message without "function" throws JSONException here and ends in the catch block
            // before anything is written.
            String function = data.getString("function");
            Log.d(TAG, remoteMessage.getFrom() + ": " + json);

            if (function.equals("operator")) {

                String title    = data.getString("title");
                String message  = data.getString("message");
                String param    = data.getString("param");

                JSONObject paramObj = new JSONObject(param);
                Intent intent = new Intent(INTENT_FILTER);

                String mode = paramObj.getString("mode");

                // Blocking marks the session as expired before broadcasting it as "block" with
                // empty image and icon.
                if (mode.equals("blocked")) {
                    MainModule.globalSessionExpired = true;
                    intent.putExtra("function", "block");
                    FirebaseBroadcast("block", title, message, "", "", intent);
                } else {
                    FirebaseBroadcast(mode, title, message, "", "", intent);
                }

            } else if (function.equals("credit")) {

                Intent intent = new Intent(INTENT_FILTER);

                // UPDATE THE BALANCE OF USER
                if (Information.globalUserid.equals(data.getString("accountid"))) {

                    // The update has no WHERE clause, so every row of the profile table gets the
                    // new creditbal.
                    db.execSQL("update " + MainModule.globalTableProfile + " set creditbal=?", new Object[]{data.getString("creditbal")});
                    // UPDATING THE GLOBAL INFORMATION
                    info.LoadProfileInformation();
                    info.BroadcastCreditBalance(Information.globalCreditBalance);
                    intent.putExtra("creditbal",data.getString("creditbal"));

                }

            } else if (function.equals("push")) {

                // All nine keys are required, and a missing one throws before any mode is handled,
                // so nothing is stored.
                String mode = data.getString("mode");
                String title = data.getString("title");
                String message = data.getString("message");
                String image = data.getString("image");
                String date = data.getString("date");
                String time = data.getString("time");
                String icon = data.getString("icon");
                String param = data.getString("param");
                String popup = data.getString("popup");

                JSONObject paramObj = new JSONObject(param);
                Intent intent = new Intent(INTENT_FILTER);

                // For a matching score message, the notification is saved, then the balance is
                // written and reloaded, and finally both the balance broadcast and
                // FirebaseBroadcast carry the new value.
                if (mode.equals("score")) {

                    // UPDATE CREDIT BALANCE
                    if (paramObj.getString("accountid").equals(Information.globalUserid)) {

                        // SAVING THE DATA TO THE DATABASE
                        InsertNotification(db,mode,title,message,image,date,time,icon,param,popup);

                        db.execSQL("update " + MainModule.globalTableProfile + " set creditbal=?", new Object[]{paramObj.getString("creditbal")});
                        // UPDATING THE GLOBAL INFORMATION
                        info.LoadProfileInformation();
                        info.BroadcastCreditBalance(Information.globalCreditBalance);
                        intent.putExtra("creditbal",paramObj.getString("creditbal"));

                        FirebaseBroadcast(mode,title,message,image,icon,intent);

                    }

                } else if (mode.equals("result")) {

                    // UPDATE CREDIT BALANCE
                    if (paramObj.getString("accountid").equals(Information.globalUserid)) {

                        // SAVING THE DATA TO THE DATABASE
                        InsertNotification(db,mode,title,message,image,date,time,icon,param,popup);

                        db.execSQL("update " + MainModule.globalTableProfile + " set creditbal=?", new Object[]{paramObj.getString("creditbal")});

                        // UPDATING THE GLOBAL INFORMATION
                        info.LoadProfileInformation();
                        intent.putExtra("amount",paramObj.getString("amount"));
                        intent.putExtra("creditbal",paramObj.getString("creditbal"));
                        // parseBoolean is true only for the text "true", so any other value sends
                        // cancelled as false.
                        intent.putExtra("cancelled", Boolean.parseBoolean(paramObj.getString("cancelled")));

                        FirebaseBroadcast(mode,title,message,image,icon,intent);

                    }

                } else if (mode.equals("session")) {

                    // CHECK IF USER IS LOGGED IN ANOTHER DEVICE
                    if (paramObj.getString("accountid").equals(Information.globalUserid)) {
                        // The session is ended only when both the device id and the app reference
                        // differ from this install; if either one matches, the message is treated
                        // as coming from this device.
                        if (paramObj.getString("deviceid").equals(MainModule.globalAndroidId) == false &&
                            paramObj.getString("appreference").equals(Information.globalAppReferenceId) == false) {

                            // Once the session is marked expired, later session messages store and
                            // send nothing, so the user is told only once.
                            if (MainModule.globalSessionExpired == false) {
                                // SAVING THE DATA TO THE DATABASE
                                InsertNotification(db,mode,title,message,image,date,time,icon,param,popup);

                                MainModule.globalSessionExpired = true;
                                FirebaseBroadcast(mode,title,message,image,icon,intent);
                                intent.putExtra("function","end_session");
                            }

                        }
                    }

                } else if (mode.equals("block")) {

                    if (paramObj.getString("accountid").equals(Information.globalUserid)) {
                        // SAVING THE DATA TO THE DATABASE
                        InsertNotification(db,mode,title,message,image,date,time,icon,param,popup);

                        MainModule.globalSessionExpired = true;
                        intent.putExtra("function","end_session");
                        FirebaseBroadcast(mode,title,message,image,icon,intent);
                    }

                } else if (mode.equals("request_score")) {

                    // Score requests are matched on agentid, not on accountid or uid like the
                    // other modes.
                    if (paramObj.getString("agentid").equals(Information.globalUserid)) {
                        InsertNotification(db,mode,title,message,image,date,time,icon,param,popup);
                        FirebaseBroadcast(mode,title,message,image,icon,intent);
                    }

                }
                else if (mode.equals("deposit") || mode.equals("withdrawal")) {

                    // Deposit and withdrawal updates are not saved to the notification table; they
                    // are only broadcast, with refno, downline and creditbal extras.
                    if (paramObj.getString("uid").equals(Information.globalUserid)) {

                        intent.putExtra("refno", paramObj.getString("refno"));
                        intent.putExtra("downline", paramObj.getString("downline"));
                        intent.putExtra("creditbal", paramObj.getString("creditbal"));

                        FirebaseBroadcast(mode, title, message, image, icon, intent);
                    }

                }
                else if (mode.equals("new_account")) {

                    if (paramObj.getString("uid").equals(Information.globalUserid)) {
                        InsertNotification(db,mode,title,message,image,date,time,icon,param,popup);
                        FirebaseBroadcast(mode,title,message,image,icon,intent);
                    }

                }
                else if (mode.equals("request_notification")) {

                    if (paramObj.getString("uid").equals(Information.globalUserid)) {

                        // The request counters are a third level of JSON text, nested inside
                        // param, which is itself inside the data map.
                        String request = paramObj.getString("request");
                        JSONObject reqObj = new JSONObject(request);

                        Log.e(TAG, reqObj + "");

                        // Like the balance update, this has no WHERE clause and so writes the four
                        // counters to every row. No FirebaseBroadcast follows, so only the local
                        // table and LoadAccountRequest see the change.
                        db.execSQL("update " + MainModule.globalTableRequest +
                                " set count_score_request=?," +
                                " count_new_account=?," +
                                " count_deposit_request=?," +
                                " count_withdrawal_request=?",
                                new Object[]{reqObj.getString("count_score_request"),
                                        reqObj.getString("count_new_account"),
                                        reqObj.getString("count_deposit_request"),
                                        reqObj.getString("count_withdrawal_request")});

                        // UPDATING THE GLOBAL INFORMATION
                        info.LoadAccountRequest();
                    }

                } else {

                    // Any other mode is broadcast to every recipient, with no user match and
                    // without being stored.
                    FirebaseBroadcast(mode,title,message,image,icon,intent);

                }

            }
            Database.close();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "FIREBASE_TEST: " + e.getMessage() );
        }

    }

    /**
     * Stores a notification under Information.globalUserid. Title and message pass through
     * text_formatting.rchar, while the other values, including the raw param JSON, are stored as
     * received, all as bound arguments.
     */
    public void InsertNotification(SQLiteDatabase db,String mode,String title,String message,String image,String date,String time,String icon,String param,String popup) {
        db.execSQL("insert into " + MainModule.globalTableNotification + " " +
                "(userid,mode,title,message,image,date,time,icon,param,popup) " +
                "values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{Information.globalUserid, mode,
                        text_formatting.rchar(title), text_formatting.rchar(message),
                        image, date, time, icon, param, popup});
    }

    public void FirebaseBroadcast(String function,String title,String message,String image,String icon,Intent intent) {
        Intent inLogin = new Intent(firebase_service.this, activity_login.class);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
        // replaces the app's existing task when the notification is tapped.
        inLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The clock value is cast to int and used as the request code. FLAG_IMMUTABLE is mandatory
        // for apps targeting Android 12 or later.
        PendingIntent pIntent = PendingIntent.getActivity(firebase_service.this, (int) System.currentTimeMillis(), inLogin, PendingIntent.FLAG_IMMUTABLE);

        // In this branch the caller's intent and all its extras, such as creditbal, are not sent;
        // only the notification and inLogin go out.
        if (MainModule.isActivityVisible == false) {
            BuildNotification(title,message,image,MainModule.LoadFavicon(icon),pIntent);
            sendBroadcast(inLogin);
        } else {

            // putExtra replaces any "function" extra the caller set, so receivers always see the
            // value passed in as function.
            intent.putExtra("function", function);
            intent.putExtra("title",title);
            intent.putExtra("message",message);
            sendBroadcast(intent);
        }
    }

    private void BuildNotification(String title, String message,String image,int icon, PendingIntent pIntent) {
        try {

            // icon is a drawable resource id from MainModule.LoadFavicon; decodeResource returns
            // null for a resource it cannot decode, which leaves the large icon empty.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
            // The channel id "evleren" must match the channel created below, or the notification
            // is not shown on Android 8.0 and later.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(firebase_service.this, "evleren")
                    .setContentTitle(title)
                    .setContentText(message.replace("<br>", "\n"))
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pIntent)
                    .setContentInfo(title)
                    .setLargeIcon(bitmap)
                    .setColor(Color.RED)
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.replace("<br>", "\n")));

            try {

                // An empty image keeps the big-text style. Otherwise the picture is downloaded
                // synchronously, which is possible because FCM calls onMessageReceived off the
                // main thread.
                if (image.length() > 0) {
                    // PREVIEW IMAGE WHEN THE ARROW IS CLICKED
                    URL url = new URL(image);
                    InputStream picture = url.openConnection().getInputStream();
                    Bitmap notification_picture = BitmapFactory.decodeStream(picture);
                    picture.close();
                    // BigPictureStyle replaces the text style set above, and the message moves
                    // into the summary text.
                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(notification_picture).setSummaryText(message.replace("<br>", "\n")));
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("notification_picture" , e.getMessage());
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel that already exists does not change its importance or its light
            // and vibration settings, so these values only take effect the first time.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = "evleren";
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        "evleren_app",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("channel description");
                channel.setShowBadge(true);
                channel.canShowBadge();
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                mNotificationManager.createNotificationChannel(channel);
            }

            // The clock-derived id differs between calls, so each notification is posted
            // separately instead of replacing the previous one.
            mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        }
        catch (Exception e) {
            Log.i(TAG, "FIREBASE_TEST: " + e.getMessage() );
        }

    }

    /**
     * This override and the three after it only delegate to FirebaseMessagingService.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

}
