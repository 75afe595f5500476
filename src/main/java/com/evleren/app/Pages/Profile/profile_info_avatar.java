/*
 * Lets the user pick one of eight built-in avatars or crop a photo from the album, then posts the
 * chosen image to the profile endpoint. AvatarIndicator keeps isFocused, the highlight and
 * PhotoLarge in step. After a crop, onActivityResult fills PhotoLarge and sets custom_photo. The
 * Apply button checks these values before calling UpdatePhoto. UpdatePhoto builds the request,
 * asks for confirmation and only then queues it. On success it refreshes the stored profile and
 * returns to the screen chosen by the dashboard flag.
 */
package com.evleren.app.Pages.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Pages.Home.dashboard;
import com.evleren.app.R;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class profile_info_avatar extends Fragment implements BackFragment {
    Context context;
    Button btnApply;
    MainModule mod;
    Information info;
    SweetAlertDialog pd;
    StringRequest postRequest;
    profile_info_menu parent;
    dashboard dashBoardMain;
    /**
     * dashboard picks where this screen returns to and which titles it shows. custom_photo becomes
     * true only after a crop loads, and goes back to false whenever a non-upload key is chosen.
     */
    boolean dashboard, custom_photo;
    ImageView avt_01,avt_02,avt_03,avt_04,avt_05,avt_06,avt_07,avt_08,avt_upload;
    /**
     * Bitmap that UpdatePhoto sends. It holds a preset scaled with size 300 or a crop scaled with
     * size 400, and it is not cleared when focus moves to "upload".
     */
    Bitmap PhotoLarge;
    /**
     * Selection key: "01" to "08", "upload", or the stored avatar value set on open. It is also
     * posted as the avatar parameter.
     */
    String isFocused;
    View rootView;

    /**
     * Keeps the context used for views, dialogs and sounds. The dashboard flag decides the back
     * target and titles in onCreateView, in onBackPressed and after a successful update.
     */
    public profile_info_avatar(Context context, boolean dashboard) {
        this.context = context;
        this.dashboard = dashboard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        // Main Layout
        rootView = inflater.inflate(R.layout.fragment_profile_info_avatar, container, false);
        setHasOptionsMenu(true);
        // Both back targets are created here, but only the one chosen by dashboard is ever passed
        // on.
        parent = new profile_info_menu(context);
        dashBoardMain = new dashboard(context);
        // With dashboard true the screen goes back to the dashboard under the title "GAME";
        // otherwise it goes back to the profile menu under "GAME PROFILE".
        MainModule.SetupFragment(context, rootView, !dashboard ? parent : dashBoardMain, dashboard ? "GAME" : "GAME PROFILE", "CHANGE AVATAR", true);

        mod = new MainModule(context);
        info = new Information(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        // Button Apply
        btnApply = rootView.findViewById(R.id.btn_apply);
        // There are three cases. An upload is sent only after a crop has loaded. Reselecting the
        // avatar already stored is refused. Any other preset sends the bitmap that AvatarIndicator
        // prepared.
        btnApply.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            if(isFocused.equals("upload")) {
                if (custom_photo) {
                    UpdatePhoto(PhotoLarge);
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    Toast.makeText(context, "Please select photo from album.", Toast.LENGTH_SHORT).show();
                }
            } else if(isFocused.equals(Information.globalProfileAvatar)){
                MainModule.SoundFX(context, "error_confirm");
                Toast.makeText(context, "Please select new avatar to update", Toast.LENGTH_SHORT).show();
            } else {
                UpdatePhoto(PhotoLarge);
            }});

        avt_01 = rootView.findViewById(R.id.avatar_01);
        avt_02 = rootView.findViewById(R.id.avatar_02);
        avt_03 = rootView.findViewById(R.id.avatar_03);
        avt_04 = rootView.findViewById(R.id.avatar_04);
        avt_05 = rootView.findViewById(R.id.avatar_05);
        avt_06 = rootView.findViewById(R.id.avatar_06);
        avt_07 = rootView.findViewById(R.id.avatar_07);
        avt_08 = rootView.findViewById(R.id.avatar_08);
        avt_upload = rootView.findViewById(R.id.avatar_upload);

        avt_01.setOnClickListener(view -> {AvatarIndicator("01");});
        avt_02.setOnClickListener(view -> {AvatarIndicator("02");});
        avt_03.setOnClickListener(view -> {AvatarIndicator("03");});
        avt_04.setOnClickListener(view -> {AvatarIndicator("04");});
        avt_05.setOnClickListener(view -> {AvatarIndicator("05");});
        avt_06.setOnClickListener(view -> {AvatarIndicator("06");});
        avt_07.setOnClickListener(view -> {AvatarIndicator("07");});
        avt_08.setOnClickListener(view -> {AvatarIndicator("08");});
        // Focus moves to upload before the cropper opens, so Apply stays refused until
        // onActivityResult sets custom_photo. Passing this fragment to start routes the result
        // back to onActivityResult here.
        avt_upload.setOnClickListener(view -> {
            AvatarIndicator("upload");
            // The crop box is locked to a 5:6 ratio with guidelines shown.
            CropImage.activity()
                    .setAspectRatio(5, 6)
                    .setFixAspectRatio(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(getContext(), profile_info_avatar.this);
        });

        // Highlights the stored avatar on open, so Apply refuses until something else is chosen.
        // For example, a stored "03" focuses avt_03 and loads img_avatar_03 into PhotoLarge.
        AvatarIndicator(Information.globalProfileAvatar);

        // Return Layout
        return rootView;
    }

    /**
     * Sets the focus and redraws the highlight: all eight preset borders are cleared, then only
     * the matching one is set. For "01" to "08", PhotoLarge becomes that drawable scaled with size
     * 300. For "upload" or any other value, nothing is highlighted and PhotoLarge keeps what it
     * held.
     */
    public void AvatarIndicator(String val){
        isFocused = val;
        MainModule.SoundFX(context, "selection");
        avt_01.setBackgroundResource(0);
        avt_02.setBackgroundResource(0);
        avt_03.setBackgroundResource(0);
        avt_04.setBackgroundResource(0);
        avt_05.setBackgroundResource(0);
        avt_06.setBackgroundResource(0);
        avt_07.setBackgroundResource(0);
        avt_08.setBackgroundResource(0);

        // Choosing a preset discards an earlier crop, so going back to upload needs a new crop
        // before Apply accepts it.
        if(!isFocused.equals("upload")){
            custom_photo = false;
        }

        if(isFocused.equals("01")){
            avt_01.setBackgroundResource(R.drawable.profile_avatar_focus);
            PhotoLarge = imageProportion(R.drawable.img_avatar_01, 300);
        } else if(isFocused.equals("02")){
            avt_02.setBackgroundResource(R.drawable.profile_avatar_focus);
            PhotoLarge = imageProportion(R.drawable.img_avatar_02, 300);
        } else if(isFocused.equals("03")){
            avt_03.setBackgroundResource(R.drawable.profile_avatar_focus);
            PhotoLarge = imageProportion(R.drawable.img_avatar_03, 300);
        } else if(isFocused.equals("04")){
            avt_04.setBackgroundResource(R.drawable.profile_avatar_focus);
            PhotoLarge = imageProportion(R.drawable.img_avatar_04, 300);
        } else if(isFocused.equals("05")){
            avt_05.setBackgroundResource(R.drawable.profile_avatar_focus);
            PhotoLarge = imageProportion(R.drawable.img_avatar_05, 300);
        } else if(isFocused.equals("06")){
            avt_06.setBackgroundResource(R.drawable.profile_avatar_focus);
            PhotoLarge = imageProportion(R.drawable.img_avatar_06, 300);
        } else if(isFocused.equals("07")){
            avt_07.setBackgroundResource(R.drawable.profile_avatar_focus);
            PhotoLarge = imageProportion(R.drawable.img_avatar_07, 300);
        } else if(isFocused.equals("08")){
            avt_08.setBackgroundResource(R.drawable.profile_avatar_focus);
            PhotoLarge = imageProportion(R.drawable.img_avatar_08, 300);
        }

    }

    /**
     * Decodes the drawable resource, then scales it through MainModule.getProportionalBitmap with
     * the given size.
     */
    private Bitmap imageProportion(int src, int size){
        Bitmap original = BitmapFactory.decodeResource(context.getResources(), src);
        return mod.getProportionalBitmap(original, size, "X");
    }

    @Override
    public boolean onBackPressed() {
        // Goes back to the same target that onCreateView chose from the dashboard flag.
        MainModule.BackwardFragment(context, !dashboard ? parent : dashBoardMain);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
    /**
     * Acts only on the cropper's request code. On RESULT_OK it loads the cropped image, shows it
     * in the upload slot and keeps it in PhotoLarge, both scaled with size 400, then sets
     * custom_photo. If loading throws IOException, the trace is printed and the earlier state
     * stays.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                Bitmap bitmap;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), resultUri);
                    avt_upload.setImageBitmap(mod.getProportionalBitmap(bitmap,  400, "X"));
                    PhotoLarge = mod.getProportionalBitmap(bitmap,  400, "X");
                    custom_photo = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Encodes the bitmap as a Base64 PNG and builds the POST request. The request is queued only
     * if the confirmation dialog is confirmed; Cancel drops it.
     */
    public void UpdatePhoto(Bitmap bitmap){

        // Convert Image to Base64
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT adds line
        // breaks to the encoded string.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspProfile, response -> {
            try {
                // The progress dialog closes before parsing, so it is gone on every path through
                // the response.
                pd.dismiss();
                JSONObject json = new JSONObject(response.trim());
                if (json.getString("status").equals("OK")) {
                    // If the local profile table update returns false, no dialog appears and the
                    // screen stays as it is.
                    if(info.UpdateAppEngineTable(json, MainModule.globalTableProfile)) {
                        info.LoadProfileInformation();
                        MainModule.SoundFX(context, "success_alert");
                        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                        dialog.setTitleText("Hurray!");
                        dialog.setContentText(json.getString("message"));
                        dialog.setCancelable(false);
                        dialog.setConfirmText("Done");
                        dialog.setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismissWithAnimation();
                            context.getCacheDir().delete();
                            // The flag and the Picasso invalidate make the next load of the
                            // profile photo URL skip its cached copy.
                            Information.isAvatarChanged = true;
                            Picasso.get().invalidate(Information.globalProfilePhotoURL);
                            MainModule.BackwardFragment(context, !dashboard ? parent : dashBoardMain);
                        });
                        dialog.show();
                    }
                } else if(json.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, json.getString("errorcode"), "Whoops!", json.getString("message"), "Try Again");
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    Toast.makeText(context,
                            MainModule.globalEnableErrorMessage ?
                                    MainModule.globalErrorPopupMessage
                                    : json.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MainModule.SoundFX(context, "error_confirm");
                Toast.makeText(context,
                        MainModule.globalEnableErrorMessage ?
                                MainModule.globalErrorPopupMessage
                                : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            pd.dismiss();
            MainModule.SoundFX(context, "error_confirm");
            Toast.makeText(context,
                    MainModule.globalEnableErrorMessage ?
                            MainModule.globalErrorPopupMessage
                            : error.toString().trim(), Toast.LENGTH_SHORT).show();
        }){
            // Volley calls this when it builds the body, so avatar carries isFocused at send time.
            // The image string was fixed when UpdatePhoto ran.
            @Override
            protected Map<String, String> getParams() {
                // Posting to the Link
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("update_photo"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("avatar", isFocused);
                params.put("encodedImage", encodedImage);
                return params;
            }
        };

        SweetAlertDialog dialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        dialog.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            // Initial timeout of 0 ms, DEFAULT_MAX_RETRIES retries, backoff multiplier 1.0.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, (float)1.0));
            MainModule.PostQueue.add(postRequest);
        });
        dialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation(); });
        dialog.show();
    }

}
