package com.evleren.app;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** A device parcels a broadcast's intent when it is sent: what the sender changes afterwards never reaches the receivers. */
@Implements(className = "android.app.ContextImpl")
public class ShadowParceledBroadcast extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        // Receivers get this copy, so extras the sender puts into its own intent later never reach
        // them.
        super.sendBroadcast(new Intent(intent));
    }
}
