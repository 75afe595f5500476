/*
 * Shows a full-width win popup on a transparent background with a win sound, and after one second
 * reveals the formatted amount with a bounce animation. Tapping the popup closes it, closes any
 * open dialog_notification dialog and opens dialog_notification_result for the same reference
 * number.
 */
package com.evleren.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

public class dialog_you_win {

    /**
     * Static, so other classes can check or close it; each ShowWinEffect call replaces it.
     */
    public static Dialog dialog;
    Context context;
    MainModule mod;
    RelativeLayout popup;

    public dialog_you_win(Context context) {
        this.context = context;
    }

    public void ShowWinEffect(String refno, String amount) {
        try {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_notification_winning);
            popup = dialog.findViewById(R.id.PopupForm);

            mod = new MainModule(context);
            MainModule.SoundFX(context, "win_alert");

            TextView tv_amount = dialog.findViewById(R.id.tv_amount);
            Animation anim = AnimationUtils.loadAnimation(context, R.transition.anim_bounce);
            tv_amount.setText(text_formatting.FormatCurrency(amount));
            // The amount text is set at once, but it is made visible and animated only 1000 ms
            // later.
            new Handler().postDelayed(() -> {
                tv_amount.setVisibility(View.VISIBLE);
                tv_amount.startAnimation(anim);
            }, 1000);

            popup.setOnClickListener(v -> {
                MainModule.SoundFX(context, "btn_click");
                dialog.dismiss();

                // Both the null and isShowing checks are needed, so only a notification dialog
                // that is really open gets dismissed.
                if (dialog_notification.dialog != null && dialog_notification.dialog.isShowing())
                    dialog_notification.dialog.dismiss();
                dialog_notification_result result = new dialog_notification_result(context);
                result.ShowResult(refno);
            });

            //POPUP SETTINGS
            ViewGroup.LayoutParams params = popup.getLayoutParams();
            // Width is the screen width minus 2% of it, truncated: for 1080 px, (int) 21.6 = 21,
            // giving 1059 px.
            params.width = MainModule.globalScreenWidth - (int) (MainModule.globalScreenWidth * 0.02);
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            popup.setLayoutParams(params);

            final WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            // The window animation is set on the attributes before show(), so the popup opens with
            // it.
            wmlp.windowAnimations = android.R.style.Animation_InputMethod;
            dialog.show();
        } catch (Exception e) {
            // Any failure during setup is only printed, so the popup simply does not appear.
            e.printStackTrace();
        }

    }
}
