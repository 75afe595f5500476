/*
 * Shows the stored deposit instruction in an editable field and, after confirmation, posts the
 * edited text to the profile endpoint. On an OK status, Information.globalDepositInstruction is
 * replaced with the field's text, and OKAY returns to the profile menu. ERROR, other statuses,
 * network failures and parse failures each show an error dialog or toast. The back key and the
 * success path both go to the profile menu instance created in onCreateView.
 */
package com.evleren.app.Pages.Profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class profile_info_deposit_instruction extends Fragment implements BackFragment {
    Context context;
    MainModule mod;
    SweetAlertDialog pd;
    StringRequest postRequest;
    profile_info_menu parent;
    View rootView;
    LinearLayout MainLayout;
    EditText tv_instruction;
    Button btnApply;
    /**
     * Keeps the context used for views, dialogs and sounds.
     */
    public profile_info_deposit_instruction(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        // Main Layout
        rootView = inflater.inflate(R.layout.fragment_profile_deposit_instruction, container, false);
        setHasOptionsMenu(true);
        // parent is the target both for the back key and for the return after a successful save.
        parent = new profile_info_menu(context);
        MainModule.SetupFragment(context , rootView, parent, "PROFILE MENU", "DEPOSIT INSTRUCTION", true);

        // Object Mapping
        mod = new MainModule(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        //LayoutName
        MainLayout = rootView.findViewById(R.id.MainLayout);

        // Clears the background drawable set on the layout.
        MainLayout.setBackground(null);

        tv_instruction = rootView.findViewById(R.id.tv_instruction);

        // Prefills the field with the cached instruction, so the user edits the current value.
        tv_instruction.setText(Information.globalDepositInstruction);

        // Button Apply
        btnApply = rootView.findViewById(R.id.btn_apply);
        btnApply.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            UpdateDepositInstruction();
        });

        // Return Layout
        return rootView;
    }

    // Submits the edited deposit instruction after confirmation
    public void UpdateDepositInstruction(){
        // Rebuilt each time Apply is pressed and queued only on Confirm, so Cancel leaves nothing
        // sent.
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspProfile, response -> {
            try {
                pd.dismiss();
                JSONObject json = new JSONObject(response.trim());
                if (json.getString("status").equals("OK")) {
                    // OKAY dismisses the dialog and goes back to the profile menu.
                    SweetAlertDialog dialog = mod.ShowSuccessDialog(json.getString("message"), "OKAY");
                    dialog.setConfirmClickListener(sweetAlertDialog -> {
                        MainModule.SoundFX(context, "popup_push");
                        sweetAlertDialog.dismissWithAnimation();
                        MainModule.BackwardFragment(context, parent);
                    });
                    // Reads the field again here, at response time, and updates the cached value
                    // right after the success dialog is built.
                    Information.globalDepositInstruction = text_formatting.ConvertTexttoString(tv_instruction.getText());
                } else if (json.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, json.getString("errorcode"), "Whoops!", json.getString("message"), "Try Again");
                } else {
                    // Statuses other than OK and ERROR show the generic message when
                    // globalEnableErrorMessage is set, and the server's message otherwise.
                    MainModule.ShowErrorDialog(context, "Whoops!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : json.getString("message"), "Try Again");
                }
            } catch (JSONException e) {
                pd.dismiss();
                MainModule.SoundFX(context, "error_confirm");
                Toast.makeText(context,
                        MainModule.globalEnableErrorMessage ?
                                MainModule.globalErrorPopupMessage
                                : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            pd.dismiss();
            // A network failure uses the same message choice, with Volley's error text in place of
            // the server message.
            MainModule.ShowErrorDialog(context, "Whoops!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");
        }){
            @Override
            protected Map<String, String> getParams() {
                // Posting to the Link
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("deposit_instruction"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                // The text is read when Volley builds the body, not when UpdateDepositInstruction runs.
                params.put("instruction", text_formatting.ConvertTexttoString(tv_instruction.getText()));
                return params;
            }
        };

        SweetAlertDialog dialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        dialog.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            // Initial timeout of 0 ms, 0 retries and backoff 1.0, so a failed send is reported
            // once and not resent.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, (float)1.0));
            MainModule.PostQueue.add(postRequest);
        });
        dialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation(); });
        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the same profile menu instance used after a successful save.
        MainModule.BackwardFragment(context, parent);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
