/*
 * Wraps the app's server calls and several local SQLite reads behind one object per Context. Most
 * public methods build a Volley POST whose form fields carry the action name, passed through
 * MainModule.Encrypt, as x, plus the global user and session ids. The request goes onto
 * MainModule.PostQueue, and the reply is handled later in listeners. Many OK replies are either
 * handed to Information to fill a local table that is then shown through a cursor-backed ListView
 * adapter, or turned into HTML rows spliced into the html/report.html asset and loaded into a
 * WebView. Status ERROR usually opens MainModule.ShowErrorDialog, and other statuses, parse
 * failures and network errors become toasts. The postRequest field and the pd dialog are shared by
 * every call on an instance, and a static listener set through setListener is fired after
 * RefreshEvent succeeds.
 */
package com.evleren.app.Module;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Adapter.adapter_account;
import com.evleren.app.Adapter.adapter_bank_account;
import com.evleren.app.Adapter.adapter_customer;
import com.evleren.app.Adapter.adapter_deposit_downline;
import com.evleren.app.Adapter.adapter_deposit_upline;
import com.evleren.app.Adapter.adapter_new_account;
import com.evleren.app.Adapter.adapter_promo;
import com.evleren.app.Adapter.adapter_score_request;
import com.evleren.app.Adapter.adapter_withdrawal_downline;
import com.evleren.app.Adapter.adapter_withdrawal_upline;
import com.evleren.app.Interface.interface_refresh;
import com.evleren.app.Libraries.Others.image_from_asset_file;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Pages.Dialog.dialog_buy_score;
import com.evleren.app.Pages.Dialog.dialog_chat_box;
import com.evleren.app.Pages.Dialog.dialog_customer_profile;
import com.evleren.app.Pages.Dialog.dialog_progress;
import com.evleren.app.Pages.Dialog.dialog_referral;
import com.evleren.app.Pages.Dialog.dialog_web_client;
import com.evleren.app.Pages.Home.Trends.trends_layout_blank;
import com.evleren.app.Pages.Home.Trends.trends_layout_box;
import com.evleren.app.Pages.Home.Trends.trends_layout_col;
import com.evleren.app.Pages.Home.dashboard;
import com.evleren.app.Pages.Profile.profile_deposit_create;
import com.evleren.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLRecords {
    /**
     * Static, so one listener is shared by every SQLRecords instance; setListener replaces it, and
     * RefreshEvent calls it after a successful event refresh when it is not null.
     */
    static interface_refresh refresh;
    /**
     * Holds the most recently built request. Nearly every network method overwrites it and queues
     * it at once, so the overwrite is harmless there; OpenCasinoGame queues later, after a
     * confirmation, and therefore keeps its own final copy.
     */
    StringRequest postRequest;
    /**
     * Helper created in the constructor; the db handle below is opened from it before any method
     * can run a query.
     */
    SQLDatabase.FeedReaderDbHelper Database;
    /**
     * Handle returned by getReadableDatabase. It serves every rawQuery here and also the execSQL
     * writes in ChatLogs and GetOnlineUsers.
     */
    SQLiteDatabase db;
    /**
     * Used for toasts, dialogs, sounds, asset loading and adapters. DepositQuery and
     * WithdrawalQuery take a Context parameter of the same name that shadows this field inside
     * their listeners.
     */
    Context context;
    /**
     * Instance helper used for table-existence checks, confirmation dialogs, win/loss storage and
     * referral sharing; static MainModule members are reached through the class name instead.
     */
    MainModule mod;
    /**
     * Receives server replies through UpdateAppEngineTable and UpdateDatabaseTable. The boolean
     * returned by UpdateAppEngineTable decides whether the list methods go on to read their table
     * back.
     */
    Information info;
    /**
     * One progress dialog per instance, shown through MainModule.ProcessDialog before blocking
     * requests and dismissed in each reply path of those requests. Two overlapping blocking calls
     * on the same instance share it, so the first reply to arrive closes it.
     */
    SweetAlertDialog pd;
    /**
     * Each list method replaces its own adapter field with a new adapter built on a fresh cursor
     * every time its table is read back successfully.
     */
    adapter_account adapterAccount;
    adapter_new_account adapterNewAccount;
    adapter_customer adaptercustomer;
    adapter_score_request adapterScoreRequest;
    adapter_withdrawal_upline adapterWithdrawal;
    adapter_withdrawal_downline adapterWithdrawalDownline;
    adapter_deposit_upline adapterDepositUpline;
    adapter_deposit_downline adapterDepositDownline;
    adapter_bank_account adapterBankAccount;
    adapter_promo adapterPromo;
    SQLClass sqlClass;

    /**
     * Everything is built eagerly, so each new instance opens a database helper and a readable
     * handle. pd is a Dialog bound to this context, so the context must be one that can show
     * windows, such as an Activity, for ProcessDialog to display it.
     */
    public SQLRecords(Context context) {
        this.context = context;
        this.Database = new SQLDatabase.FeedReaderDbHelper(context);
        this.db = Database.getReadableDatabase();
        this.mod = new MainModule(context);
        this.info = new Information(context);
        this.pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        this.sqlClass = new SQLClass(context);
    }

    /**
     * Sends the messaging token to the Firebase endpoint under the update_token action. The reply
     * is only logged and touches no UI, so a failure leaves no visible trace. A parse failure logs
     * the exception message, and a network failure logs the Volley error text.
     */
    public void UpdatedFirebaseTokenAccess(final String token) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspFirebase,
                response -> {
                    // The body is trimmed before parsing, so leading or trailing whitespace from
                    // the server does not make JSONObject reject it.
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        Log.e("Firebase Token Access", jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Firebase Token Access", e.getMessage());
                    }
                }, error -> Log.e("Firebase Token Access", error.toString().trim())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Every request names its server action this way. getParams runs when Volley
                // builds the body on its network thread, so userid and sessionid are read from
                // Information at that moment, not when this method was called.
                params.put("x", MainModule.Encrypt("update_token"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("token", token);
                return params;
            }
        };
        // maxNumRetries is 0, so Volley does not resend the POST after a timeout or failure. The
        // error listener receives the first failure, and the server action is not sent twice by
        // the client.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // PostQueue is a static queue shared by the app. Adding starts the request, and both
        // listeners run later on the main thread, where Volley delivers responses by default.
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Same update_token action and parameters as the method above, but sent to the profile
     * endpoint instead of the Firebase one; the reply is likewise only logged.
     */
    public void UpdatedFirebaseUserToken(final String token) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspProfile,
                response -> {
                    try {
                        // Only the message field is read; the status is not checked, so an ERROR
                        // reply is logged the same way as a success.
                        JSONObject jsonObject = new JSONObject(response.trim());
                        Log.e("Firebase User Token", jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Firebase User Token", e.getMessage());
                    }
                }, error -> Log.e("Firebase User Token", error.toString().trim())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The action string matches the one in UpdatedFirebaseTokenAccess; only the target
                // URL differs between the two methods.
                params.put("x", MainModule.Encrypt("update_token"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("token", token);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Fetches event_info for eventid. On OK it updates the event and profile tables, reloads
     * arena, event and profile state, then moves to a new dashboard fragment. refreshForm controls
     * whether the shared progress dialog is shown before queueing and dismissed in each reply
     * path; with false, nothing is visible until a toast, error dialog or the new fragment
     * appears.
     */
    public void LoadGame(final String eventid, final boolean refreshForm) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspEvent, response -> {
            try {
                // The dialog is dismissed before parsing, so it closes even when the body is not
                // JSON; the catch below dismisses it again for that path.
                if (refreshForm)
                    pd.dismiss();
                JSONObject jsonObject = new JSONObject(response.trim());
                // Status strings are compared exactly, so only OK and ERROR in upper case reach
                // the first two branches; anything else ends in a toast.
                if (jsonObject.getString("status").equals("OK")) {
                    // Both table updates and the three Load calls finish before the dashboard
                    // fragment is created, so the new screen is built only after state from this
                    // reply has been loaded.
                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableEvent);
                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableProfile);
                    info.LoadArena();
                    info.LoadEvent();
                    info.LoadProfileInformation();

                    // A fresh dashboard is created for each successful load and handed to
                    // MainModule.ForwardFragment with this instance's context.
                    dashboard nextfrag = new dashboard(context);
                    MainModule.ForwardFragment(context, nextfrag);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Okay");
                } else {
                    // When globalEnableErrorMessage is true, the fixed globalErrorPopupMessage
                    // replaces the server's text; when false, the server's own message is shown.
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                if (refreshForm) {
                    pd.dismiss();
                }
                e.printStackTrace();
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            if (refreshForm) {
                pd.dismiss();
            }
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Same action and fields as RefreshEvent, so both methods receive replies of the
                // same shape from the event endpoint.
                params.put("x", MainModule.Encrypt("event_info"));
                params.put("eventid", eventid);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };
        // The try covers showing the dialog and queueing. A failure there is only printed, no
        // listener will run, and with refreshForm true the dialog may stay open.
        try {
            if (refreshForm)
                MainModule.ProcessDialog(pd, "Please wait while processing your request");
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then posts the open-game request. On OK it builds a launch address
     * from MainModule.globalGameOpenUrl plus the sessionid returned by the server and hands it to
     * an ACTION_VIEW intent, which the system routes to a browser or another app. The url argument
     * is not opened; it is the action name encrypted into x, while gameid names the game.
     */
    public void OpenCasinoGame(final String url, final String gameid, final boolean refreshForm) {
        // The click sound plays as soon as the method is called, before the confirmation dialog
        // appears.
        MainModule.SoundFX(context, "btn_click");
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspOpenGame, response -> {
            try {
                if (refreshForm)
                    pd.dismiss();
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    // appendQueryParameter percent-encodes the returned session id, so characters
                    // such as & or = in it cannot split or extend the query string.
                    String fullurl = Uri.parse(MainModule.globalGameOpenUrl).buildUpon()
                            .appendQueryParameter("sessionid", jsonObject.getString("sessionid"))
                            .build().toString();
                    // The intent carries only the built address; no extras or flags are added.
                    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(fullurl));
                    // If no app can handle VIEW for the address, startActivity throws, and the
                    // catch of Exception below turns that into a toast.
                    context.startActivity(openURL);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Okay");
                } else {
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                if (refreshForm) {
                    pd.dismiss();
                }
                e.printStackTrace();
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            if (refreshForm) {
                pd.dismiss();
            }
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Unlike the other methods, the action name comes from the caller here: url is
                // encrypted into x, and platform is sent as a fixed value.
                params.put("x", MainModule.Encrypt(url));
                params.put("gameid", gameid);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                // The platform value is a literal, the same for every call.
                params.put("platform", "xAndroid");
                return params;
            }
        };
        try {
            // Copied into a final local because the confirm listener runs later. By then another
            // call on this instance may have replaced postRequest, and the copy makes sure this
            // confirmation queues the request built here.
            final StringRequest gameRequest = postRequest;
            // Nothing is sent until Confirm is pressed. The dialog text is fixed and does not
            // mention the game.
            SweetAlertDialog dialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
            // Confirm plays a sound, closes the dialog with animation, optionally shows the
            // progress dialog, then queues the request in that order.
            dialog.setConfirmClickListener(sweetAlertDialog -> {
                MainModule.SoundFX(context, "popup_push");
                sweetAlertDialog.dismissWithAnimation();
                // The progress dialog appears only after confirmation, so cancelling never leaves
                // it open.
                if (refreshForm)
                    MainModule.ProcessDialog(pd, "Please wait while processing your request");
                gameRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MainModule.PostQueue.add(gameRequest);
            });
            // Cancel only plays a sound and closes the dialog. The built request is dropped and
            // never sent.
            dialog.setCancelButton("Cancel", sweetAlertDialog -> {
                MainModule.SoundFX(context, "popup_push");
                sweetAlertDialog.dismissWithAnimation();
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats LoadGame's event_info request but stays on the current screen. On OK it updates the
     * event and profile tables, reloads event and profile state without the arena, and fires the
     * static refresh listener. refreshForm is a boxed Boolean unboxed in each if, so passing null
     * throws NullPointerException at the first check.
     */
    public void RefreshEvent(final String eventid, final Boolean refreshForm) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspEvent, response -> {
            try {
                if (refreshForm)
                    pd.dismiss();
                // As in LoadGame, the dialog is dismissed before parsing, so a malformed body
                // still closes it.
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableEvent);
                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableProfile);
                    // LoadArena is not called here, unlike in LoadGame; only event and profile
                    // state are reloaded.
                    info.LoadEvent();
                    info.LoadProfileInformation();
                    // refresh is static and set by the dashboard; before one was opened (the
                    // lobby) there is none.
                    if (refresh != null) refresh.ExecuteRefresh();
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    // The button text is Try Again here, against Okay in LoadGame.
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                if (refreshForm) {
                    pd.dismiss();
                }
                e.printStackTrace();
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            if (refreshForm) {
                pd.dismiss();
            }
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("event_info"));
                params.put("eventid", eventid);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };
        // The dialog is shown and the request queued outside any try block, so a failure here
        // reaches the caller.
        if (refreshForm)
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Downloads chat entries and mirrors them into tblChatBox, then, unless hasnew is true, opens
     * the chat popup through dialog_chat_box. refreshform is sent as the current field and is also
     * passed to the popup, while lastid is sent as given. No progress dialog is used, and failures
     * play the error sound before the toast.
     */
    public void ChatLogs(final boolean refreshform, final String lastid, final boolean hasnew) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspChat, response -> {
            try {
                // The table is emptied before the reply is parsed or its status is checked. After
                // an ERROR, another status or bad JSON it stays empty rather than keeping earlier
                // entries; on OK it holds exactly this reply's entries.
                db.execSQL("delete from tblChatBox");
                JSONObject jsonObject = new JSONObject(response.trim());
                // An OK reply without an entries array throws JSONException, which lands in the
                // catch with the table already cleared.
                if (jsonObject.getString("status").equals("OK")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("entries");
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject obj = jsonArray.getJSONObject(x);
                        // Bound arguments keep quotes in names or messages from breaking the SQL.
                        // Only the message goes through text_formatting.rchar, and admin is stored
                        // as the text true or false produced by String.valueOf.
                        db.execSQL("insert into tblChatBox (tagid,userid,fullname,photourl,message,attachedurl,datesent,timesent,admin)" +
                                " values(?,?,?,?,?,?,?,?,?)",
                                new Object[]{obj.getString("tagid"), obj.getString("userid"), obj.getString("fullname"), obj.getString("photourl"),
                                        text_formatting.rchar(obj.getString("message")), obj.getString("attachedurl"), obj.getString("datesent"), obj.getString("timesent"), String.valueOf(obj.getBoolean("admin"))});
                    }
                    // With hasnew true the table is refreshed silently and displaying it is left
                    // to the caller; with false the popup is opened after every row has been
                    // inserted.
                    if (!hasnew) {
                        dialog_chat_box.LoadChatPopup(context, refreshform);
                    }
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    // Non-OK, non-ERROR replies play the error sound before the toast; the ERROR
                    // branch above does not.
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("chat_logs"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                // The boolean is sent as the text true or false under the name current.
                params.put("current", Boolean.toString(refreshform));
                params.put("lastid", lastid);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Posts score_ledger for accountid between datefrom and dateto and renders the entries as an
     * HTML table in the given WebView. This method only hides mProgress and reveals mContainer; it
     * never shows the progress bar itself. Those two views are switched after OK, after other
     * statuses, after JSON errors and after network errors.
     */
    public void ScoreLedger(WebView webview, final String accountid, LinearLayout mContainer, ProgressBar mProgress, final String datefrom, final String dateto) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspReports, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    String html = "";
                    // The rows are read from score_ledger; a reply with status OK but no such
                    // array lands in the catch.
                    JSONArray jsonArray = jsonObject.getJSONArray("score_ledger");
                    if (jsonArray.length() > 0) {
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jobj = jsonArray.getJSONObject(x);
                            // credit and debit arrive as strings and are parsed to doubles. A
                            // value that is not a number throws NumberFormatException, which the
                            // JSONException catch below does not handle.
                            double crv = Double.parseDouble(jobj.getString("credit"));
                            double drv = Double.parseDouble(jobj.getString("debit"));
                            // credit when positive, otherwise the debit shown as a negative amount
                            double inout = (crv > 0) ? crv : -drv;

                            // Example of the sign rule above: credit 0 and debit 150 give -150
                            // with class negative; credit 200 gives 200 with class positive; both
                            // 0 give 0 with class none. When both credit and debit are positive,
                            // only the credit is shown. Text fields pass through esc, while
                            // amounts go through FormatCurrency unescaped.
                            html += "<tr>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"center\">" + esc(jobj.getString("date")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\">" + esc(jobj.getString("description")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((inout > 0) ? "positive" : ((inout == 0) ? "none" : "negative")) + "\">" + text_formatting.FormatCurrency(String.valueOf(inout)) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(jobj.getString("currentbal")) + "</td>\n" +
                                    "\t \t</tr>";
                        }
                    }
                    // The header is always added, so an empty ledger renders a table with headings
                    // and no rows.
                    String table_header = "<tr>\n" +
                            "\t\t<th align=\"center\"><b>DATE</b></th>\n" +
                            "\t\t<th><b>DESCRIPTION</b></th>\n" +
                            "\t\t<th align=\"right\"><b>IN/OUT</b></th>\n" +
                            "\t\t<th align=\"right\"><b>BALANCE</b></th>\n" +
                            "\t</tr>";
                    // String.replace swaps every occurrence: [ledger] receives header plus rows,
                    // and [font] receives a viewport-relative size that each report chooses for
                    // itself.
                    String fullhtml = image_from_asset_file.loadContentFromFile(context, "html/report.html").replace("[ledger]", table_header + html).replace("[font]", "3.2vw");
                    // With a null base URL the page is treated as about:blank, so relative links
                    // in the template do not resolve against any host.
                    webview.loadDataWithBaseURL(null, fullhtml, "text/html", "utf-8", null);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached after the OK, ERROR and other-status branches alike, so the loading
                // state ends even when only an error dialog or toast was shown.
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Each report method uses the same userid, accountid, sessionid, datefrom and
                // dateto set; only the action name changes.
                params.put("x", MainModule.Encrypt("score_ledger"));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("sessionid", Information.globalSessionid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Loads one page of score requests into the local score request table, then shows that table
     * in the ListView with a paging footer. hasAgent is sent as the customer flag, and pagenum and
     * keyword select the page. After every OK reply info.LoadAccountRequest runs, whether or not
     * the table update succeeded.
     */
    public void ScoreRequest(ListView listview, final boolean hasAgent, LinearLayout mContainer, final String keyword, LinearLayout mNorecord, ProgressBar mProgress, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspReports, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    // The views switch to the loading state only when the reply arrives, not when
                    // the call is made; NoDataDisplay below ends that state.
                    mContainer.setVisibility(View.GONE);
                    mNorecord.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                    // The table is read back only when UpdateAppEngineTable returns true and the
                    // table exists. A table that exists but has zero rows shows the no-record
                    // view.
                    if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableScoreRequest)) {
                        if (mod.isTableExists(MainModule.globalTableScoreRequest)) {
                            // Captured before setAdapter, because installing a new adapter returns
                            // a ListView to the top; ListPageNumber scrolls back to this row
                            // afterwards.
                            int ResumeAt = listview.getFirstVisiblePosition();
                            // The whole table is read, not just this page, so the cursor count is
                            // the number of rows currently stored, which ListPageNumber compares
                            // with pagenum times the row limit.
                            Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableScoreRequest, null);
                            // The cursor is handed to the adapter and is not closed here;
                            // ListPageNumber and the count check below also read from it.
                            adapterScoreRequest = new adapter_score_request(context, c);
                            listview.setAdapter(adapterScoreRequest);
                            // Paging runs before the empty check, so the footer is updated even
                            // when the list turns out to be empty.
                            ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                            // NoDataDisplay chooses between the list and the no-record view and
                            // ends the loading state in both cases.
                            if (c.getCount() > 0) {
                                NoDataDisplay(false, mNorecord, mContainer, mProgress, listview);
                            } else {
                                NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
                            }
                        } else {
                            NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
                        }
                    }
                    // Runs for every OK reply, including one whose table update returned false.
                    info.LoadAccountRequest();
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    // The ERROR branch leaves the views as they were before the reply and only
                    // shows the dialog.
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    // Other statuses show the no-record view before the sound and toast.
                    NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("score_request"));
                params.put("userid", Information.globalUserid);
                // hasAgent travels as the text true or false under the name customer.
                params.put("customer", String.valueOf(hasAgent));
                params.put("sessionid", Information.globalSessionid);
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Same flow as ScoreRequest, but against the register endpoint and the new account table with
     * the new_account action and no customer flag; LoadAccountRequest again runs after each OK
     * reply.
     */
    public void NewAccount(ListView listview, LinearLayout mContainer, final String keyword, LinearLayout mNorecord, ProgressBar mProgress, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspRegister, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    mContainer.setVisibility(View.GONE);
                    mNorecord.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                    // The gate is the same as in ScoreRequest: a false result skips both the
                    // read-back and NoDataDisplay.
                    if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableNewAccount)) {
                        if (mod.isTableExists(MainModule.globalTableNewAccount)) {
                            int ResumeAt = listview.getFirstVisiblePosition();
                            // The whole table is read, so after a load-more the list holds every
                            // stored page, not just the newest one.
                            Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableNewAccount, null);
                            adapterNewAccount = new adapter_new_account(context, c);
                            listview.setAdapter(adapterNewAccount);
                            ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                            if (c.getCount() > 0) {
                                NoDataDisplay(false, mNorecord, mContainer, mProgress, listview);
                            } else {
                                NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
                            }
                        } else {
                            NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
                        }
                    }
                    // Runs after the list has been rebuilt, so it happens after the adapter swap
                    // on success.
                    info.LoadAccountRequest();
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            NoDataDisplay(true, mNorecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The action name is the only field that differs in kind from ScoreRequest, which
                // also sends the customer flag.
                params.put("x", MainModule.Encrypt("new_account"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Loads promotions into the promo table and lists all of them. There is no paging, keyword or
     * scroll restore: ResumeAt is not captured and ListPageNumber is not called.
     */
    public void Promo(ListView listView, LinearLayout mContainer, LinearLayout mNoRecord, ProgressBar mProgress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspReports, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    mContainer.setVisibility(View.GONE);
                    mNoRecord.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                    // The gate is the same as in the paged lists: only a true result reads the
                    // table back.
                    if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTablePromo)) {
                        if (mod.isTableExists(MainModule.globalTablePromo)) {
                            // The cursor stays open for the adapter, as in the paged lists.
                            Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTablePromo, null);
                            adapterPromo = new adapter_promo(context, c);
                            listView.setAdapter(adapterPromo);

                            // The row count alone decides between the list and the no-record view.
                            if (c.getCount() > 0) {
                                NoDataDisplay(false, mNoRecord, mContainer, mProgress, listView);
                            } else {
                                NoDataDisplay(true, mNoRecord, mContainer, mProgress, listView);
                            }
                        } else {
                            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listView);
                        }
                    }
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    NoDataDisplay(true, mNoRecord, mContainer, mProgress, listView);
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                NoDataDisplay(true, mNoRecord, mContainer, mProgress, listView);
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listView);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the user and session fields are sent, so every call fetches the same
                // promotion set for this user.
                params.put("x", MainModule.Encrypt("load_promo"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Renders the cockfight bet report for accountid between the given dates: one row per bet with
     * date, arena, fight number, amount, choice, odd and result, then a total row when there is at
     * least one bet. It uses the same template and view handling as ScoreLedger.
     */
    public void CockfightBetReport(WebView webview, final String accountid, LinearLayout mContainer, ProgressBar mProgress, final String datefrom, final String dateto) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspReports, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    String html = "";
                    // The array name game_report is shared with CasinoBetReport; the action name
                    // sent decides which shape of entry the server returns.
                    JSONArray jsonArray = jsonObject.getJSONArray("game_report");
                    if (jsonArray.length() > 0) {
                        double totalwinloss = 0;
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jobj = jsonArray.getJSONObject(x);
                            // The choice is used twice, lower-cased inside the class attribute and
                            // upper-cased as cell text, and is escaped in both places.
                            final String choice = jobj.getString("bet_choice");
                            // The bet_actual value is shown with a + sign and class positive when
                            // above zero, class none at zero, and class negative below zero.
                            final double totalwin = Double.parseDouble(jobj.getString("bet_actual"));
                            html += "<tr>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"center\">" + esc(jobj.getString("date")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"center\">" + esc(jobj.getString("arena")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"center\">" + esc(jobj.getString("fightnumber")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(jobj.getString("bet_amount")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"center\" class=\"choice : " + esc(choice.toLowerCase()) + "\">" + esc(choice.toUpperCase()) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"center\">" + esc(jobj.getString("odd")) + "%</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((totalwin > 0) ? "positive" : ((totalwin == 0) ? "none" : "negative")) + "\">" + ((totalwin > 0) ? "+" : "") + text_formatting.FormatCurrency(String.valueOf(totalwin)) + "</td>\n" +
                                    "\t \t</tr>";
                            // The running total feeds only the closing row.
                            totalwinloss += totalwin;
                        }
                        // The closing row appears only when there are entries. A sum above zero is
                        // labelled TOTAL WIN; zero or below is TOTAL LOSS with class negative.
                        // Example: rows +500 and -200 give 300, a win; rows -100 and +100 give 0,
                        // shown as TOTAL LOSS.
                        html += "<tr>\n" +
                                "\t \t\t<td align=\"right\" colspan=\"6\" class=\"amount " + ((totalwinloss > 0) ? "positive" : "negative") + "\"><b>" + ((totalwinloss > 0) ? "TOTAL WIN" : "TOTAL LOSS") + "</b></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((totalwinloss > 0) ? "positive" : "negative") + "\"><b>" + text_formatting.FormatCurrency(String.valueOf(totalwinloss)) + "</b></td>\n" +
                                "\t \t</tr>";
                    }
                    // Seven heading cells; the closing row spans six of them with its label and
                    // puts the sum in the seventh.
                    String table_header = "<tr>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE</b></th>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>ARENA</b></th>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>FIGHT#</b></th>\n" +
                            "\t\t\t<th align=\"right\" style=\"width:auto\"><b>BET</b></th>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>CHOICE</b></th>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>ODD</b></th>\n" +
                            "\t\t\t<th align=\"right\"><b>WIN/LOSS</b></th>\n" +
                            "\t\t</tr>";
                    // This report uses a slightly smaller font than ScoreLedger.
                    String fullhtml = image_from_asset_file.loadContentFromFile(context, "html/report.html").replace("[ledger]", table_header + html).replace("[font]", "3vw");
                    webview.loadDataWithBaseURL(null, fullhtml, "text/html", "utf-8", null);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("game_report_cockfight"));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("sessionid", Information.globalSessionid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Renders the casino report for accountid between the given dates: one row per entry with
     * date, game name, turnover, win and net win/loss, then a TOTAL row. Template use and view
     * handling match the other reports.
     */
    public void CasinoBetReport(WebView webview, final String accountid, LinearLayout mContainer, ProgressBar mProgress, final String datefrom, final String dateto) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspReports, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    String html = "";
                    // As in CockfightBetReport, the rows come from game_report; a missing array
                    // lands in the catch.
                    JSONArray jsonArray = jsonObject.getJSONArray("game_report");
                    if (jsonArray.length() > 0) {
                        double totalbets = 0;
                        double totalwin = 0;
                        double totalwinloss = 0;
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jobj = jsonArray.getJSONObject(x);
                            // Each entry is parsed into three doubles for the totals, while the
                            // turnover and win cells format the raw strings directly.
                            double bets = Double.parseDouble(jobj.getString("totalbets"));
                            double win = Double.parseDouble(jobj.getString("totalwin"));
                            double win_loss = Double.parseDouble(jobj.getString("winloss"));
                            // Only the win/loss cell is coloured and gets a + prefix above zero;
                            // turnover and win are shown plain.
                            html += "<tr>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"center\">" + esc(jobj.getString("date")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"left\">" + esc(jobj.getString("gamename")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(jobj.getString("totalbets")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(jobj.getString("totalwin")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((win_loss > 0) ? "positive" : ((win_loss == 0) ? "none" : "negative")) + "\">" + ((win_loss > 0) ? "+" : "") + text_formatting.FormatCurrency(String.valueOf(win_loss)) + "</td>\n" +
                                    "\t \t</tr>";
                            // All three sums advance together, one step per entry.
                            totalbets += bets;
                            totalwin += win;
                            totalwinloss += win_loss;
                        }
                        // Example: turnovers 1,000 and 500, wins 800 and 700, nets -200 and +200
                        // give TOTAL 1,500, 1,500 and 0; the 0 gets class negative, since only a
                        // sum above zero is positive.
                        html += "<tr>\n" +
                                "\t \t\t<td align=\"right\" colspan=\"2\"><b>TOTAL</b></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(totalbets)) + "</b></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(totalwin)) + "</b></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((totalwinloss > 0) ? "positive" : "negative") + "\"><b>" + text_formatting.FormatCurrency(String.valueOf(totalwinloss)) + "</b></td>\n" +
                                "\t \t</tr>";
                    }
                    // Five headings: date, game name, turnover, win and win/loss.
                    String table_header = "<tr>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE</b></th>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>GAME NAME</b></th>\n" +
                            "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TURNOVER</b></th>\n" +
                            "\t\t\t<th align=\"right\" style=\"width:auto\"><b>WIN</b></th>\n" +
                            "\t\t\t<th align=\"right\" style=\"width:auto\"><b>WIN/LOSS</b></th>\n" +
                            "\t\t</tr>";
                    String fullhtml = image_from_asset_file.loadContentFromFile(context, "html/report.html").replace("[ledger]", table_header + html).replace("[font]", "3vw");
                    webview.loadDataWithBaseURL(null, fullhtml, "text/html", "utf-8", null);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("game_report_casino"));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("sessionid", Information.globalSessionid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Requests a win/loss report whose action name is report_type, so one method serves several
     * kinds of report. Dates pass through ConvertTexttoString before sending. The listener has no
     * try block because all parsing happens in BuildWinLossReport, which catches JSONException
     * itself.
     */
    public void WinLossReport(final String report_type, WebView webview, final String accountid, LinearLayout mContainer, ProgressBar mProgress, final String datefrom, final String dateto) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspWinloss, response -> {
            // WinlossUpdateData is given the raw text before anything parses it, so it also
            // receives ERROR and malformed replies.
            mod.WinlossUpdateData(accountid, response);
            BuildWinLossReport(report_type, webview, accountid, mContainer, mProgress, response);
        }, error -> {
            // Network failures never reach BuildWinLossReport; the views are restored and a toast
            // shown here.
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt(report_type));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("sessionid", Information.globalSessionid);
                // Only this method and CommissionReport convert the dates; the other report
                // methods send them as given.
                params.put("datefrom", text_formatting.ConvertTexttoString(datefrom));
                params.put("dateto", text_formatting.ConvertTexttoString(dateto));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Parses a win/loss reply and renders it: one row per account, a subtotal row, then summary
     * rows for gross result, gross commission, commission earning and remit, with an optional back
     * link above the header. It hides mProgress and shows mContainer after each status and after a
     * JSON error. It takes the reply as a string, so any stored or freshly received reply text can
     * be rendered.
     */
    public void BuildWinLossReport(final String report_type, WebView webview, final String accountid, LinearLayout mContainer, ProgressBar mProgress, final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response.trim());
            if (jsonObject.getString("status").equals("OK")) {
                // commissionrate is a percentage, divided by 100 below, so 3 means 3 percent.
                // Boolean.parseBoolean treats only the text true, in any case, as true.
                final double commrate = Double.parseDouble(jsonObject.getString("commissionrate"));
                // The top-level isagent only decides which row is highlighted.
                final boolean isagent = Boolean.parseBoolean(jsonObject.getString("isagent"));
                JSONArray jsonArray = jsonObject.getJSONArray("winloss_report");
                String html = "";
                String tabletitle = "";
                // With no rows only the header and, when present, the back link are rendered;
                // every total and summary row is skipped.
                if (jsonArray.length() > 0) {
                    double total = 0;
                    double win_loss = 0;
                    double commission = 0;
                    double earning = 0;
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject jobj = jsonArray.getJSONObject(x);
                        // Every numeric field arrives as a string and is parsed; a non-numeric
                        // value throws NumberFormatException, which the JSONException catch does
                        // not handle.
                        double total_row = Double.parseDouble(jobj.getString("total"));
                        double winloss_row = Double.parseDouble(jobj.getString("win_loss"));
                        double com_row = Double.parseDouble(jobj.getString("commission"));
                        double earn_row = Double.parseDouble(jobj.getString("earning"));
                        boolean isagent_row = Boolean.parseBoolean(jobj.getString("isagent"));
                        String accountid_row = jobj.getString("accountid");
                        // The result of FirstName is both displayed and passed to PassAccountID as
                        // the name. In the row built next, the highlight applies when the
                        // top-level isagent is false and the row is the viewed account. The link's
                        // four arguments are report_type, the row's id, its name and the viewed
                        // accountid. Every row after the first gets a dash prefix.
                        String fullname = text_formatting.FirstName(jobj.getString("fullname"));

                        // downline agents get a link that drills into their own report
                        html += "<tr " + ((!isagent && accountid.equals(accountid_row)) ? "style='background-color: #a0faa3; font-weight: bold;'" : "") + ">\n" +
                                "\t \t\t<td align=\"left\" style=' white-space: nowrap; overflow: hidden; display: block; display: block;'>" + ((isagent_row && !accountid.equals(accountid_row)) ? " <a href='#' onClick=\"PassAccountID('" + jsArg(report_type) + "','" + jsArg(accountid_row) + "','" + jsArg(fullname) + "','" + jsArg(accountid) + "')\">" : "") + ((x == 0) ? "" : " - - ") + esc(fullname) + ((isagent_row && !accountid.equals(accountid_row)) ? "</a>" : "") + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((total_row > 0) ? "positive" : ((total_row == 0) ? "none" : "negative")) + "\">" + text_formatting.FormatCurrency(String.valueOf(total_row)) + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + esc(jobj.getString("com_rate")) + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((winloss_row > 0) ? "positive" : ((winloss_row == 0) ? "none" : "negative")) + "\">" + text_formatting.FormatCurrency(String.valueOf(winloss_row)) + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(String.valueOf(com_row)) + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(String.valueOf(earn_row)) + "</td>\n" +
                                "\t \t</tr>";
                        // Four running sums feed the subtotal and summary rows; earning is also
                        // what the COMMISSION EARNING row shows.
                        total += total_row;
                        win_loss += winloss_row;
                        earning += earn_row;
                        commission += com_row;
                    }
                    // The subtotal row colours both the total and the T-WL cells by the sign of
                    // win_loss, not of total, and leaves them uncoloured when total is zero.
                    html += "<tr style='background-color: #fff3cf'>\n" +
                            "\t \t\t<td align=\"right\">&nbsp;</td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\" " + ((total != 0) ? "class=\"amount " + ((win_loss > 0) ? "positive" : "negative") + "\"" : "") + "><b>" + text_formatting.FormatCurrency(String.valueOf(total)) + "</b></td>\n" +
                            "\t \t\t<td>&nbsp;</td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\" " + ((total != 0) ? "class=\"amount " + ((win_loss > 0) ? "positive" : "negative") + "\"" : "") + "><b>" + text_formatting.FormatCurrency(String.valueOf(win_loss)) + "</b></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(commission)) + "</b></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(earning)) + "</b></td>\n" +
                            "\t \t</tr>";
                    // An empty spacer row separates the subtotal from the summary rows.
                    html += "<tr><td colspan=\"6\">&nbsp;</td></tr>";
                    // The GROSS WIN or GROSS LOSS row appears only for a nonzero total and is
                    // labelled by its sign.
                    html += (total != 0) ? "<tr>\n" +
                            "\t \t\t<td align=\"right\" colspan=\"5\" class=\"amount " + ((total > 0) ? "positive" : "negative") + "\"><b>" + ((total > 0) ? "GROSS WIN" : "GROSS LOSS") + "</b></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\"  class=\"amount " + ((total > 0) ? "positive" : "negative") + "\"><b>" + text_formatting.FormatCurrency(String.valueOf(total)) + "</b></td>\n" +
                            "\t \t</tr>" : "";
                    // Gross commission applies only to a negative total: the loss is made positive
                    // and multiplied by the rate. Example: total -10,000 at 3 percent gives 10,000
                    // × 0.03 = 300. A positive or zero total gives 0, and its row below is
                    // skipped.
                    double totalcomm = (total < 0) ? (-total * (commrate / 100)) : 0;
                    html += (total < 0) ? ("<tr>\n" +
                            "\t \t\t<td align=\"right\" colspan=\"5\"><b>GROSS COMMISSION (" + text_formatting.FormatCommission(String.valueOf(commrate)) + "%)</b></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(totalcomm)) + "</b></td>\n" +
                            "\t \t</tr>") : "";
                    // The earning row needs a positive commission sum. Its label is MY when the
                    // viewed accountid is the logged-in user and AGENT otherwise, and it shows the
                    // summed earning, not the summed commission.
                    html += (commission > 0) ? "<tr>\n" +
                            "\t \t\t<td align=\"right\" colspan=\"5\"><b>" + ((accountid.equals(Information.globalUserid)) ? "MY" : "AGENT") + " COMMISSION EARNING</b></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(earning)) + "</b></td>\n" +
                            "\t \t</tr>" : "";
                    // Remit is -(-total - totalcomm), which equals total + totalcomm. With total
                    // -10,000 and commission 300 it shows -9,700. Like the commission row, it
                    // exists only for a negative total.
                    html += (total < 0) ? ("<tr>\n" +
                            "\t \t\t<td align=\"right\" colspan=\"5\" class=\"amount negative\"><b>TOTAL REMIT</b></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount negative\"><b>" + text_formatting.FormatCurrency(String.valueOf(-(-total - totalcomm))) + "</b></td>\n" +
                            "\t \t</tr>") : "";
                }
                // Looked up even when there are no rows, so an empty report can still offer a way
                // back.
                SQLClass.WinlossCurrentView cv = new SQLClass.WinlossCurrentView(accountid);
                // a back link to the upline report when this view was reached by drilling down
                if (cv.prev_agentid.length() > 1) {
                    // Reached only when prev_agentid has at least two characters, so a
                    // one-character or empty value counts as no previous view. The link passes the
                    // previous view's own prev_agentid as the fourth argument, so each back link
                    // moves up one level.
                    SQLClass.WinlossPreviousView pv = new SQLClass.WinlossPreviousView(cv.prev_agentid);
                    tabletitle += "<tr><th colspan=\"6\" align=\"left\" style='width: auto; background-color: white'><a onClick=\"PassAccountID('" + jsArg(report_type) + "','" + jsArg(pv.agentid) + "','" + jsArg(pv.fullname) + "', '" + jsArg(pv.prev_agentid) + "')\" style='margin 2px; padding: 5px'><< BACK TO " + esc(pv.fullname.toUpperCase()) + "</a></th></tr>";
                }
                // Six headings, matching the six cells of each account row.
                String table_header = "<tr>\n" +
                        "\t\t\t<th align=\"left\" style='width: auto'><b>ACCOUNT NAME</b></th>\n" +
                        "\t\t\t<th align=\"right\" style=\"white-space: nowrap;\"><b>G-WL</b></th>\n" +
                        "\t\t\t<th align=\"center\"><b>(%)</b></th>\n" +
                        "\t\t\t<th align=\"right\" style=\"white-space: nowrap;\"><b>T-WL</b></th>\n" +
                        "\t\t\t<th align=\"right\"><b>COMM</b></th>\n" +
                        "\t\t\t<th align=\"right\"><b>EARN</b></th>\n" +
                        "\t\t</tr>";
                // The title row goes before the header inside [ledger], so the back link sits
                // above the column headings.
                String fullhtml = image_from_asset_file.loadContentFromFile(context, "html/report.html").replace("[ledger]", tabletitle + table_header + html).replace("[font]", "3.5vw");
                webview.loadDataWithBaseURL(null, fullhtml, "text/html", "utf-8", null);
            } else if (jsonObject.getString("status").equals("ERROR")) {
                MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
            } else {
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after OK, ERROR and other statuses alike.
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders a referral commission report from commission_report: one row per account with gross
     * and total-loss columns, a subtotal row, then TOTAL LOSS and REFERRAL COMMISSION rows. The
     * action name comes from report_type, and template use and view handling match the other
     * reports.
     */
    public void CommissionReport(final String report_type, WebView webview, final String accountid, LinearLayout mContainer, ProgressBar mProgress, final String datefrom, final String dateto) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspWinloss, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    // The rate is a percentage here too, divided by 100 below.
                    final double commrate = Double.parseDouble(jsonObject.getString("commissionrate"));
                    JSONArray jsonArray = jsonObject.getJSONArray("commission_report");
                    String html = "";
                    // With no rows only the header is rendered; both summary rows are skipped.
                    if (jsonArray.length() > 0) {
                        double total = 0;
                        double win_loss = 0;
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jobj = jsonArray.getJSONObject(x);
                            double total_row = Double.parseDouble(jobj.getString("total"));
                            double winloss_row = Double.parseDouble(jobj.getString("win_loss"));
                            String fullname = jobj.getString("fullname");

                            // Names are shown in full here, not shortened with FirstName as in
                            // BuildWinLossReport.
                            html += "<tr>\n" +
                                    "\t \t\t<td align=\"left\" style=' white-space: nowrap; overflow: hidden; display: block; display: block;'>" + esc(fullname) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((total_row > 0) ? "positive" : ((total_row == 0) ? "none" : "negative")) + "\">" + text_formatting.FormatCurrency(String.valueOf(total_row)) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"center\">" + esc(jobj.getString("com_rate")) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((winloss_row > 0) ? "positive" : ((winloss_row == 0) ? "none" : "negative")) + "\">" + text_formatting.FormatCurrency(String.valueOf(winloss_row)) + "</td>\n" +
                                    "\t \t</tr>";
                            total += total_row;
                            win_loss += winloss_row;
                        }
                        // Unlike BuildWinLossReport, each subtotal cell is coloured by its own
                        // sign and left plain when that sum is zero.
                        html += "<tr style='background-color: #fff3cf'>\n" +
                                "\t \t\t<td align=\"right\">&nbsp;</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\" " + ((total != 0) ? "class=\"amount " + ((total > 0) ? "positive" : "negative") + "\"" : "") + "><b>" + text_formatting.FormatCurrency(String.valueOf(total)) + "</b></td>\n" +
                                "\t \t\t<td>&nbsp;</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\" " + ((win_loss != 0) ? "class=\"amount " + ((win_loss > 0) ? "positive" : "negative") + "\"" : "") + "><b>" + text_formatting.FormatCurrency(String.valueOf(win_loss)) + "</b></td>\n" +
                                "\t \t</tr>";
                        // A blank spacer row spans all four columns before the summary rows.
                        html += "<tr><td colspan=\"4\">&nbsp;</td></tr>";
                        // TOTAL LOSS shows the summed win_loss as it is, with class negative,
                        // whatever its sign.
                        html += "<tr>\n" +
                                "\t \t\t<td align=\"right\" colspan=\"3\" class=\"amount negative\"><b>TOTAL LOSS</b></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\"  class=\"amount negative\"><b>" + text_formatting.FormatCurrency(String.valueOf(win_loss)) + "</b></td>\n" +
                                "\t \t</tr>";
                        // Example: win_loss -5,000 at 2 percent gives 5,000 × 0.02 = 100. When
                        // win_loss is zero or positive, the row shows the literal 0.00 instead of
                        // formatting totalcomm.
                        double totalcomm = (win_loss < 0) ? (-win_loss * (commrate / 100)) : 0;
                        html += "<tr>\n" +
                                "\t \t\t<td align=\"right\" colspan=\"3\"><b>REFERRAL COMMISSION (" + text_formatting.FormatCommission(String.valueOf(commrate)) + "%)</b></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + ((win_loss < 0) ? text_formatting.FormatCurrency(String.valueOf(totalcomm)) : "0.00") + "</b></td>\n" +
                                "\t \t</tr>";
                    }
                    // Four headings; both summary rows span three columns and put their amount in
                    // the fourth.
                    String table_header = "<tr>\n" +
                            "\t\t\t<th align=\"left\" style='width: auto'><b>ACCOUNT NAME</b></th>\n" +
                            "\t\t\t<th align=\"right\" style=\"white-space: nowrap;\"><b>GROSS W/L</b></th>\n" +
                            "\t\t\t<th align=\"center\"><b>(%)</b></th>\n" +
                            "\t\t\t<th align=\"right\" style=\"white-space: nowrap;\"><b>TOTAL LOSS</b></th>\n" +
                            "\t\t</tr>";
                    String fullhtml = image_from_asset_file.loadContentFromFile(context, "html/report.html").replace("[ledger]", table_header + html).replace("[font]", "3vw");
                    webview.loadDataWithBaseURL(null, fullhtml, "text/html", "utf-8", null);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt(report_type));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("sessionid", Information.globalSessionid);
                // datefrom passes through ConvertTexttoString before it is sent.
                params.put("datefrom", text_formatting.ConvertTexttoString(datefrom));
                params.put("dateto", dateto);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Lists downline accounts with their score balance and their win/loss from the total field,
     * then a subtotal row. The subtotal row is added even for an empty list, so the table then
     * shows zero sums under the header.
     */
    public void AgentDownline(final String report_type, WebView webview, final String accountid, LinearLayout mContainer, ProgressBar mProgress, final String datefrom, final String dateto) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspWinloss, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("downline_report");
                    String html = "";
                    // Declared outside the row check, so the subtotal row can read them even when
                    // there are no rows.
                    double totalbal = 0;
                    double totaldeposit = 0;
                    if (jsonArray.length() > 0) {
                        // Parsed only when there are entries; it drives the same own-row highlight
                        // as in BuildWinLossReport.
                        final boolean isagent = Boolean.parseBoolean(jsonObject.getString("isagent"));
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jobj = jsonArray.getJSONObject(x);
                            final String accountid_row = jobj.getString("accountid");
                            String fullname = jobj.getString("fullname");
                            final double balance = Double.parseDouble(jobj.getString("creditbal"));
                            final double deposit = Double.parseDouble(jobj.getString("total"));
                            final boolean isagent_sub = Boolean.parseBoolean(jobj.getString("isagent"));
                            // Names of agent accounts are shown bold in a fixed colour; other
                            // names are plain, and both are escaped.
                            html += "<tr " + ((!isagent && accountid.equals(accountid_row)) ? "style='background-color: #a0faa3; font-weight: bold;'" : "") + ">\n" +
                                    "\t \t\t<td  style=\"width: auto\">" + ((isagent_sub) ? ("<b style='color: #186917'>" + esc(fullname) + "</b>") : esc(fullname)) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(String.valueOf(balance)) + "</td>\n" +
                                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"amount " + ((deposit > 0) ? "positive" : ((deposit == 0) ? "none" : "negative")) + "\">" + ((deposit > 0) ? "+" : "") + text_formatting.FormatCurrency(String.valueOf(deposit)) + "</td>\n" +
                                    "\t \t</tr>";
                            totalbal += balance;
                            totaldeposit += deposit;
                        }
                    }
                    // In the subtotal row the balance is uncoloured, and the win/loss sum is
                    // coloured by its sign only when it is nonzero.
                    html += "<tr style='background-color: #fff3cf'>\n" +
                            "\t \t\t<td align=\"right\" >&nbsp;</td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(totalbal)) + "</b></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\" " + ((totaldeposit != 0) ? "class=\"amount " + ((totaldeposit > 0) ? "positive" : "negative") + "\"" : "") + "><b>" + text_formatting.FormatCurrency(String.valueOf(totaldeposit)) + "</b></td>\n" +
                            "\t \t</tr>";
                    String table_header = "<tr>\n" +
                            "\t\t<th><b>ACCOUNT NAME</b></th>\n" +
                            "\t\t<th align=\"right\"><b>SCORE</b></th>\n" +
                            "\t\t<th align=\"right\"><b>WIN/LOSS</b></th>\n" +
                            "\t</tr>";
                    // This report uses the same font size as ScoreLedger.
                    String fullhtml = image_from_asset_file.loadContentFromFile(context, "html/report.html").replace("[ledger]", table_header + html).replace("[font]", "3.2vw");
                    webview.loadDataWithBaseURL(null, fullhtml, "text/html", "utf-8", null);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                mProgress.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt(report_type));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("sessionid", Information.globalSessionid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Loads one page of customers or agents into the customer table and lists them; is_agent is
     * sent as isagent. Unlike ScoreRequest, ListPageNumber runs only when the table has rows, so
     * an empty result restores neither the scroll position nor the footer.
     */
    public void CustomerList(ListView listview, LinearLayout mContainer, final String keyword, final Boolean is_agent, LinearLayout mNoRecord, ProgressBar mProgress, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspCustomer,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            mContainer.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.GONE);
                            mProgress.setVisibility(View.VISIBLE);
                            // The same gate as the other lists: a false result leaves the views
                            // untouched.
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableCustomer)) {
                                if (mod.isTableExists(MainModule.globalTableCustomer)) {
                                    int ResumeAt = listview.getFirstVisiblePosition();
                                    Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableCustomer, null);
                                    adaptercustomer = new adapter_customer(context, c);
                                    listview.setAdapter(adaptercustomer);
                                    // Paging is inside the non-empty branch here, so the footer
                                    // from an earlier load stays as it was when the result is
                                    // empty.
                                    if (c.getCount() > 0) {
                                        ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                                        NoDataDisplay(false, mNoRecord, mContainer, mProgress, listview);
                                    } else {
                                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                    }
                                } else {
                                    NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                }
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("customer_list"));
                // Boolean.toString turns the flag into the text true or false; a null is_agent
                // throws NullPointerException when Volley builds the body.
                params.put("isagent", Boolean.toString(is_agent));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Searches accounts by keyword through the customer endpoint and lists the matches from the
     * account table, the same table getAccountInfo writes.
     */
    public void SearchAccount(ListView listview, LinearLayout mContainer, final String keyword, LinearLayout mNoRecord, ProgressBar mProgress, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspCustomer,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            mContainer.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.GONE);
                            mProgress.setVisibility(View.VISIBLE);
                            // The account table is shared with getAccountInfo, so either method
                            // replaces what the other stored.
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableAccount)) {
                                if (mod.isTableExists(MainModule.globalTableAccount)) {
                                    int ResumeAt = listview.getFirstVisiblePosition();
                                    // Rows with a blank accountid are left out of both the list
                                    // and the count that decides between the list and the
                                    // no-record view.
                                    Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableAccount + " where accountid<>''", null);
                                    adapterAccount = new adapter_account(context, c);
                                    listview.setAdapter(adapterAccount);
                                    // As in CustomerList, paging runs only when the filtered
                                    // cursor has rows.
                                    if (c.getCount() > 0) {
                                        ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                                        NoDataDisplay(false, mNoRecord, mContainer, mProgress, listview);
                                    } else {
                                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                    }
                                } else {
                                    NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                }
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("search_account"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Fetches one deposit by refno into the deposit table and opens MainActivity's banking dialog
     * for it, with true marking the deposit kind and finish passed through. The context parameter
     * shadows the field, so the error dialog and toasts use the caller's context.
     */
    public void DepositQuery(final Context context, final String refno, final boolean finish) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspDeposit, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    // The boolean result is not checked; the banking dialog opens after any OK
                    // reply.
                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableDeposit);

                    // The static call needs no context; refno is passed as received, not read back
                    // from the reply.
                    MainActivity.ShowBankingDialog(refno, true, finish);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    // Uses the shadowing context parameter, not the field.
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("query_deposit"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("refno", refno);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Mirror of DepositQuery for one withdrawal: it fills the withdrawal table and opens the
     * banking dialog with false for the withdrawal kind.
     */
    public void WithdrawalQuery(final Context context, final String refno, final boolean finish) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspWithdrawal, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    // As in DepositQuery, the update result is not checked before the dialog
                    // opens.
                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableWithdrawal);
                    // The second argument is false here, against true in DepositQuery.
                    MainActivity.ShowBankingDialog(refno, false, finish);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                } else {
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("query_withdrawal"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("refno", refno);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Loads one page of the user's bank accounts from the profile endpoint into the bank account
     * table and lists them with paging, in the same way as ScoreRequest but without the
     * LoadAccountRequest call.
     */
    public void BankAccount(ListView listview, LinearLayout mContainer, final String keyword, LinearLayout mNoRecord, ProgressBar mProgress, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspProfile,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            mContainer.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.GONE);
                            mProgress.setVisibility(View.VISIBLE);
                            // Only a true result leads to reading the table back.
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableBankAccount)) {
                                if (mod.isTableExists(MainModule.globalTableBankAccount)) {
                                    int ResumeAt = listview.getFirstVisiblePosition();
                                    // The full stored table is shown, so earlier pages remain
                                    // after a load-more.
                                    Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableBankAccount, null);
                                    adapterBankAccount = new adapter_bank_account(context, c);
                                    listview.setAdapter(adapterBankAccount);
                                    ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                                    if (c.getCount() > 0) {
                                        NoDataDisplay(false, mNoRecord, mContainer, mProgress, listview);
                                    } else {
                                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                    }
                                } else {
                                    NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                }
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("bank_account_list"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Lists the user's own withdrawal requests (withdrawal_list_upline) from the withdrawal table
     * with paging. It shares that table with WithdrawalListDownline and WithdrawalQuery, so
     * whichever call ran last decides its contents.
     */
    public void WithdrawalUpline(ListView listview, LinearLayout mContainer, final String keyword, LinearLayout mNoRecord, ProgressBar mProgress, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspWithdrawal,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            mContainer.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.GONE);
                            mProgress.setVisibility(View.VISIBLE);
                            // The same table-update gate as the other lists.
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableWithdrawal)) {
                                if (mod.isTableExists(MainModule.globalTableWithdrawal)) {
                                    int ResumeAt = listview.getFirstVisiblePosition();
                                    // Reads every stored row, so the cursor count drives
                                    // ListPageNumber's decision on the load-more button.
                                    Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableWithdrawal, null);
                                    adapterWithdrawal = new adapter_withdrawal_upline(context, c);
                                    listview.setAdapter(adapterWithdrawal);
                                    ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                                    if (c.getCount() > 0) {
                                        NoDataDisplay(false, mNoRecord, mContainer, mProgress, listview);
                                    } else {
                                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                    }
                                } else {
                                    NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                }
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("withdrawal_list_upline"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Lists withdrawal requests to act on (withdrawal_request), with confirmed choosing which set
     * is sent. On success the same reply also updates the request table, and LoadAccountRequest
     * runs twice: once inside the read-back branch and once after it.
     */
    public void WithdrawalListDownline(ListView listview, LinearLayout mContainer, final String keyword, LinearLayout mNoRecord, ProgressBar mProgress, final boolean confirmed, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspWithdrawal,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            mContainer.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.GONE);
                            mProgress.setVisibility(View.VISIBLE);
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableWithdrawal)) {
                                if (mod.isTableExists(MainModule.globalTableWithdrawal)) {
                                    // The request table is updated with UpdateDatabaseTable, not
                                    // UpdateAppEngineTable, and only when the withdrawal table
                                    // update succeeded and the table exists.
                                    info.UpdateDatabaseTable(jsonObject, MainModule.globalTableRequest);
                                    // The first LoadAccountRequest call; the one after the if
                                    // block runs for every OK reply.
                                    info.LoadAccountRequest();
                                    int ResumeAt = listview.getFirstVisiblePosition();
                                    Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableWithdrawal, null);
                                    adapterWithdrawalDownline = new adapter_withdrawal_downline(context, c);
                                    listview.setAdapter(adapterWithdrawalDownline);
                                    ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                                    if (c.getCount() > 0) {
                                        NoDataDisplay(false, mNoRecord, mContainer, mProgress, listview);
                                    } else {
                                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                    }
                                } else {
                                    NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                }
                            }
                            // Runs after every OK reply, including the success path that already
                            // called it above.
                            info.LoadAccountRequest();
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("withdrawal_request"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                // String.valueOf turns the flag into the text true or false.
                params.put("confirmed", String.valueOf(confirmed));
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Fetches the bank accounts of the given operator and agent into the operator bank table, then
     * opens the deposit form fragment, but only when UpdateAppEngineTable reports success. The
     * shared progress dialog covers the whole round trip.
     */
    public void QueryUplineBankAccount(final String operatorid, final String agentid) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspDeposit,
                response -> {
                    try {
                        // The dialog is dismissed before parsing, so it closes on every reply,
                        // whatever the status.
                        pd.dismiss();
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            // A false result ends quietly: no fragment, no toast.
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableOperatorBank)) {
                                // The form is created with a null second argument.
                                profile_deposit_create nextfrag = new profile_deposit_create(context, null);
                                MainModule.ForwardFragment(context, nextfrag);
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        e.printStackTrace();
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            pd.dismiss();
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("upline_bank_account"));
                params.put("operatorid", operatorid);
                params.put("agentid", agentid);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };
        // Shown before queueing; each reply path and the error listener dismiss it.
        MainModule.ProcessDialog(pd, "Please wait while processing your request");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Lists the user's own deposit requests (deposit_list_upline) from the deposit table with
     * paging. The deposit table is shared with DepositListDownline and DepositQuery, so the last
     * of them to run decides its rows.
     */
    public void DepositListUpline(ListView listview, LinearLayout mContainer, final String keyword, LinearLayout mNoRecord, ProgressBar mProgress, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspDeposit,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            mContainer.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.GONE);
                            mProgress.setVisibility(View.VISIBLE);
                            // The same gate as the other lists; a false result leaves the loading
                            // state in place.
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableDeposit)) {
                                if (mod.isTableExists(MainModule.globalTableDeposit)) {
                                    int ResumeAt = listview.getFirstVisiblePosition();
                                    Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableDeposit, null);
                                    adapterDepositUpline = new adapter_deposit_upline(context, c);
                                    listview.setAdapter(adapterDepositUpline);
                                    ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                                    if (c.getCount() > 0) {
                                        NoDataDisplay(false, mNoRecord, mContainer, mProgress, listview);
                                    } else {
                                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                    }
                                } else {
                                    NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                }
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("deposit_list_upline"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Lists deposit requests to act on (deposit_request), filtered by confirmed. On success it
     * also updates the request table, and LoadAccountRequest runs twice, matching
     * WithdrawalListDownline.
     */
    public void DepositListDownline(ListView listview, LinearLayout mContainer, final String keyword, LinearLayout mNoRecord, ProgressBar mProgress, final boolean confirmed, final int pagenum, Button loadbtn, ProgressBar loadprogress) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspDeposit,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            mContainer.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.GONE);
                            mProgress.setVisibility(View.VISIBLE);
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableDeposit)) {
                                if (mod.isTableExists(MainModule.globalTableDeposit)) {
                                    // The request table is written only after the deposit table
                                    // update succeeded and the table exists.
                                    info.UpdateDatabaseTable(jsonObject, MainModule.globalTableRequest);
                                    info.LoadAccountRequest();
                                    int ResumeAt = listview.getFirstVisiblePosition();
                                    Cursor c = db.rawQuery("SELECT * FROM " + MainModule.globalTableDeposit, null);
                                    adapterDepositDownline = new adapter_deposit_downline(context, c);
                                    listview.setAdapter(adapterDepositDownline);
                                    ListPageNumber(listview, pagenum, ResumeAt, loadbtn, loadprogress, c);
                                    if (c.getCount() > 0) {
                                        NoDataDisplay(false, mNoRecord, mContainer, mProgress, listview);
                                    } else {
                                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                    }
                                } else {
                                    NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                                }
                            }
                            // This LoadAccountRequest call runs after every OK reply.
                            info.LoadAccountRequest();
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            NoDataDisplay(true, mNoRecord, mContainer, mProgress, listview);
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("deposit_request"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                // The confirmed flag is sent as the text true or false.
                params.put("confirmed", String.valueOf(confirmed));
                params.put("pageno", Integer.toString(pagenum));
                params.put("keyword", keyword);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Builds a bet slip page from the local score bet table without any network call: one row per
     * stored bet and a TOTAL BET row, returned as HTML for the caller to display. With no stored
     * bets the result still has the header and a total of 0.
     */
    public String GetCurrentBet() {
        String html = "";
        double totalbet = 0;
        // Reads every stored bet, in the order the table returns them.
        Cursor c = db.rawQuery("select * from " + MainModule.globalTableScoreBet, null);
        if (c.moveToFirst()) {
            do {
                // The choice code maps M to MERON, W to WALA and any other value to DRAW, while
                // the class attribute keeps the lower-cased code.
                final String choice = c.getString(c.getColumnIndex("bet_choice"));
                html += "<tr>\n" +
                        "\t \t\t<td align=\"center\" style=\"width: auto\">" + esc(c.getString(c.getColumnIndex("transactionno"))) + "</td>\n" +
                        "\t \t\t<td align=\"center\" style=\"width: auto\">" + esc(c.getString(c.getColumnIndex("fightnumber"))) + "</td>\n" +
                        "\t \t\t<td align=\"center\" class=\"choice : " + esc(choice.toLowerCase()) + "\"><b>" + ((choice.equals("M")) ? "MERON" : (choice.equals("W")) ? "WALA" : "DRAW") + "</b></td>\n" +
                        "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(c.getString(c.getColumnIndex("bet_amount"))) + "</td>\n" +
                        "\t \t</tr>";
                // The total parses amounts with ConvertStringtoCurrency, unlike the
                // Double.parseDouble used in the network reports.
                totalbet += text_formatting.ConvertStringtoCurrency(c.getString(c.getColumnIndex("bet_amount")));
            } while (c.moveToNext());
        }
        // Closed here because, unlike the list cursors, this one is not handed to an adapter.
        c.close();
        // The total row is added even when the cursor was empty.
        html += "<tr>\n" +
                "\t \t\t<td align=\"right\" colspan=\"3\"><b>TOTAL BET</b></td>\n" +
                "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(totalbet)) + "</b></td>\n" +
                "\t \t</tr>";
        String table_header = "<tr>\n" +
                "\t\t\t<th align=\"center\" style=\"width:auto\"><b>REF #</b></th>\n" +
                "\t\t\t<th align=\"center\" style=\"width:auto\"><b>FIGHT #</b></th>\n" +
                "\t\t\t<th align=\"center\" style=\"width:auto\"><b>CHOICE</b></th>\n" +
                "\t\t\t<th align=\"right\" style=\"width:auto\"><b>AMOUNT</b></th>\n" +
                "\t\t</tr>";
        // Returns the filled page; the caller decides where to load it.
        return image_from_asset_file.loadContentFromFile(context, "html/report.html").replace("[ledger]", table_header + html).replace("[font]", "4vw");
    }

    /**
     * Stores the given online-account entries in a local table, reads them back in random order
     * and returns them as a report page; pc's progress is dismissed once the page is built. If any
     * step throws, the exception is printed and the template is returned as loaded, with its
     * placeholders unreplaced.
     */
    public String GetOnlineUsers(JSONArray jsonArray, final dialog_progress pc) {
        String html = "";
        // Loaded first, so the fallback return value is the raw template.
        html = image_from_asset_file.loadContentFromFile(context, "html/report.html");
        try {
            String data = "";
            // The table is created with its columns on first use; later calls only clear the rows,
            // so only this array's entries remain.
            if (!mod.isTableExists(MainModule.globalTableOnlineAccount)) {
                db.execSQL("CREATE TABLE " + MainModule.globalTableOnlineAccount +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountid TEXT, accountname TEXT, timelogin TEXT, " +
                        "_default boolean default 0)");
            } else {
                // Every call clears the table first, so only the latest array's accounts remain.
                db.execSQL("DELETE FROM " + MainModule.globalTableOnlineAccount);
            }
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jobj = jsonArray.getJSONObject(x);
                // accountid, accountname and timelogin are bound from each entry, while _default
                // gets the literal 'true' for every row.
                db.execSQL("insert into " + MainModule.globalTableOnlineAccount + " (accountid,accountname,timelogin,_default)" +
                        " values(?,?,?,'true') ",
                        new Object[]{jobj.getString("accountid"), jobj.getString("accountname"), jobj.getString("timelogin")});
            }
            // ORDER BY RANDOM() shuffles the rows on every call, so two calls with the same
            // entries can list them in different orders.
            Cursor c = db.rawQuery("Select * from " + MainModule.globalTableOnlineAccount + " order by RANDOM()", null);
            if (c.moveToFirst()) {
                do {
                    data += "<tr>\n" +
                            "\t \t\t<td align=\"center\">" + esc(c.getString(c.getColumnIndex("accountid"))) + "</td>\n" +
                            "\t \t\t<td style=\"width: auto\">" + esc(c.getString(c.getColumnIndex("accountname"))) + "</td>\n" +
                            "\t \t\t<td align=\"center\">" + esc(c.getString(c.getColumnIndex("timelogin"))) + "</td>\n" +
                            "\t \t</tr>";
                } while (c.moveToNext());
            }
            c.close();
            String table_header = "<tr>\n" +
                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>ACCOUNT #</b></th>\n" +
                    "\t\t\t<th align=\"left\" style=\"width:auto\"><b>NAME</b></th>\n" +
                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>TIME LOGIN</b></th>\n" +
                    "\t\t</tr>";
            // Both placeholders are replaced only after every row has been read.
            html = html.replace("[ledger]", table_header + data);
            html = html.replace("[font]", "4vw");
            // Reached only when no step above threw.
            pc.DismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Fetches the current bets for fightkey and operatorid and opens them in a web dialog titled
     * with name. pc's progress is dismissed after OK, after other statuses, after a JSON error and
     * after a network error. An ERROR status shows a plain toast with the server message here
     * instead of the error dialog.
     */
    public void GetPlayerBets(final String fightkey, final String name, final String operatorid, final dialog_progress pc) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspReports, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")) {
                    String html = "";
                    // current_bets is read before the template is loaded, so a missing array ends
                    // in the catch without loading the template.
                    JSONArray jsonArray = jsonObject.getJSONArray("current_bets");
                    // The template is loaded into html, replacing the empty string declared just
                    // above.
                    html = image_from_asset_file.loadContentFromFile(context, "html/report.html");
                    String data = "";
                    double totalbet = 0;
                    // An empty array still yields a TOTAL BET row of 0 below.
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject jobj = jsonArray.getJSONObject(x);
                        String choice = jobj.getString("bet_choice");
                        data += "<tr>\n" +
                                "\t \t\t<td align=\"center\">" + esc(jobj.getString("display_id")) + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\">" + esc(jobj.getString("display_name")) + "</td>\n" +
                                "\t \t\t<td align=\"center\" class=\"choice : " + esc(choice.toLowerCase()) + "\"><b>" + ((choice.equals("M")) ? "MERON" : (choice.equals("W")) ? "WALA" : "DRAW") + "</b></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(jobj.getString("bet_amount")) + "</td>\n" +
                                "\t \t</tr>";
                        // Double.parseDouble is used here, so a non-numeric amount throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        totalbet += Double.parseDouble(jobj.getString("bet_amount"));
                    }
                    data += "<tr>\n" +
                            "\t \t\t<td align=\"right\" colspan=\"3\"><b>TOTAL BET</b></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"right\"><b>" + text_formatting.FormatCurrency(String.valueOf(totalbet)) + "</b></td>\n" +
                            "\t \t</tr>";
                    String table_header = "<tr>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>ACCOUNT NO</b></th>\n" +
                            "\t\t\t<th align=\"left\" style=\"width:auto\"><b>NAME</b></th>\n" +
                            "\t\t\t<th align=\"center\" style=\"width:auto\"><b>CHOICE</b></th>\n" +
                            "\t\t\t<th align=\"right\" style=\"width:auto\"><b>AMOUNT</b></th>\n" +
                            "\t\t</tr>";
                    html = html.replace("[ledger]", table_header + data);
                    html = html.replace("[font]", "3.5vw");

                    // A new web dialog is created for every successful reply.
                    dialog_web_client dWeb = new dialog_web_client(context);
                    dWeb.PopupWebclient("Player Bets " + name, html);
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    // ERROR replies skip the error sound and the globalEnableErrorMessage check
                    // and show the server message directly.
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    if (MainModule.globalEnableErrorMessage) {
                        Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after the OK, ERROR and other-status branches.
                pc.DismissProgress();
            } catch (JSONException e) {
                pc.DismissProgress();
                e.printStackTrace();
                MainModule.SoundFX(context, "error_confirm");
                if (MainModule.globalEnableErrorMessage) {
                    Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            pc.DismissProgress();
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("get_player_bets"));
                params.put("fightkey", fightkey);
                params.put("operatorid", operatorid);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };
        try {
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the loading state used by all the list methods: the progress bar goes, the container
     * comes back, and exactly one of the no-record view and the ListView is visible, as chosen by
     * noData.
     */
    public void NoDataDisplay(boolean noData, LinearLayout mNoRecord, LinearLayout mContainer, ProgressBar mProgress, ListView listView) {
        // True shows the no-record view and hides the list; false does the reverse.
        if (noData) {
            mNoRecord.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            mNoRecord.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Runs in both cases, so the caller never has to hide the progress bar itself.
        mProgress.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
    }

    // restores the scroll position and shows the "load more" footer only when the page came back full
    public void ListPageNumber(ListView listView, int pagenum, int ResumeAt, Button loadbtn, ProgressBar loadprogress, Cursor c) {
        // setSelectionFromTop puts row ResumeAt at the top edge with zero offset, so the row that
        // was first before the reload is first again afterwards.
        listView.setSelectionFromTop(ResumeAt, 0);
        // Both footers are removed first, so the button is never added twice and a progress footer
        // from an earlier load-more is cleared; loadprogress is never added back here.
        listView.removeFooterView(loadbtn);
        listView.removeFooterView(loadprogress);
        // The button returns only when the stored rows fill every page so far. With a row limit of
        // 20, page 3 with 60 rows shows it, page 3 with 55 rows does not, and page 1 with 20 rows
        // shows it. For a pagenum of 1 or more both branches apply the same test.
        if (pagenum > 1) {
            // Fewer rows than pages times limit means the last page came back short, so there is
            // nothing more to load.
            if (c.getCount() < (pagenum * MainModule.globalListviewRowLimit)) {
                listView.removeFooterView(loadbtn);
            } else {
                // The button is reset to its label, background and enabled state before it goes
                // back in as a footer.
                loadbtn.setText("Load More Record");
                loadbtn.setBackground(null);
                loadbtn.setEnabled(true);
                listView.addFooterView(loadbtn);
            }
        } else {
            if (c.getCount() < MainModule.globalListviewRowLimit) {
                listView.removeFooterView(loadbtn);
            } else {
                loadbtn.setText("Load More Record");
                loadbtn.setBackground(null);
                loadbtn.setEnabled(true);
                listView.addFooterView(loadbtn);
            }
        }
    }

    /**
     * Draws the result trend board: it groups results into columns of five rows, pads short
     * columns with blanks, then either pads the board with blank columns up to the screen width or
     * scrolls to the newest column. It first stores the raw array as a string in
     * MainModule.globalTrend and clears the board, so each call redraws from scratch. Any
     * exception is printed and leaves the board as far as it was drawn.
     */
    public void LoadTrendVer2(Context context, View view, JSONArray trend_entries) {
        // The whole array is stored, including entries that the limit below leaves undrawn.
        MainModule.globalTrend = trend_entries.toString();
        HorizontalScrollView TrendHScroll = view.findViewById(R.id.trends_horizontal_scroll);
        LinearLayout layout_trends_main = view.findViewById(R.id.layout_trends_main);
        // Clearing first means repeated calls never stack columns from earlier draws.
        layout_trends_main.removeAllViews();
        try {
            String p_result = "";
            // col_count starts at 1 to count the column currently being filled.
            int col_count = 1;
            int row_count = 0;
            trends_layout_col column = new trends_layout_col(context);
            // At most this many of the newest entries are drawn.
            double max_display_length = 100;

            // Skips the oldest entries beyond the limit: 130 entries start at index 30, and 80
            // entries start at 0.
            int startAt = (trend_entries.length() > max_display_length) ? ((int) (trend_entries.length() - max_display_length)) : 0;
            // results fill columns of five; a new column starts when the result type changes or the column is full
            for (int x = startAt; x < trend_entries.length(); x++) {
                // Each entry gives rd, which is shown in the box, and rt, which decides column
                // breaks; both go to SetResult.
                JSONObject jobj = trend_entries.getJSONObject(x);
                String result = jobj.getString("rd");
                String result_type = jobj.getString("rt");
                // Read as (type changed and this is not the first entry) or column full. Example
                // with types A, A, B: the B entry closes the first column after two boxes and pads
                // it with three blanks; a sixth A in a row starts a new column.
                if (!p_result.equals(result_type) && (p_result.length() > 0) || (row_count >= 5)) {
                    // Padding keeps every column five cells tall, so rows line up across columns.
                    if (row_count < 5) {
                        for (int cc = row_count; cc < 5; cc++) {
                            column.AddChild(new trends_layout_blank(context));
                        }
                    }
                    layout_trends_main.addView(column);
                    column = new trends_layout_col(context);
                    col_count++;
                    row_count = 0;
                }
                // The box is added to whichever column is current after the break check.
                trends_layout_box trd_box = new trends_layout_box(context);
                trd_box.SetResult(result, result_type);
                column.AddChild(trd_box);
                row_count++;
                // The last entry closes its own column, since no later entry would trigger the
                // break.
                if (x == trend_entries.length() - 1) {
                    if (row_count < 5) {
                        for (int cc = row_count; cc < 5; cc++) {
                            column.AddChild(new trends_layout_blank(context));
                        }
                    }
                    layout_trends_main.addView(column);
                }
                // The previous type is updated only after the break check for this entry.
                p_result = result_type;
            }
            // Only the last column is measured, and its width is used for every column.
            column.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int col = column.getMeasuredWidth();
            int sw = MainModule.globalScreenWidth;
            // Example: screen 1080 wide, column 60 wide, so 18 columns fit; with 7 drawn, mx is 11
            // and 11 blank columns are added. A column width of zero makes this integer division
            // throw, and the catch below swallows it.
            int mx = (sw / col) - col_count;
            if (mx > 0) {
                for (int x = 0; x < mx; x++) {
                    // Checked on each pass, so padding stops as soon as the drawn columns reach
                    // the screen width.
                    if (col * (col_count) < sw) {
                        column = new trends_layout_col(context);
                        for (int a = 0; a < 5; a++) {
                            column.AddChild(new trends_layout_blank(context));
                        }
                        layout_trends_main.addView(column);
                        col_count += 1;
                    }
                }
            } else {
                // When the columns already fill or overflow the screen, the scroll view is sent to
                // its right end after 100 ms, so the newest results are in view once the added
                // columns have been laid out.
                TrendHScroll.postDelayed(() -> TrendHScroll.fullScroll(View.FOCUS_RIGHT), 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's referral code and stores it in Information.globalReferralCode. With btn
     * true it shows the code in a referral dialog; with false it passes it to mod.ShareReferral.
     * The progress dialog covers the request, and ERROR replies show a toast rather than the error
     * dialog.
     */
    public void getReferralcode(final boolean btn) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspProfile,
                response -> {
                    try {
                        // The dialog is dismissed before parsing, so it closes whatever the reply
                        // contains.
                        pd.dismiss();
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            // Stored before either action runs, so both read the same newly
                            // fetched value.
                            Information.globalReferralCode = jsonObject.getString("referralcode");
                            // btn picks between showing the code and sharing it; both use the
                            // stored global.
                            if (btn) {
                                dialog_referral referral = new dialog_referral(context);
                                referral.ShowReferralCode(Information.globalReferralCode);
                            } else {
                                mod.ShareReferral(Information.globalReferralCode);
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            // ERROR replies show the server message directly, with no check of
                            // globalEnableErrorMessage.
                            MainModule.SoundFX(context, "error_confirm");
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            pd.dismiss();
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("get_referral_code"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };
        MainModule.ProcessDialog(pd, "Please wait while processing your request");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Fills a spinner from one column of a local table, with Please select at position 0. where is
     * pasted after the table name with a single space, so it must be empty or a complete SQL
     * clause. value selects the matching label, or Please select when it is empty, and it must not
     * be null because equals is called on it.
     */
    public void LoadDropdownSpinner(Spinner sp, String dbTableName, String where, String column, String value) {
        List<String> labels = new ArrayList<>();
        // The placeholder stays first, so real values start at position 1.
        labels.add("Please select");
        // A missing table still yields a spinner holding only Please select.
        if (mod.isTableExists(dbTableName)) {
            // Selects every column, but only the one named by column is read into the labels.
            Cursor c = db.rawQuery("Select * from " + dbTableName + " " + where, null);
            if (c.moveToFirst()) {
                do {
                    labels.add(c.getString(c.getColumnIndex(column)));
                } while (c.moveToNext());
            }
            c.close();
        }
        // Labels use the app's own spinner layouts for the closed and dropped-down views.
        ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text_layout, labels);
        catAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sp.setAdapter(catAdapter);
        // getPosition compares with equals, so only an exact match selects a value; with no match
        // it returns -1.
        if (!value.equals("")) {
            sp.setSelection(catAdapter.getPosition(value));
        } else {
            sp.setSelection(catAdapter.getPosition("Please select"));
        }
    }

    /**
     * Same as the overload above, but distinct is the whole select list, for example DISTINCT
     * bank, and column names the result column to read, which must appear in that list.
     */
    public void LoadDropdownSpinner(Spinner sp, String dbTableName, String where, String distinct, String column, String value) {
        List<String> labels = new ArrayList<>();
        labels.add("Please select");
        if (mod.isTableExists(dbTableName)) {
            // The select list and where clause are pasted into the SQL as given.
            Cursor c = db.rawQuery("Select " + distinct + " from " + dbTableName + " " + where, null);
            if (c.moveToFirst()) {
                do {
                    labels.add(c.getString(c.getColumnIndex(column)));
                } while (c.moveToNext());
            }
            c.close();
        }
        ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text_layout, labels);
        catAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sp.setAdapter(catAdapter);
        if (!value.equals("")) {
            sp.setSelection(catAdapter.getPosition(value));
        } else {
            sp.setSelection(catAdapter.getPosition("Please select"));
        }
    }

    /**
     * Fills html/deposit.html for one deposit read through SQLClass.DepositTransaction, without
     * any network call, and returns the HTML string. Optional rows are dropped when their field is
     * empty.
     */
    public String GetDepositInfo(final String refno) {
        // The transaction is read once and every placeholder below takes its field values from it.
        SQLClass.DepositTransaction dpt = new SQLClass.DepositTransaction(refno);
        String info = image_from_asset_file.loadContentFromFile(context, "html/deposit.html");
        // Cancelled outranks confirmed, and confirmed outranks pending: a deposit flagged both
        // cancelled and confirmed shows CANCELLED.
        info = info.replace("[stat_class]", (dpt.cancelled) ? "statCancelled" : ((dpt.confirmed) ? "statConfirmed" : "statPending"));
        info = info.replace("[status]", (dpt.cancelled) ? "CANCELLED" : ((dpt.confirmed) ? "COMPLETED" : "PENDING"));
        // Text fields are escaped before insertion; the status words and row markup are fixed
        // literals.
        info = info.replace("[accountid]", esc(dpt.accountid));
        info = info.replace("[fullname]", esc(dpt.fullname));
        info = info.replace("[agentname]", esc(dpt.agentname));
        info = info.replace("[logourl]", esc(dpt.logourl));
        info = info.replace("[refno]", esc(refno));
        info = info.replace("[remittance]", "<tr><td align='right'>" + ((dpt.isbank) ? "Bank Name" : "Remittance") + ":</td><td><b>" + esc(dpt.remittancename) + "</b></td> </tr>");
        // Only the exact value CDM shows (CDM); any other deposit type shows (ONLINE).
        info = info.replace("[deposit_type]", "<font color='#ff9600'><b>" + ((dpt.deposit_type.equals("CDM")) ? "(CDM)" : "(ONLINE)") + "</b></font> ");
        // The account number is masked with MaskStringAsterisk before escaping, and the row
        // disappears when the number is empty.
        info = info.replace("[account_no]", (dpt.accountno.isEmpty()) ? "" : "<tr><td align='right'>Account No:</td><td><b>" + esc(text_formatting.MaskStringAsterisk(dpt.accountno)) + "</b></td></tr>");
        // The sender row appears only when a sender name is stored.
        info = info.replace("[sender_name]", (dpt.sender_name.isEmpty()) ? "" : "<tr><td align='right'>Sender:</td><td><b>" + esc(dpt.sender_name) + "</b></td></tr>");
        info = info.replace("[referenceno]", (dpt.referenceno.isEmpty()) ? "" : "<tr><td align='right'>Reference No: </td><td><b>" + esc(dpt.referenceno) + "</b></td> </tr>");
        // The amount is formatted but not escaped.
        info = info.replace("[amount]", text_formatting.FormatCurrency(dpt.amount));
        info = info.replace("[date_trn]", esc(dpt.datetrn));
        info = info.replace("[time_trn]", esc(dpt.timetrn));
        info = info.replace("[note]", (dpt.note.isEmpty()) ? "" : "<tr><td align='right'>Note: </td><td><b>" + esc(dpt.note) + "</b></td></tr>");
        // Both detail blocks are built, but at most one is inserted, chosen with the same
        // precedence as the status.
        String approved_description = "<tr><td colspan=\"2\" style=\"padding: 10px 0px\" align=\"center\">APPROVED DETAILS</td></tr>\n" +
                "\t\t<tr><td align=\"right\">Date:</td><td><b>" + esc(dpt.confirmed_date) + "</b></td></tr>\n" +
                "\t\t<tr><td align=\"right\">Time:</td><td><b>" + esc(dpt.confirmed_time) + "</b></td> </tr>";
        String cancelled_description = "<tr><td colspan=\"2\" style=\"padding: 10px 0px\" align=\"center\">CANCELLED DETAILS</td></tr>\n" +
                "\t\t<tr><td align=\"right\">Date:</td><td><b>" + esc(dpt.cancelled_date) + "</b></td></tr>\n" +
                "\t\t<tr><td align=\"right\">Time:</td><td><b>" + esc(dpt.cancelled_time) + "</b></td> </tr>\n" +
                "\t\t<tr><td align=\"right\">Reason:</td><td><b>" + esc(dpt.cancelled_reason) + "</b></td> </tr>";
        // A pending deposit gets no additional details.
        info = info.replace("[additional_details]", ((dpt.cancelled) ? cancelled_description : ((dpt.confirmed) ? approved_description : "")));
        // The font placeholder is replaced last, after all the content placeholders.
        return info.replace("[font]", "4.3vw");
    }

    /**
     * Fills html/withdrawal.html for one withdrawal read through SQLClass.WithdrawalTransaction
     * and returns the HTML, following the same status precedence and detail blocks as
     * GetDepositInfo.
     */
    public String GetWithdrawalInfo(final String refno) {
        SQLClass.WithdrawalTransaction wdl = new SQLClass.WithdrawalTransaction(refno);
        String info = image_from_asset_file.loadContentFromFile(context, "html/withdrawal.html");
        // The transaction heading is a fixed word in this template.
        info = info.replace("[transaction]", "WITHDRAWAL");
        info = info.replace("[logourl]", esc(wdl.logourl));
        info = info.replace("[stat_class]", (wdl.cancelled) ? "statCancelled" : ((wdl.confirmed) ? "statConfirmed" : "statPending"));
        info = info.replace("[status]", (wdl.cancelled) ? "CANCELLED" : ((wdl.confirmed) ? "COMPLETED" : "PENDING"));
        info = info.replace("[accountid]", esc(wdl.accountid));
        info = info.replace("[fullname]", esc(wdl.fullname));
        info = info.replace("[agentname]", esc(wdl.agentname));
        info = info.replace("[refno]", esc(refno));
        // isbank switches the labels between bank and remittance wording, and between Account No
        // and Mobile Number for the number row.
        info = info.replace("[remittance_title]", (wdl.isbank) ? "Bank Name" : "Remittance");
        info = info.replace("[remittance_value]", esc(wdl.remittancename));
        // Unlike the deposit page, the account number here is escaped but not masked.
        info = info.replace("[accountno_title]", (wdl.isbank) ? "Account No" : "Mobile Number");
        info = info.replace("[accountno_value]", esc(wdl.accountno));
        // The account name row always appears, even when the stored name is empty.
        info = info.replace("[accountname_title]", "Account Name");
        info = info.replace("[accountname_value]", esc(wdl.accountname));
        info = info.replace("[amount]", text_formatting.FormatCurrency(wdl.amount));
        info = info.replace("[date_requested]", esc(wdl.datetrn));
        info = info.replace("[time_requested]", esc(wdl.timetrn));
        // The note row is omitted when the note is empty.
        info = info.replace("[note]", (wdl.note.isEmpty()) ? "" : "<tr><td align='right'>Note:</td><td><b>" + esc(wdl.note) + "</b></td></tr>");
        String approved_description = "<tr><td colspan=\"2\" style=\"padding: 10px 0px\" align=\"center\">APPROVED DETAILS</td></tr>\n" +
                "\t\t<tr><td align=\"right\">Date:</td><td><b>" + esc(wdl.confirmed_date) + "</b></td></tr>\n" +
                "\t\t<tr><td align=\"right\">Time:</td><td><b>" + esc(wdl.confirmed_time) + "</b></td> </tr>";
        String cancelled_description = "<tr><td colspan=\"2\" style=\"padding: 10px 0px\" align=\"center\">CANCELLED DETAILS</td></tr>\n" +
                "\t\t<tr><td align=\"right\">Date:</td><td><b>" + esc(wdl.cancelled_date) + "</b></td></tr>\n" +
                "\t\t<tr><td align=\"right\">Time:</td><td><b>" + esc(wdl.cancelled_time) + "</b></td> </tr>\n" +
                "\t\t<tr><td align=\"right\">Reason:</td><td><b>" + esc(wdl.cancelled_reason) + "</b></td> </tr>";
        // At most one details block is inserted, cancelled first, then confirmed.
        info = info.replace("[additional_details]", ((wdl.cancelled) ? cancelled_description : ((wdl.confirmed) ? approved_description : "")));
        return info.replace("[font]", "4.3vw");
    }

    /**
     * Builds a profile page for accountid from SQLClass.AccountInfo and html/profile.html, with
     * rows for empty optional fields left out. It is read from local data only; getAccountInfo
     * fetches before calling it.
     */
    public String GetAccountProfile(final String accountid) {
        // All rows below come from this one lookup.
        SQLClass.AccountInfo ai = new SQLClass.AccountInfo(accountid);
        String html = image_from_asset_file.loadContentFromFile(context, "html/profile.html");
        String data = "";
        // The photo address is escaped because it sits inside a single-quoted src attribute.
        data += "<tr><td align='center' colspan='2'><img class='profile' src='" + esc(ai.photourl) + "' ></td></tr>";
        data += "<tr><td align='right'>Status</td><td><input class='" + esc(ai.status.toLowerCase(Locale.ROOT)) + "' type='button' value='" + esc(ai.status) + "'></td></tr>";
        data += "<tr><td align='right' width='40%'>Account ID:</td><td style='font-size:15px; font-weight: bold;'>" + esc(ai.accountid) + "</td></tr>";
        data += "<tr><td align='right'>Account Name:</td><td><b>" + esc(ai.fullname) + "</b></td></tr>";
        data += "<tr><td align='right'>Display Name:</td><td><b>" + esc(ai.displayname) + "</b></td></tr>";
        // Optional rows such as code name, birth date, address, mobile number and email are added
        // only when their values are not empty.
        data += (ai.codename.isEmpty()) ? "" : "<tr><td align='right'>Code Name:</td><td><b>" + esc(ai.codename) + "</b></td></tr>";
        data += (ai.birthdate.isEmpty()) ? "" : "<tr><td align='right'>Birth Date:</td><td><b>" + esc(ai.birthdate) + "</b></td></tr>";
        data += (ai.address.isEmpty()) ? "" : "<tr><td align='right'>Address:</td><td><b>" + esc(ai.address) + "</b></td></tr>";
        data += (ai.mobilenumber.isEmpty()) ? "" : "<tr><td align='right'>Mobile Number:</td><td><b>" + esc(ai.mobilenumber) + "</b></td></tr>";
        data += "<tr><td align='right'>Username:</td><td><b>" + esc(ai.username) + "</b></td></tr>";
        data += (ai.emailaddress.isEmpty()) ? "" : "<tr><td align='right'>Email:</td><td><b>" + esc(ai.emailaddress) + "</b></td></tr>";
        data += "<tr><td colspan='2' style='padding: 10px 0px' align='center'><b>GAME DETAILS</b></td></tr>";
        // The score balance is formatted as currency and not escaped.
        data += "<tr><td align='right'><font size='3'>Score:</font></td><td><b><font size='4'>" + text_formatting.FormatCurrency(ai.creditbal) + "</font></b></td></tr>";
        // win_lose is parsed twice to choose the colour class; a non-numeric value throws
        // NumberFormatException.
        data += "<tr><td align='right'>Win/Loss (current date):</td><td class=\"amount " + ((Double.parseDouble(ai.win_lose) > 0) ? "positive" : ((Double.parseDouble(ai.win_lose) == 0) ? "none" : "negative")) + "\"><b><font size='4'>" + text_formatting.FormatCurrency(ai.win_lose) + "</font></b></td></tr>";
        // MASTER is shown as MASTER AGENT; other account types are shown escaped as they are.
        data += "<tr><td align='right'>Account Type:</td><td><b>" + ((ai.accounttype.equals("MASTER")) ? "MASTER AGENT" : esc(ai.accounttype)) + "</b></td></tr>";
        // A commission of - hides the commission row.
        data += (ai.commission.equals("-")) ? "" : "<tr><td align='right'>Commission:</td><td><b>" + esc(ai.commission) + "</b></td></tr>";

        // Master accounts skip both the master agent and agent name rows.
        data += (ai.accounttype.equals("MASTER")) ? "" : "<tr><td align='right'>Master Agent:</td><td><b>" + esc(ai.masteragentname) + "</b></td></tr>";

        data += (ai.accounttype.equals("MASTER")) ? "" : "<tr><td align='right'>Agent Name:</td><td><b>" + esc(ai.agentname) + "</b></td></tr>";

        data += "<tr><td align='right'>Registered:</td><td><b>" + esc(ai.date_registered) + "</b></td></tr>";
        data += "<tr><td align='right'>Date Login:</td><td><b>" + esc(ai.date_login) + "</b></td></tr>";
        // The time row appears only when a login time is stored, while the date row always
        // appears.
        data += (ai.time_login.isEmpty()) ? "" : "<tr><td align='right'>Time Login:</td><td><b>" + esc(ai.time_login) + "</b></td></tr>";
        // [information] receives every row at once, and the font size is set last.
        html = html.replace("[information]", data);
        return html.replace("[font]", "4.3vw");
    }

    /**
     * Sends a user with a low balance to a top-up path chosen by account kind: cash accounts go to
     * the deposit flow through QueryUplineBankAccount with the operator company and agent ids,
     * other non-master accounts go to the buy-score dialog, and master agents get only a notice.
     * With fromasidemenu true, a confirmation naming the minimum bet comes first; with false, the
     * action runs at once, and for a master agent nothing happens.
     */
    public void ExecuteCashIn(final boolean fromasidemenu) {
        // The cash-account check comes first, so a cash account takes the deposit path even when
        // it is also a master agent.
        if (Information.globalIsCashAccount) {
            if (fromasidemenu) {
                SweetAlertDialog dialog = mod.ShowConfirmationDialog("Whoops!",
                        "Account balance is insufficient! Minimum bet is " + text_formatting.FormatCurrency(String.valueOf(Information.globalMinimumBet)) + ". Cash in to place bet.",
                        "Make Deposit");
                // Cancelable, so the back button closes the prompt without starting the action.
                dialog.setCancelable(true);
                dialog.setConfirmClickListener(sweetAlertDialog -> {
                    MainModule.SoundFX(context, "popup_push");
                    sweetAlertDialog.dismissWithAnimation();
                    // The deposit flow starts only from Confirm; it shows its own progress dialog.
                    QueryUplineBankAccount(Information.globalOperatorCompanyID, Information.globalAgentID);
                });
            } else {
                QueryUplineBankAccount(Information.globalOperatorCompanyID, Information.globalAgentID);
            }
        } else {
            // Non-cash accounts split on the master-agent flag: only non-masters can request
            // score.
            if (!Information.globalIsMasterAgent) {
                if (fromasidemenu) {
                    SweetAlertDialog dialog = mod.ShowConfirmationDialog("Whoops!",
                            "Account balance is insufficient! Minimum bet is " + text_formatting.FormatCurrency(String.valueOf(Information.globalMinimumBet)) + ". Request score to place bet.",
                            "Request Score");
                    dialog.setCancelable(true);
                    dialog.setConfirmClickListener(sweetAlertDialog -> {
                        // This confirm plays a different sound from the other two paths before
                        // opening the buy-score dialog.
                        MainModule.SoundFX(context, "page_buy_credit");
                        sweetAlertDialog.dismissWithAnimation();
                        new dialog_buy_score(context).PopupBuyCredit();
                    });
                } else {
                    new dialog_buy_score(context).PopupBuyCredit();
                }
            } else {
                // Master agents get a notice only when fromasidemenu is true; its Confirm just
                // closes it.
                if (fromasidemenu) {
                    SweetAlertDialog dialog = mod.ShowConfirmationDialog("Whoops!",
                            "Account balance is insufficient! Minimum bet is " + text_formatting.FormatCurrency(String.valueOf(Information.globalMinimumBet)) + ".",
                            "Okay");
                    dialog.setCancelable(true);
                    dialog.setConfirmClickListener(sweetAlertDialog -> {
                        MainModule.SoundFX(context, "popup_push");
                        sweetAlertDialog.dismissWithAnimation();
                    });
                }
            }
        }
    }

    /**
     * Fetches one account into the account table, then renders it with GetAccountProfile and opens
     * it in a customer profile dialog with the given title and subtitle. The profile opens only
     * when the table update succeeds and the table exists, and the shared progress dialog covers
     * the request.
     */
    public void getAccountInfo(final String accountid, final String title, final String subtitle) {
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspCustomer,
                response -> {
                    try {
                        // The dialog is dismissed before parsing, so every reply closes it.
                        pd.dismiss();
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.getString("status").equals("OK")) {
                            // A false update result or a missing table ends quietly, with no
                            // dialog and no toast.
                            if (info.UpdateAppEngineTable(jsonObject, MainModule.globalTableAccount)) {
                                if (mod.isTableExists(MainModule.globalTableAccount)) {
                                    // The page is built from local data just written, using the
                                    // requested accountid.
                                    String html = GetAccountProfile(accountid);
                                    dialog_customer_profile dcp = new dialog_customer_profile(context);
                                    dcp.PopupWebclient(title, subtitle, html);
                                }
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            // ERROR replies show the server message in a toast after the error
                            // sound.
                            MainModule.SoundFX(context, "error_confirm");
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            MainModule.SoundFX(context, "error_confirm");
                            if (MainModule.globalEnableErrorMessage) {
                                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.SoundFX(context, "error_confirm");
                        if (MainModule.globalEnableErrorMessage) {
                            Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> {
            pd.dismiss();
            MainModule.SoundFX(context, "error_confirm");
            if (MainModule.globalEnableErrorMessage) {
                Toast.makeText(context, MainModule.globalErrorPopupMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error.toString().trim(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // accountid is the account to fetch; userid is the logged-in user making the
                // request.
                params.put("x", MainModule.Encrypt("fetch_account_info"));
                params.put("accountid", accountid);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };
        MainModule.ProcessDialog(pd, "Please wait while processing your request");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * HTML-escapes text for both element content and quoted attributes: TextUtils.htmlEncode turns
     * < > & ' and " into entities, so Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
     * String.valueOf turns a null reference into the text null instead of throwing.
     */
    private static String esc(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * Used for every PassAccountID argument in BuildWinLossReport, both for the drill-down links
     * and for the back link.
     */
    private static String jsArg(String s) {
        // Backslashes are doubled before quotes are escaped, so a value ending in a backslash
        // cannot undo the added \' and close the JavaScript string literal early. The result is
        // then HTML-encoded because it sits inside a double-quoted onClick attribute. For example,
        // O'Neil becomes O\'Neil in the script and O\&#39;Neil in the markup, which the browser
        // decodes back before running the script.
        return esc(String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'"));
    }

    /**
     * Static, so the listener registered here serves every instance and stays until it is
     * replaced; passing null turns off the call in RefreshEvent.
     */
    public static void setListener(interface_refresh refresh) {
        SQLRecords.refresh = refresh;
    }
}
