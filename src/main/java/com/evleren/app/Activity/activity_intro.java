/*
 * Shows a black intro screen, then opens the login activity and closes itself. It goes at once
 * when the profile table already exists, and otherwise after a 6000 ms delay posted on a Handler.
 */
package com.evleren.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.evleren.app.Libraries.Others.ssl_handler;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

public class activity_intro extends AppCompatActivity {

    MainModule mod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        getWindow().getDecorView().setBackgroundColor(0xFF000000);

        mod = new MainModule(this);
        if (mod.isTableExists(mod.globalTableProfile)){
            startActivity(new Intent(this, activity_login.class));
            finish();
        } else {
            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, activity_login.class));
                finish();
            },6000);
        }

        // This runs on both paths, because finish() only schedules closing and onCreate still
        // completes.
        new ssl_handler().handleSSLHandshake();

    }
}
