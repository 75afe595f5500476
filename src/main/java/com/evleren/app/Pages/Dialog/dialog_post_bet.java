/*
 * Builds a modal dialog for betting on one side ("M", "D" or "W"), then checks the chosen amount
 * and sends it to the server. PopupPostBet must run first. It stores the fight reference, side and
 * app reference, and creates the dialog views, database handle, helpers and progress dialog that
 * PostBet later uses. Every preset button and the confirm button lead into PostBet, which
 * validates the amount, asks for confirmation and only then queues one POST. On an OK reply, the
 * global balance, the local profile table and the fight statistics are updated on a timer thread.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DatabaseReference;
import com.evleren.app.Libraries.Others.text_decimal;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Pages.Home.Game.firebase_process;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import static com.evleren.app.Module.Information.globalCodeName;
import static com.evleren.app.Module.Information.globalCreditBalance;
import static com.evleren.app.Module.Information.globalDisplayname;
import static com.evleren.app.Module.Information.globalEventID;
import static com.evleren.app.Module.Information.globalMaximumBet;
import static com.evleren.app.Module.Information.globalMinimumBet;
import static com.evleren.app.Module.Information.globalSessionid;
import static com.evleren.app.Module.Information.globalUserid;
import static com.evleren.app.Module.MainModule.PostQueue;
import static com.evleren.app.Module.MainModule.globalTableProfile;
import static com.evleren.app.Module.MainModule.globalTableScoreBet;

public class dialog_post_bet{

    Context context;
    MainModule mod;
    Information info;
    SQLiteDatabase db;
    firebase_process process;
    StringRequest postRequest;
    DatabaseReference drFight;
    AlertDialog ad;
    /**
     * Static, so every instance shares it; calling PopupPostBet again replaces the dialog that any
     * pending response handler will dismiss.
     */
    public static Dialog myDialog;
    public static SweetAlertDialog pDialog;
    SweetAlertDialog pd;
    /**
     * ChooseBet is sent unchanged as bet_choice, and it also picks the button colours; only "M",
     * "D" and "W" change them.
     */
    String ChooseBet,appreference;
    ImageView tv_close;
    TextView tv_bet_amount;
    LinearLayout popup;
    Button btn_confirm;
    Button btn_10;
    Button btn_20;
    Button btn_30;
    Button btn_40;
    Button btn_50;
    Button btn_60;
    Button btn_70;
    Button btn_80;
    Button btn_90;
    Button btn_100;
    Button btn_200;
    Button btn_300;
    Button btn_400;
    Button btn_500;
    Button btn_600;
    Button btn_700;
    Button btn_800;
    Button btn_900;
    Button btn_1000;
    Button btn_all;


    /**
     * Only the context is kept here; nothing is built until PopupPostBet runs.
     */
    public dialog_post_bet(Context context) {
        this.context = context;
    }

    /**
     * Builds the views and wires their listeners first, then creates the helpers, hides
     * unaffordable presets, applies the side colours, sizes the popup and shows it. Listeners can
     * only fire after show, so db, mod, info and pd are ready before PostBet needs them.
     */
    public void PopupPostBet( DatabaseReference drFight,String chooseBet,String appreference) {
        this.drFight=drFight;
        this.ChooseBet=chooseBet;
        this.appreference=appreference;
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setContentView(R.layout.dialog_post_bet);
        myDialog.setCanceledOnTouchOutside(false);
        tv_close=myDialog.findViewById(R.id.tv_close);
        popup=myDialog.findViewById(R.id.PopupForm);
        process= new firebase_process(context);
        tv_bet_amount=myDialog.findViewById(R.id.tv_bet_amount);
        // Typed amounts are capped at the global maximum bet, or at 1000000 when no positive
        // maximum is set.
        tv_bet_amount.setFilters(new InputFilter[] { new text_decimal(8,2,globalMaximumBet>0?globalMaximumBet:1000000)});
        btn_10=myDialog.findViewById(R.id.btn_10);
        // Each preset sends its fixed amount straight to PostBet and skips the text field; the
        // field is used only to show validation errors.
        btn_10.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("10");
        });
        btn_20=myDialog.findViewById(R.id.btn_20);
        btn_20.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("20");
        });
        btn_30=myDialog.findViewById(R.id.btn_30);
        btn_30.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("30");
        });
        btn_40=myDialog.findViewById(R.id.btn_40);
        btn_40.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("40");
        });
        btn_50=myDialog.findViewById(R.id.btn_50);
        btn_50.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("50");
        });
        btn_60=myDialog.findViewById(R.id.btn_60);
        btn_60.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("60");
        });
        btn_70=myDialog.findViewById(R.id.btn_70);
        btn_70.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("70");
        });
        btn_80=myDialog.findViewById(R.id.btn_80);
        btn_80.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("80");
        });
        btn_90=myDialog.findViewById(R.id.btn_90);
        btn_90.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("90");
        });
        btn_100=myDialog.findViewById(R.id.btn_100);
        btn_100.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("100");
        });
        btn_200=myDialog.findViewById(R.id.btn_200);
        btn_200.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("200");
        });
        btn_300=myDialog.findViewById(R.id.btn_300);
        btn_300.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("300");
        });
        btn_400=myDialog.findViewById(R.id.btn_400);
        btn_400.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("400");
        });
        btn_500=myDialog.findViewById(R.id.btn_500);
        btn_500.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("500");
        });
        btn_600=myDialog.findViewById(R.id.btn_600);
        btn_600.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("600");
        });
        btn_700=myDialog.findViewById(R.id.btn_700);
        btn_700.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("700");
        });
        btn_800=myDialog.findViewById(R.id.btn_800);
        btn_800.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("800");
        });
        btn_900=myDialog.findViewById(R.id.btn_900);
        btn_900.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("900");
        });
        btn_1000=myDialog.findViewById(R.id.btn_1000);
        btn_1000.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet("1000");
        });
        btn_all=myDialog.findViewById(R.id.btn_all);
        // Only fills the field with the formatted balance; nothing is sent until confirm is
        // pressed.
        btn_all.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            tv_bet_amount.setText(text_formatting.FormatCurrency(globalCreditBalance));
        });
        btn_confirm=myDialog.findViewById(R.id.btn_confirm);
        // Sends whatever is in the field, after ConvertTexttoString, through the same checks as
        // the presets.
        btn_confirm.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            PostBet(text_formatting.ConvertTexttoString(tv_bet_amount.getText()));
        });

        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);
        db = mDbHelper.getReadableDatabase();
        mod=new MainModule(context);
        info=new Information(context);
        pd=new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad= new AlertDialog.Builder(context).create();
        mod.LoadRandomBG(context,myDialog,ChooseBet);
        // A preset is hidden when its amount is below the minimum bet or above the balance. For
        // example, with a minimum of 50 and a balance of 75, only the 50, 60 and 70 buttons stay
        // visible. btn_all is hidden when the balance cannot cover the minimum.
        double currentBalance = text_formatting.ConvertTexttoNumber(globalCreditBalance);
        btn_10.setVisibility(globalMinimumBet> 10 || currentBalance <10? View.GONE:View.VISIBLE);
        btn_20.setVisibility(globalMinimumBet> 20 || currentBalance <20? View.GONE:View.VISIBLE);
        btn_30.setVisibility(globalMinimumBet> 30 || currentBalance <30? View.GONE:View.VISIBLE);
        btn_40.setVisibility(globalMinimumBet> 40 || currentBalance <40?View.GONE:View.VISIBLE);
        btn_50.setVisibility(globalMinimumBet> 50 || currentBalance <50?View.GONE:View.VISIBLE);
        btn_60.setVisibility(globalMinimumBet> 60 || currentBalance <60?View.GONE:View.VISIBLE);
        btn_70.setVisibility(globalMinimumBet> 70 || currentBalance <70?View.GONE:View.VISIBLE);
        btn_80.setVisibility(globalMinimumBet>80 || currentBalance <80?View.GONE:View.VISIBLE);
        btn_90.setVisibility(globalMinimumBet> 90 || currentBalance <90?View.GONE:View.VISIBLE);
        btn_100.setVisibility(globalMinimumBet> 100 || currentBalance <100?View.GONE:View.VISIBLE);
        btn_200.setVisibility(globalMinimumBet> 200 || currentBalance <200?View.GONE:View.VISIBLE);
        btn_300.setVisibility(globalMinimumBet> 300 || currentBalance <300?View.GONE:View.VISIBLE);
        btn_400.setVisibility(globalMinimumBet> 400 || currentBalance <400?View.GONE:View.VISIBLE);
        btn_500.setVisibility(globalMinimumBet> 500 || currentBalance <500?View.GONE:View.VISIBLE);
        btn_600.setVisibility(globalMinimumBet> 600 || currentBalance <600?View.GONE:View.VISIBLE);
        btn_700.setVisibility(globalMinimumBet> 700 || currentBalance <700?View.GONE:View.VISIBLE);
        btn_800.setVisibility(globalMinimumBet> 800 || currentBalance <800?View.GONE:View.VISIBLE);
        btn_900.setVisibility(globalMinimumBet> 900 || currentBalance <900?View.GONE:View.VISIBLE);
        btn_1000.setVisibility(globalMinimumBet> 1000 || currentBalance <1000?View.GONE:View.VISIBLE);
        btn_all.setVisibility(currentBalance <globalMinimumBet?View.GONE:View.VISIBLE);

        // btn_all is included, so it takes the side's background too.
        Button[] buttons = {
                btn_10, btn_20, btn_30, btn_40, btn_50,
                btn_60, btn_70, btn_80, btn_90, btn_100,
                btn_200, btn_300, btn_400, btn_500, btn_600,
                btn_700, btn_800, btn_900, btn_1000, btn_all
        };

        // Any other side code leaves the layout's default backgrounds on the buttons.
        if (ChooseBet.equals("M")) {
            btn_confirm.setBackgroundResource(R.drawable.btn_dialog_red);
            ButtonColor(buttons, R.drawable.btn_choose_meron);
        } else if (ChooseBet.equals("D")) {
            btn_confirm.setBackgroundResource(R.drawable.btn_dialog_yellow);
            ButtonColor(buttons, R.drawable.btn_choose_draw);
        } else if (ChooseBet.equals("W")) {
            btn_confirm.setBackgroundResource(R.drawable.btn_dialog_blue);
            ButtonColor(buttons, R.drawable.btn_choose_wala);
        }

        // Closing sends nothing and leaves any request already queued to finish on its own.
        tv_close.setOnClickListener(view -> {
            MainModule.SoundFX(context,"btn_click");
            myDialog.dismiss();
        });
        mod.PopupSizeConfig(myDialog,popup);
        myDialog.show();
    }



    /**
     * color is a drawable resource id, passed to setBackgroundResource; null entries in the array
     * are skipped.
     */
    public static void ButtonColor(Button[] buttons, int color) {
        for (Button button : buttons) {
            if (button != null) {
                button.setBackgroundResource(color);
            }
        }
    }




    /**
     * Checks run in a fixed order: empty or non-positive amount, then minimum, then maximum, then
     * balance. Each failure puts an error on the field, plays the error sound and returns with no
     * network call. For example, with a minimum of 20, a maximum of 500 and a balance of 300: "10"
     * fails the minimum, "600" fails the maximum, "400" fails the balance, and "250" goes on to
     * confirmation.
     */
    public void PostBet(final String Bet_Amount) {



        if ( Bet_Amount.isEmpty() || text_formatting.ConvertTexttoNumber(Bet_Amount)<=0) {
            tv_bet_amount.setError("Bet amount is required");
            MainModule.SoundFX(context,"error_confirm");
            return;
        }


        final double AmountBet=text_formatting.ConvertTexttoNumber(Bet_Amount);

        // A limit of 0 or less switches its check off.
        final double MinAmount=globalMinimumBet;
        final double MaxAmount=globalMaximumBet;
        if (MinAmount>0 && text_formatting.ConvertTexttoNumber(Bet_Amount) < MinAmount){
            tv_bet_amount.setError("Minimum bet "+MinAmount+" score per fight");
            MainModule.SoundFX(context,"error_confirm");
            return;
        }

        if (MaxAmount>0 && text_formatting.ConvertTexttoNumber(Bet_Amount) > MaxAmount){
            tv_bet_amount.setError("Maximum bet "+MaxAmount+" score per fight");
            MainModule.SoundFX(context,"error_confirm");
            return;
        }


        // The balance is the global string, converted in the same way as the amount so that the
        // two compare as numbers.
        final double CreditBal=text_formatting.ConvertTexttoNumber(globalCreditBalance);
        if (AmountBet>CreditBal){
            tv_bet_amount.setError("You have only "+text_formatting.FormatCurrency(globalCreditBalance)+" available score!");
            MainModule.SoundFX(context,"error_confirm");
            return;
        }

        // Built on every call and stored in postRequest, but queued only from the confirmation
        // listener below.
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspPostBet,
                response -> {
                    try {
                        // The progress dialog is closed first in every outcome, including the
                        // catch and the error listener.
                        pd.dismiss();
                        JSONObject json=new JSONObject(response.trim());
                        // On OK the bet dialog closes, a success dialog shows, and the new balance
                        // is taken from the reply's "creditbal".
                        if (json.getString("status").equals("OK")) {
                            myDialog.dismiss();
                            mod.BetSuccessDialog(json.getString("message"),"DONE");
                            globalCreditBalance=json.getString("creditbal");
                            // The local updates run on a Timer thread after 100 ms, away from the
                            // UI thread that delivers the response.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    info.UpdateAppEngineTable(json, globalTableScoreBet);
                                    // There is no WHERE clause, so every row of the profile table
                                    // gets the reply's balance.
                                    db.execSQL("UPDATE "+globalTableProfile+" set creditbal=?", new Object[]{globalCreditBalance});
                                    info.BroadcastCreditBalance(globalCreditBalance);
                                    // A statistics failure is caught separately, so the table,
                                    // profile and broadcast updates above are kept.
                                    try {
                                        process.UpdateFightStatistic(drFight,
                                                json.getString("operatorid"),
                                                json.getString("countMeron"),
                                                json.getString("countDraw"),
                                                json.getString("countWala"),
                                                json.getString("totalMeron"),
                                                json.getString("totalDraw"),
                                                json.getString("totalWala"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The timer's thread ends with its one task.
                                    timer.cancel();
                                }
                            }, 100);
                        }else{
                            // "ERROR" shows the server's errorcode and message. Any other status
                            // shows the server message, unless globalEnableErrorMessage swaps it
                            // for the configured popup text.
                            if (json.getString("status").equals("ERROR")) {
                                MainModule.ShowErrorDialog(context, json.getString("errorcode"), "Whoops!", json.getString("message"), "Try Again");
                            }else{
                                String ErrorMessage=MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:json.getString("message");
                                MainModule.ShowErrorDialog(context, "Error!", ErrorMessage, "Try Again");
                            }
                        }

                    } catch (JSONException e) {
                        pd.dismiss();
                        String ErrorMessage=e.getMessage();
                        if (MainModule.globalEnableErrorMessage){
                            ErrorMessage=MainModule.globalErrorPopupMessage;
                        }
                        MainModule.ShowErrorDialog(context, "Error!", ErrorMessage, "Try Again");
                    }
                },
                error -> {
                    pd.dismiss();
                    String ErrorMessage=error.toString().trim();
                    if (MainModule.globalEnableErrorMessage){
                        ErrorMessage=MainModule.globalErrorPopupMessage;
                    }
                    MainModule.ShowErrorDialog(context,"Error!",ErrorMessage,"Try Again");
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("x",MainModule.Encrypt("post_bet"));
                params.put("userid", globalUserid);
                params.put("eventid", globalEventID);
                params.put("display_name",globalCodeName.isEmpty()?text_formatting.MaskStringAsterisk(text_formatting.FirstName(globalDisplayname)):globalCodeName);
                params.put("bet_choice", ChooseBet);
                params.put("bet_amount", text_formatting.CC(Bet_Amount));
                params.put("appreference", appreference);
                params.put("sessionid", globalSessionid);
                params.put("platform", "android");
                return params;
            }
        };


        // The title shows the amount string as given, not reformatted.
        String title="<b>Bet Amount "+Bet_Amount+"</b>";
        pDialog=mod.ShowConfirmationDialog(title,"Are you sure you want to Continue?","Confirm");
        pDialog.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context,"popup_push");
            sweetAlertDialog.dismissWithAnimation();
            MainModule.ProcessDialog(pd,"Please wait while processing your request");
            // A retry count of 0 means Volley makes one attempt and never resends the bet by
            // itself.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(postRequest);
        });

        // Cancelling keeps the bet dialog open, so the amount can be changed and tried again.
        pDialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context,"popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        pDialog.show();
    }
}
