/*
 * Builds, from one Android context, a progress dialog, an Information helper and a
 * firebase_process, and keeps each in a field; the constructor starts no requests and no writes.
 */
package com.evleren.app.Pages.Home.Game;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evleren.app.Module.Information;

public class api_process {

    Information info;
    SweetAlertDialog pd;

    firebase_process process;

    Context context;


    public api_process(Context context){
        this.context = context;

        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        info = new Information(context);

        process = new firebase_process(context);



    }
}
