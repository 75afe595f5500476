/*
 * Builds one transparent, title-less progress dialog at construction; ShowProgress displays it and
 * DismissProgress closes it. Each show starts a 10-second CountDownTimer whose finish calls
 * DismissProgress, so the dialog closes by itself if nothing else does.
 */
package com.evleren.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Window;

import com.evleren.app.R;

public class dialog_progress{
    public Dialog progress;
    Context context;
    CountDownTimer timer;
    public dialog_progress(Context context) {
        this.context=context;
        progress=new Dialog(this.context, R.style.AppTheme_Dialog);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.dialog_progress);
        progress.setCanceledOnTouchOutside(false);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * A call while the dialog is already showing does nothing, so the 10-second limit is not
     * restarted.
     */
    public void ShowProgress() {
        if(progress==null){
            return;
        }
        if(!progress.isShowing()){
            // Dismiss automatically after 10 seconds; an earlier show's timer is cancelled so it
            // cannot close this one early
            if(timer!=null) timer.cancel();
            timer=new CountDownTimer(10000,1000){

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    DismissProgress();
                }
            }.start();
            progress.show();

        }
    }

    /**
     * The isShowing check makes a late timer finish after a manual dismiss do nothing.
     */
    public void DismissProgress() {
        if(progress==null){
            return;
        }
        if(progress.isShowing()){
            progress.dismiss();
        }
    }
}
