/*
 * Receives incoming SMS broadcasts and passes each message's sender and body to the interface_sms
 * handler given at construction, then logs the body and, when MainModule.isEncrypted accepts it,
 * its decrypted form.
 */
package com.evleren.app.Libraries.Sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.evleren.app.Interface.interface_sms;
import com.evleren.app.Module.MainModule;

public class sms_receiver extends BroadcastReceiver {

    interface_sms handler;

    static String TAG = "SMSReceiver";

    public sms_receiver(interface_sms _handle_sms) {
        handler = _handle_sms;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the SMS_RECEIVED action is handled; on devices below KitKat the receiver does
        // nothing.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
                // One broadcast may carry several PDUs, so the handler is called once per
                // SmsMessage, in order.
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                for (SmsMessage sms : messages) {
                    String number = sms.getOriginatingAddress();
                    String body = sms.getMessageBody();
                    handler.handleSms(number, body);

                    Log.i(TAG, "Encrypted: " + body);
                    if(MainModule.isEncrypted(body))
                        Log.i(TAG, "Decrypted: " + MainModule.Decrypt(body));

                }
            }
        }

    }

}
