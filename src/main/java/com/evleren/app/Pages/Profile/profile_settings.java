/*
 * Shows settings for animation volume, commission display and the favourites menu, and decides
 * what to keep when the user leaves. The entry values of the volume and the favourites flag are
 * copied into fields so CheckChanges can tell whether anything differs. The slider writes
 * Information.globalAnimationVolume as soon as it is released, and the favourites checkbox toggles
 * the menu at once. Both checkbox values reach Information only when a confirmation dialog is
 * accepted, which is followed by ApplyAppSettings and a return to the profile fragment. Declining
 * the leave prompt restores the entry volume and the favourites menu.
 */
package com.evleren.app.Pages.Profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

@SuppressWarnings({"unchecked", "unused"})
public class profile_settings extends Fragment implements BackFragment {
    View rootView;
    Context context;
    profile profileMain;
    MainModule mod;
    SeekBar sb_anim;
    TextView tv_anim_value;
    Button btn_apply;
    CheckBox cb_display_commission, cb_display_fav;
    // Snapshot of the global volume and favourites flag taken in onCreateView; CheckChanges
    // compares the globals against these, and the No branch restores the volume from this
    // snapshot.
    float current_anim_volume;
    boolean current_display_fav;

    public profile_settings(Context context) {
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        setHasOptionsMenu(true);
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "GAME PROFILE", "SETTINGS", false);

        mod = new MainModule(context);
        current_anim_volume = Information.globalAnimationVolume;
        current_display_fav = Information.globalDisplayFav;
        sb_anim = rootView.findViewById(R.id.volumeAnimation);
        tv_anim_value = rootView.findViewById(R.id.textAnimationValue);

        cb_display_commission = rootView.findViewById(R.id.cb_display_commission);
        // The commission checkbox only plays a sound here; its state is read only when a dialog is
        // confirmed.
        cb_display_commission.setOnCheckedChangeListener((buttonView, isChecked) -> MainModule.SoundFX(context, "selection"));

        cb_display_fav = rootView.findViewById(R.id.cb_display_fav);
        // Setting the initial state before the listener below is attached keeps this setup from
        // playing the sound or toggling the favourites menu.
        cb_display_fav.setChecked(Information.globalDisplayFav);

        cb_display_fav.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MainModule.SoundFX(context, "selection");
            current_display_fav = cb_display_fav.isChecked();
            MainActivity.FavMenuVisible(current_display_fav);
        });

        // Shown for agents, master agents, or a commission rate above zero. The rate is parsed
        // only when neither agent flag is set, and a rate string that is not a number then makes
        // parseDouble throw.
        cb_display_commission.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent || (Double.parseDouble(Information.globalCommissionRate) > 0) ? View.VISIBLE : View.GONE);
        cb_display_commission.setChecked(Information.globalDisplayCommission);
        btn_apply = rootView.findViewById(R.id.btn_apply);

        // The slider scale is twice the volume percentage, truncated before doubling: a volume of
        // 0.5 gives 50 and then 100, and 0.255 gives 25 and then 50. The label shows the raw
        // progress value.
        int n = (int) (Information.globalAnimationVolume * 100F) * 2;
        sb_anim.setProgress(n);
        tv_anim_value.setText(n + "%");

        sb_anim.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_anim_value.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The reverse mapping halves the progress with integer division before scaling, so
                // progress 51 gives 25 and a volume of 0.25; odd positions round down.
                if (seekBar.getProgress() == 0)
                    Information.globalAnimationVolume = 0.01f; // min. 1%
                else
                    Information.globalAnimationVolume = seekBar.getProgress() / 2 / 100F;
                MainModule.SoundFX(context, "success_alert");
            }
        });

        btn_apply.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            // Apply asks for confirmation first; cancelling only closes the dialog and leaves
            // every pending change in place.
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Confirmation")
                    .setContentText("Are you sure you want to continue?")
                    .setConfirmText("Yes")
                    .setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        // Both checkbox values are written to Information before ApplyAppSettings
                        // is called.
                        Information.globalDisplayCommission = cb_display_commission.isChecked();
                        Information.globalDisplayFav = cb_display_fav.isChecked();
                        mod.ApplyAppSettings();
                        MainModule.BackwardFragment(context, profileMain);
                    })
                    .setCancelButton("Cancel", sweetAlertDialog -> {
                        MainModule.SoundFX(context, "popup_push");
                        sweetAlertDialog.dismissWithAnimation();
                    }).show();
        });

        LinearLayout btn_back_page = rootView.findViewById(R.id.btn_back_page);
        btn_back_page.setOnClickListener(v-> CheckChanges());

        return rootView;
    }

    @Override

    public boolean onBackPressed() {
        CheckChanges();
        return false;
    }

    public void CheckChanges() {
        // Only the volume and the favourites flag are compared, using exact equality. An entry
        // volume of 0.25 maps to progress 50, which reads back as 0.25 and counts as unchanged. An
        // entry of 0.255 also maps to 50 but reads back as 0.25, so it counts as changed. A change
        // to the commission checkbox alone does not bring up this prompt.
        if (current_anim_volume == Information.globalAnimationVolume && current_display_fav == Information.globalDisplayFav) {
            MainModule.BackwardFragment(context, profileMain);
        } else {
            MainModule.SoundFX(context, "btn_click");
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Confirmation")
                    .setContentText("You have changes currently not save. Do you want to apply changes?")
                    .setConfirmText("Yes")
                    .setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        Information.globalDisplayCommission = cb_display_commission.isChecked();
                        Information.globalDisplayFav = cb_display_fav.isChecked();
                        mod.ApplyAppSettings();
                        MainModule.BackwardFragment(context, profileMain);
                    })
                    .setCancelButton("No", sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        // Declining restores the entry volume, and the favourites menu goes back to
                        // the stored flag, dropping the checkbox change.
                        Information.globalAnimationVolume = current_anim_volume;
                        MainActivity.FavMenuVisible(Information.globalDisplayFav);
                        // ApplyAppSettings runs again with the restored volume and the stored
                        // flags, which this branch leaves unchanged, before going back.
                        mod.ApplyAppSettings();
                        MainModule.BackwardFragment(context, profileMain);
                    }).show();
        }
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
