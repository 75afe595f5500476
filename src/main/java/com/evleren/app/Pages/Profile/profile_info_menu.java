/*
 * Menu screen under the game profile that opens one of four sub-screens: update info, change
 * avatar, change password and deposit instructions. Each button creates a new fragment with the
 * shared Context and hands it to MainModule.ForwardFragment. The deposit instruction entry is
 * shown only to agents and master agents, and back navigation returns to a new profile fragment.
 */
package com.evleren.app.Pages.Profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile_info_menu extends Fragment implements BackFragment {
    View rootView;
    LinearLayout MainLayout;
    SweetAlertDialog pd;
    profile profileMain;

    Context context;
    MainModule mod;
    Information info;


    public profile_info_menu(Context ctx) {
        context = ctx;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_info_menu, container, false);
        setHasOptionsMenu(true);

        // The profile instance is both the SetupFragment parent and the target of onBackPressed.
        profileMain = new profile(context);
        MainModule.SetupFragment(context,rootView,profileMain,"GAME PROFILE", "PROFILE MENU",true);

        MainLayout = rootView.findViewById(R.id.MainLayout);
        MainLayout.setBackground(null);

        mod = new MainModule(context);
        info = new Information(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);


        LinearLayout btn_updateinfo = rootView.findViewById(R.id.btn_update_info);
        LinearLayout btn_changeavatar = rootView.findViewById(R.id.btn_change_avatar);
        LinearLayout btn_changepassword = rootView.findViewById(R.id.btn_change_password);
        LinearLayout btn_deposit_instruction = rootView.findViewById(R.id.btn_deposit_instruction);

        btn_updateinfo.setOnClickListener(view -> {
            profile_info_details fragment = new profile_info_details(context);
            MainModule.ForwardFragment(context,fragment);
        });

        btn_changeavatar.setOnClickListener(view -> {
            // The avatar screen is opened with its boolean flag set to false.
            profile_info_avatar fragment = new profile_info_avatar(context,false);
            MainModule.ForwardFragment(context,fragment);
        });

        btn_changepassword.setOnClickListener(view -> {
            profile_info_password fragment = new profile_info_password(context);
            MainModule.ForwardFragment(context,fragment);
        });

        btn_deposit_instruction.setOnClickListener(view -> {
            profile_info_deposit_instruction fragment = new profile_info_deposit_instruction(context);
            MainModule.ForwardFragment(context,fragment);
        });
        // The entry is visible when the user is an agent or a master agent and GONE otherwise, so
        // it takes no layout space; the click listener stays attached either way.
        btn_deposit_instruction.setVisibility((Information.globalIsAgent || Information.globalIsMasterAgent)? View.VISIBLE: View.GONE);


        return rootView;
    }


    @Override
    public boolean onBackPressed() {
        // Back returns to the profile screen created in onCreateView.
        MainModule.BackwardFragment(context,profileMain);
        return false;
    }
    @Override
    public int getBackPriority() {
        return 0;
    }
}
