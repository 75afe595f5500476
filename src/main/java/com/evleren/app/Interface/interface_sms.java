/*
 * Callback contract that hands an implementer a recipient string and message text.
 */
package com.evleren.app.Interface;

public interface interface_sms {
    void handleSms(String recepient, String message);
}
