/*
 * Builds a three-step deposit form. In step one the user picks an account from the rows of the
 * operator bank table. Step two takes the deposit type, sender name, amount, date and time. Step
 * three confirms and posts the form with a receipt image. onCreateView inflates the layout, reads
 * the table and wires every listener; choosing a bank writes bankid, remittanceid,
 * isOperatorAccount and isBank, which DepositTypeSelection, SecurityCheck and the request
 * parameters read later. The receipt bitmap comes in through the static
 * create_deposit_set_attachment_page, which needs iv_receipt to have been set by onCreateView
 * first. SubmitDeposit asks for confirmation, sends one POST, and on an OK status updates the
 * local deposit table and navigates back to parent.
 */
package com.evleren.app.Pages.Profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import moe.feng.common.stepperview.VerticalStepperItemView;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class profile_deposit_create extends Fragment implements BackFragment {
    /**
     * Static, and overwritten by every onCreateView; DepositTypeSelection resolves the checked
     * radio id through it, so it must point at this fragment's current layout.
     */
    public static View rootView;

    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;

    StringRequest postRequest;

    // modules
    SQLRecords rec;
    MainModule mod;
    Information info;
    Context context;
    SweetAlertDialog pd;

    /**
     * Created in onCreateView and used as the fragment to return to, both on back press and after
     * a successful deposit.
     */
    profile_deposits_upline parent;

    AlertDialog ad;
    SimpleDateFormat formatter, timeformatter;

    private int mHour, mMinute;
    /**
     * EncodedEvidenceImage holds the Base64 JPEG of the receipt, filled just before the request is
     * built. appreference is a random UUID made once per onCreateView, so every submit from the
     * same form carries the same reference.
     */
    private String EncodedEvidenceImage = "", appreference = "";
    VerticalStepperItemView[] mSteppers;

    Button btn_upload, btn_next, btn_confirm, btn_deposit_date, btn_deposit_time, btnSearch;
    LinearLayout group_operator_bank;
    RadioGroup grp_deposit_option;
    RadioButton rad_online_transfer, rad_cash_deposit;

    /**
     * Static so that the static attachment method can set it without a fragment instance;
     * SubmitDeposit refuses to post while it is null.
     */
    static Bitmap receipt = null;
    static ImageView iv_receipt;
    TextView tv_account_name_label;
    EditText tv_amount, tv_note, tv_referenceno, tv_sender_account_name;

    private boolean isOperatorAccount = false, isBank = false;
    /**
     * Both stay empty until a bank option is checked; while bankid is empty, clicks on the second
     * stepper are ignored.
     */
    private String bankid = "", remittanceid = "";
    /**
     * Holds the index of the checked deposit option within grp_deposit_option, or 0 for a non-bank
     * account. Any value but 1 (including -1, when the option group has no checked button) is an
     * online transfer needing a sender name.
     */
    private int isCDM;

    /**
     * btnSearch may be null; the success handler checks for that before clicking it.
     */
    public profile_deposit_create(Context ctx, Button btnSearch) {
        this.context = ctx;
        this.btnSearch = btnSearch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deposit_create, container, false);
        setHasOptionsMenu(true);

        parent = new profile_deposits_upline(context);
        MainModule.SetupFragment(context, rootView, parent, "DEPOSITS", "CREATE", true);

        // A new reference per form view; see the field for why it is kept rather than made per
        // submit.
        appreference = UUID.randomUUID().toString();
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        // Cleared so that a receipt picked in an earlier form cannot satisfy the receipt check of
        // this one.
        receipt = null;
        mod = new MainModule(context);
        info = new Information(context);
        rec = new SQLRecords(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        grp_deposit_option = rootView.findViewById(R.id.grp_deposit_option);
        rad_online_transfer = rootView.findViewById(R.id.rad_online_transfer);
        rad_cash_deposit = rootView.findViewById(R.id.rad_cash_deposit);
        tv_account_name_label = rootView.findViewById(R.id.tv_account_name_label);
        tv_sender_account_name = rootView.findViewById(R.id.tv_sender_account_name);

        btn_deposit_date = rootView.findViewById(R.id.btn_deposit_date);
        btn_deposit_time = rootView.findViewById(R.id.btn_deposit_time);
        tv_note = rootView.findViewById(R.id.tv_note);
        tv_referenceno = rootView.findViewById(R.id.tv_referenceno);
        tv_amount = rootView.findViewById(R.id.tv_amount);
        iv_receipt = rootView.findViewById(R.id.iv_receipt);
        btn_upload = rootView.findViewById(R.id.btn_upload);
        btn_next = rootView.findViewById(R.id.btn_next);

        mSteppers = new VerticalStepperItemView[3];
        mSteppers[0] = rootView.findViewById(R.id.stepper_0);
        mSteppers[1] = rootView.findViewById(R.id.stepper_1);
        mSteppers[2] = rootView.findViewById(R.id.stepper_2);
        // The three steppers are bound so that nextStep and prevStep on one item move the active
        // step to its neighbour.
        VerticalStepperItemView.bindSteppers( mSteppers );
        mSteppers[0].setOnClickListener((v) -> {
            MainModule.SoundFX(context, "selection");
            // Clicking the first step steps back from the second, returning the user to the bank
            // choice.
            mSteppers[1].prevStep();
        });
        mSteppers[1].setOnClickListener((v) -> {
            if(bankid.isEmpty()) {
                return;
            }

            MainModule.SoundFX(context, "selection");
            mSteppers[0].nextStep();
            mSteppers[2].prevStep();
        });
        // The third step and the Next button both validate with override false, so they only move
        // on to the confirm step and never submit directly.
        mSteppers[2].setOnClickListener((v) -> {
            MainModule.SoundFX(context, "selection");
            SecurityCheck(false);
        });
        btn_next.setOnClickListener((v) -> {
            MainModule.SoundFX(context, "btn_click");
            SecurityCheck(false);
        });

        group_operator_bank = rootView.findViewById(R.id.group_operator_bank);
        // If the table does not exist, no bank options are added and bankid can never be set, so
        // the form cannot move past step one.
        if(mod.isTableExists(MainModule.globalTableOperatorBank)) {
            Cursor c = db.rawQuery("Select * from "+MainModule.globalTableOperatorBank, null);

            if (c.moveToFirst()) {
                do {
                    View banklist = LayoutInflater.from(context).inflate(R.layout.layout_bank_option, group_operator_bank, false);
                    LinearLayout layout_bank_account = banklist.findViewById(R.id.layout_bank_account);
                    RadioButton option_bank = banklist.findViewById(R.id.option_bank);
                    ImageView iv_bank_logo = banklist.findViewById(R.id.iv_bank_logo);
                    TextView tv_bank_name = banklist.findViewById(R.id.tv_bank_name);
                    TextView tv_account_no = banklist.findViewById(R.id.tv_account_no);
                    TextView tv_account_name = banklist.findViewById(R.id.tv_account_name);

                    final String id = c.getString(c.getColumnIndex("id")),
                            remittanceid = c.getString(c.getColumnIndex("remittanceid")),
                            bankname = c.getString(c.getColumnIndex("bankname")),
                            accountnumber = c.getString(c.getColumnIndex("accountnumber")),
                            accountname = c.getString(c.getColumnIndex("accountname"));
                    // isoperator counts only when its text parses as true (Boolean.parseBoolean,
                    // case-insensitive); isbank counts only when the text is exactly "1", so
                    // "true" there gives false.
                    final boolean isOperatorAcc = Boolean.parseBoolean(c.getString(c.getColumnIndex("isoperator"))),
                            isBankAcc = c.getString(c.getColumnIndex("isbank")).equals("1");

                    banklist.setTag(id);
                    tv_bank_name.setText(bankname);
                    tv_account_no.setText(accountnumber);
                    tv_account_name.setText(accountname);

                    layout_bank_account.setOnClickListener((v) ->{
                        MainModule.SoundFX(context, "selection");
                        option_bank.setChecked(true);
                    });

                    // Each option is inflated in its own row rather than inside one RadioGroup, so
                    // mutual exclusion is done by hand: unchecking the previous button fires this
                    // listener again with isChecked false, which only resets that row's background
                    // and returns.
                    option_bank.setOnCheckedChangeListener((v, isChecked) -> {
                        layout_bank_account.setBackgroundResource((isChecked) ? R.drawable.layout_radio_selected : R.drawable.layout_radio_normal);
                        if(!isChecked) {
                            return;
                        }

                        if(previousCheckedCompoundButton != null) {
                            previousCheckedCompoundButton.setChecked(false);
                        }

                        previousCheckedCompoundButton = v;
                        // Copies the row's values into the fragment fields read by
                        // DepositTypeSelection, SecurityCheck and getParams; the lambda captures
                        // the row's final locals, not the cursor.
                        profile_deposit_create.this.bankid = id;
                        profile_deposit_create.this.remittanceid = remittanceid;
                        profile_deposit_create.this.isOperatorAccount = isOperatorAcc;
                        profile_deposit_create.this.isBank = isBankAcc;

                        Log.e("bank_option", "isbank: "+isBankAcc+" isOperatorAccount: "+isOperatorAcc);

                        // Reads isBank after it has just been set above, so the label matches the
                        // newly chosen account.
                        tv_account_name_label.setText("Sender "+((isBank) ? "Account Name" : "Mobile Number"));
                        tv_sender_account_name.setHint("Enter "+((isBank) ? "Account Name" : "Mobile Number"));
                        // The deposit-type group shows only for bank accounts;
                        // DepositTypeSelection then sets isCDM to 0 for a non-bank account, which
                        // forces an online transfer with a sender number.
                        grp_deposit_option.setVisibility((isBank) ? View.VISIBLE : View.GONE);
                        DepositTypeSelection();

                        mSteppers[0].setSummary("("+bankname+") "+accountnumber+" "+accountname);
                        mSteppers[0].nextStep();
                    });

                    String logourl = c.getString(c.getColumnIndex("logourl"));
                    // A URL longer than five characters is loaded without using or writing
                    // Picasso's cache; anything shorter, including an empty string, shows the
                    // no-image drawable.
                    if(logourl.length() > 5) {
                        Picasso.get().load(logourl).placeholder(R.drawable.spinner_white)
                                         .error(R.drawable.img_no_image)
                                         .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(iv_bank_logo);
                    }
                    else {
                        iv_bank_logo.setImageResource(R.drawable.img_no_image);
                    }

                    group_operator_bank.addView(banklist);
                } while (c.moveToNext());
            }

            c.close();
        }

        btn_upload.setOnClickListener((v) -> {
            MainModule.SoundFX(context, "btn_click");

            // The crop screen is started on the host activity, so context must be a MainActivity
            // or the cast throws ClassCastException.
            CropImage.activity()
                    .setAspectRatio(5,5)
                    .setFixAspectRatio(false)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start((MainActivity)context);
        });

        // Any change of deposit type recomputes isCDM and the sender field visibility.
        grp_deposit_option.setOnCheckedChangeListener((group, checkedId) -> {
            MainModule.SoundFX(context, "selection");
            DepositTypeSelection();
        });

        Date date = new Date();
        // The same formatter is reused by the date listener, so the button always shows
        // yyyy-MM-dd, and getParams posts that text verbatim as date_deposit.
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dep_date = formatter.format(date.getTime());

        btn_deposit_date.setText(dep_date);
        btn_deposit_date.setOnClickListener((view) -> {
            MainModule.SoundFX(context, "btn_click");
            Calendar calendar = Calendar.getInstance();

            // The picker opens on the date already shown; if the text does not parse, the calendar
            // stays at today.
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btn_deposit_date.getText().toString()));
            }
            catch (ParseException e){
                e.printStackTrace();
            }

            DatePickerDialog.OnDateSetListener listener = (view2, year, month, dayOfMonth) -> {
                Calendar cal = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through:
                // month 2 is written as "03".
                cal.set(year, month, dayOfMonth);

                String daterange = formatter.format(cal.getTime());
                btn_deposit_date.setText(daterange);
            };

            DatePickerDialog dpDialog = new DatePickerDialog(context, R.style.DialogTheme,
                                                             listener, calendar.get(Calendar.YEAR),
                                                             calendar.get(Calendar.MONTH),
                                                             calendar.get(Calendar.DAY_OF_MONTH));
            dpDialog.show();
        });

        timeformatter = new SimpleDateFormat("HH:mm");
        String dep_time = timeformatter.format(date.getTime());

        btn_deposit_time.setText(dep_time);
        btn_deposit_time.setOnClickListener((view) -> {
            // Unlike the date picker, the time picker opens at the current clock time rather than
            // at the time shown on the button.
            Calendar calendar = Calendar.getInstance();
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener listener = (view2, hourOfDay, minute) -> {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);

                String timerange = timeformatter.format(cal.getTime());
                btn_deposit_time.setText(timerange);
            };

            // false selects a 12-hour dial, but the result is written back as 24-hour HH:mm text.
            TimePickerDialog dpDialog = new TimePickerDialog(context, R.style.DialogTheme,
                                                             listener, mHour, mMinute, false);
            dpDialog.show();
        });

        // The hint appears only when a minimum is configured; SecurityCheck applies the same
        // positive-value test before enforcing the limit.
        if(Information.globalMinimumDeposit > 0) {
            String minimumdeposit = Information.globalOperatorCurrency+ text_formatting.FormatNumber(String.valueOf(Information.globalMinimumDeposit));
            tv_amount.setHint("Minimum ("+minimumdeposit+")");
        }

        btn_confirm = rootView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener((v) -> {
            SubmitDeposit();
        });

        return rootView;
    }

    private void DepositTypeSelection() {
        // The value is the index of the checked button within the group, not its id. This depends
        // on the layout order: index 1 is cash deposit (CDM), and any other index is treated as an
        // online transfer. A non-bank account hides the group, so its choice does not apply there.
        isCDM = (isBank) ? grp_deposit_option.indexOfChild(rootView.findViewById(grp_deposit_option.getCheckedRadioButtonId())) : 0;
        // For a cash deposit the sender name is hidden because SecurityCheck does not require it
        // when isCDM is 1.
        if(isCDM == 1) {
            tv_account_name_label.setVisibility(View.GONE);
            tv_sender_account_name.setVisibility(View.GONE);

            mSteppers[1].setSummary(rad_cash_deposit.getText().toString());
        }
        else {
            tv_account_name_label.setVisibility(View.VISIBLE);
            tv_sender_account_name.setVisibility(View.VISIBLE);

            mSteppers[1].setSummary(rad_online_transfer.getText().toString());
        }
    }

    /**
     * Depends on iv_receipt having been set by onCreateView; a call made before any view exists
     * dereferences a null field.
     */
    public static void create_deposit_set_attachment_page(Bitmap getimage){
        receipt = getimage;
        iv_receipt.setImageBitmap(getimage);
    }

    /**
     * Runs the checks in order; the first one that fails marks its field with an error, plays a
     * sound and returns. If all pass, true submits at once, while false re-reads the deposit type
     * and advances to the confirm step; both shown callers pass false.
     */
    public void SecurityCheck(boolean isSubmitOverride) {
        MainModule.SoundFX(context, "btn_click");

        // The sender name is required for every type but cash deposit, which also covers non-bank
        // accounts, where isCDM is 0.
        if(isCDM != 1 && text_formatting.isStringEmpty(tv_sender_account_name.getText())) {
            this.tv_sender_account_name.setError("Please enter sender "+((isBank) ? "Account Number" : "Mobile Number"));
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        if(text_formatting.isStringEmpty(this.tv_amount.getText())) {
            this.tv_amount.setError("Please enter deposit amount");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        // Catches text that is present but not positive, such as "0", which passes the empty check
        // above.
        if(text_formatting.ConvertTexttoNumber(this.tv_amount.getText()) <= 0.0f) {
            this.tv_amount.setError("Please enter deposit amount");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        // Limits apply only when configured above zero: with a minimum of 100, an amount of 50 is
        // rejected, and with no maximum set, any positive amount passes that check.
        if(Information.globalMinimumDeposit > 0 && text_formatting.ConvertTexttoNumber(this.tv_amount.getText()) < Information.globalMinimumDeposit) {
            this.tv_amount.setError("Minimum "+Information.globalMinimumDeposit+" only per deposit transaction");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        if(Information.globalMaximumDeposit > 0 && text_formatting.ConvertTexttoNumber(this.tv_amount.getText()) > Information.globalMaximumDeposit) {
            this.tv_amount.setError("Maximum "+Information.globalMaximumDeposit+" only per deposit transaction");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        if(isSubmitOverride) {
            SubmitDeposit();
        }
        else {
            DepositTypeSelection();
            mSteppers[1].nextStep();
        }
    }

    public void SubmitDeposit() {
        // The receipt is mandatory; validation of the other fields is expected to have run through
        // SecurityCheck before this button is reachable.
        if(receipt == null){
            Toast.makeText(context, "Upload deposit slip or screenshot your proof of payment", Toast.LENGTH_SHORT).show();
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        ByteArrayOutputStream receiptstream = new ByteArrayOutputStream();
        if(receipt != null) {
            // JPEG at quality 100; Base64.DEFAULT wraps the output with line breaks, and the
            // wrapped text is what is sent as the receipt parameter.
            receipt.compress(Bitmap.CompressFormat.JPEG, 100, receiptstream);
            EncodedEvidenceImage = Base64.encodeToString(receiptstream.toByteArray(), Base64.DEFAULT);
        }

        // The request is built before the user confirms, but getParams runs only when Volley sends
        // it, so the parameters reflect the fields as they are at confirm time.
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspDeposit, (response) -> {
            try {
                pd.dismiss();
                JSONObject json = new JSONObject(response.trim());

                // The status is OK, ERROR or anything else. On OK, the refresh and the success
                // dialog happen only when UpdateAppEngineTable returns true.
                if(json.getString("status").equals("OK")) {
                    if(info.UpdateAppEngineTable(json, MainModule.globalTableDeposit)) {
                        if(btnSearch != null) {
                            // Simulates a click on the button passed to the constructor, when one
                            // was given.
                            btnSearch.performClick();
                        }

                        mod.ShowSuccessDialog(json.getString("message"), "OKAY").setConfirmClickListener((d) -> {
                            MainModule.SoundFX(context, "popup_push");

                            d.dismissWithAnimation();
                            MainModule.BackwardFragment(context, parent);
                        });
                    }
                }
                else if(json.getString("status").equals("ERROR")){
                    // ERROR responses show the server's errorcode and message.
                    MainModule.ShowErrorDialog(context, json.getString("errorcode"), "Whoops!", json.getString("message"), "Try Again");
                }
                else {
                    // When globalEnableErrorMessage is set, the generic popup text replaces the
                    // server's message.
                    MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage) ? MainModule.globalErrorPopupMessage : json.getString("message"), "Try Again");
                }
            }
            catch (JSONException e) {
                pd.dismiss();
                MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage) ? MainModule.globalErrorPopupMessage : e.getMessage(), "Try Again");
            }
        }, (error) -> {
            pd.dismiss();
            MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage) ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The action name goes through MainModule.Encrypt; all other values are sent as
                // plain form fields.
                params.put("x", MainModule.Encrypt("create_deposit"));
                params.put("agentid", Information.globalAgentID);
                params.put("operatorid", Information.globalOperatorCompanyID);
                params.put("appreference", appreference);
                params.put("bankid", bankid);
                // Booleans are sent as the strings "true" or "false".
                params.put("operatoraccount", String.valueOf(isOperatorAccount));
                params.put("iscashaccount", String.valueOf(Information.globalIsCashAccount));
                // isCDM 1 sends CDM; every other value, including 0 for non-bank accounts and -1
                // for no checked option, sends OBT.
                params.put("deposit_type", ((isCDM == 1) ? "CDM" : "OBT"));
                params.put("remittanceid", remittanceid);
                params.put("sender_name", text_formatting.ConvertTexttoString(tv_sender_account_name.getText()));
                params.put("date_deposit", btn_deposit_date.getText().toString());
                params.put("time_deposit", btn_deposit_time.getText().toString());
                params.put("amount", text_formatting.ConvertTexttoString(tv_amount.getText()));
                params.put("referenceno", text_formatting.ConvertTexttoString(tv_referenceno.getText()));
                params.put("note", text_formatting.ConvertTexttoString(tv_note.getText()));
                params.put("receipt", EncodedEvidenceImage);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };

        SweetAlertDialog dialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        dialog.setConfirmClickListener((s) -> {
            MainModule.SoundFX(context, "popup_push");

            s.dismissWithAnimation();
            MainModule.ProcessDialog(pd, "Please wait while processing your request");

            // A maximum of zero retries means Volley makes a single attempt, so a deposit is never
            // resent on its own after a timeout.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
            MainModule.PostQueue.add(postRequest);
        });
        dialog.setCancelButton("Cancel", (s) -> {
            MainModule.SoundFX(context, "popup_push");
            s.dismissWithAnimation();
        });
        dialog.show();
    }

    /**
     * The last checked bank option, used to uncheck it when another row is chosen, since the rows
     * share no RadioGroup.
     */
    CompoundButton previousCheckedCompoundButton;

    @Override
    public boolean onBackPressed() {
        // Back always returns to parent; returning false leaves the press unconsumed for the
        // back-handling library.
        MainModule.BackwardFragment(context, parent);
        return false;
    }

    @Override
    public int getBackPriority() {
        // All fragments here share priority 0, so this one has no precedence over others for back
        // handling.
        return 0;
    }
}
