// Stands in for the app's backend: the answer to each request type, dispatched on (endpoint, type), read
// from and changing the data in state. Reply keys and columns are those the app's code reads.
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import static standin.backend.state.*;

public class requests {

    static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("status", "OK").put("message", message);
    }

    static JSONObject err(String code, String message) throws Exception {
        return new JSONObject().put("status", "ERROR").put("errorcode", code).put("message", message);
    }

    // A list as the app pages it: page N holds pages 1..N (20 rows each), newest first, filtered by keyword.
    static JSONArray page(List<JSONObject> l, Predicate<JSONObject> keep, Map<String, String> p, String cols) {
        String k = p.getOrDefault("keyword", "").toLowerCase();
        String pg = p.getOrDefault("pageno", "");
        int n = 20 * (pg.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pg)));
        return rows(newest(l).stream().filter(keep).filter(o -> (fullname(o) + " " + o.optString("fullname") + " "
                + o.optString("username") + " " + o.optString("refno") + o.optString("regno")).toLowerCase().contains(k)).limit(n), cols);
    }

    static boolean inRange(JSONObject o, Map<String, String> p) {
        String d = o.optString("date");
        return d.compareTo(p.getOrDefault("datefrom", "")) >= 0 && d.compareTo(p.getOrDefault("dateto", "9999")) <= 0;
    }

    static double money(String s) { return Double.parseDouble(s.replace(",", "").trim()); }

    // The amount against an operator min/max pair (0 = no limit); null when within.
    static String limits(double amount, String what) {
        double min = operator.optDouble("min" + what), max = operator.optDouble("max" + what);
        if (amount <= 0 || (min > 0 && amount < min) || (max > 0 && amount > max))
            return "The amount must be between " + min + " and " + (max > 0 ? max : "any amount") + ".";
        return null;
    }

    static JSONObject update(String message) throws Exception {
        return new JSONObject().put("status", "UPDATE").put("message", message).put("apkupdateurl", apkupdateurl);
    }

    static boolean agent(JSONObject a) { return a.optBoolean("isagent") || a.optBoolean("masteragent"); }

    static JSONObject byUsername(String username) { return find(accounts, "username", username); }

    static JSONObject byMobile(String number) { return find(accounts, "mobilenumber", number); }

    // The turnover and the players' net result of a's group (a and everyone under it; a alone when own) in the date range.
    static double[] stats(JSONObject a, Map<String, String> p, boolean casino, boolean own) {
        double[] r = new double[2];
        if (casino) return r;
        for (JSONObject b : bets) {
            JSONObject by = acct(b.optString("accountid"));
            if (!b.optBoolean("settled") || !inRange(b, p) || (own ? by != a : !under(by, a))) continue;
            r[0] += b.optDouble("bet_amount");
            r[1] += b.optDouble("bet_actual");
        }
        return r;
    }

    static JSONObject owned(List<JSONObject> l, String key, String value, String agentid) {
        JSONObject o = find(l, key, value);
        return o != null && o.optString("agentid").equals(agentid) && pending(o) ? o : null;
    }

    static JSONObject answer(String endpoint, String type, Map<String, String> p) throws Exception {
        String v = endpoint + "/" + type;
        if (maintenance != null) return err("maintenance", maintenance);
        switch (v) {
            case "xLogin/check_update":
                return Double.parseDouble(p.get("appversion")) >= appversion ? new JSONObject().put("status", "UPDATED").put("message", "")
                        : update("A new version of the app is available. Please update to continue.");
            case "xLogin/login_access": {
                if (Double.parseDouble(p.get("appversion")) < appversion) return update("Please update the app to log in.");
                boolean auto = "true".equals(p.get("autologin"));
                JSONObject a = auto ? acct(p.get("userid")) : byUsername(p.get("username"));
                if (auto && (a == null || a.getString("sessionid").isEmpty() || !a.getString("sessionid").equals(p.get("sessionid"))))
                    return err("session_expired", "Your session has expired. Please log in again.");
                if (!auto && (a == null || !a.getString("password").equals(p.get("password"))))
                    return err("invalid", "Invalid username or password.");
                if (a.getBoolean("blocked")) return err("access_blocked", "Your account is blocked. Please contact your agent.");
                if (!auto) {
                    if (!a.getString("sessionid").isEmpty())
                        push(id(a), "session", "Session", "Your account was logged in on another device.", "block", false,
                                new JSONObject().put("accountid", id(a)).put("deviceid", p.getOrDefault("deviceid", ""))
                                        .put("appreference", p.getOrDefault("appreference", "")));
                    a.put("sessionid", UUID.randomUUID().toString());
                }
                a.put("lastlogindate", date() + " " + time()).put("ipaddress", p.getOrDefault("ipaddress", ""));
                String fk = event.getString("fightkey");
                return ok("Welcome " + fullname(a)).put("profile", arr(profile(a))).put("operator", arr(pick(operator, OPERATOR)))
                        .put("settings", arr(pick(settings, SETTINGS))).put("event", events(null)).put("request", arr(requestRow(a)))
                        .put("score_bet", rows(bets.stream().filter(b -> b.optString("accountid").equals(id(a))
                                && b.optString("fightkey").equals(fk)), SCORE_BET))
                        .put("result", new JSONArray()).put("remittance", rows(remittances.stream(), "code,remittancename"))
                        .put("bank_account", bankRows(a)).put("operator_bank", operatorBanks(a.getString("agentid")));
            }
            case "xPublic/signup_account": {
                String username = p.get("username");
                if (byUsername(username) != null || registrations.stream().anyMatch(r -> r.optString("username").equals(username) && pending(r)))
                    return err("invalid", "The username is already taken.");
                JSONObject up = p.getOrDefault("referral", "").isEmpty() ? find(accounts, "masteragent", "true")
                        : find(accounts, "referralcode", p.get("referral"));
                if (up == null) return err("invalid", "Invalid referral code.");
                JSONObject r = new JSONObject().put("regno", next("R")).put("fullname", p.get("fullname")).put("mobilenumber", p.get("mobile"))
                        .put("username", username).put("password", p.get("password")).put("location", p.get("location"))
                        .put("latitude", p.get("latitude")).put("longitude", p.get("longitude"))
                        .put("photourl", image(p.get("imgbase64"), "png")).put("trn_date", date()).put("trn_time", time())
                        .put("approved", false).put("deleted", false).put("agentid", id(up));
                registrations.add(r);
                push(id(up), "new_account", "New Account", r.getString("fullname") + " signed up and waits for your approval.",
                        "announcement", true, pick(r, NEW_ACCOUNT).put("uid", id(up)).put("refno", r.getString("regno"))
                                .put("message", "Signed up on " + date()));
                pushRequests(up);
                return ok("Your registration was sent. You can log in once your agent approves it.");
            }
            case "xPublic/change_password": {
                JSONObject a = acct(p.get("accountid"));
                if (a == null) return err("invalid", "Unknown account.");
                a.put("password", p.get("password"));
                return ok("Your password was changed. Please log in.");
            }
            case "xPublic/otp_request": {
                String n = p.get("mobilenumber"), mode = p.get("mode");
                if (mode.equals("password") && byMobile(n) == null) return err("invalid", "No account uses this mobile number.");
                if (mode.equals("signup") && byMobile(n) != null) return err("invalid", "This mobile number is already registered.");
                String code = String.format("%06d", new Random().nextInt(1000000));
                otp.put(mode + "/" + n, code);
                texts.add(new sms(n, "Your " + operator.optString("shortname") + " verification code is " + code));
                return ok("A verification code was sent to " + n + ".");
            }
            case "xPublic/otp_verify": {
                String n = p.get("mobilenumber"), mode = p.get("mode");
                if (!p.get("code").equals(otp.get(mode + "/" + n))) return err("invalid", "The verification code is not valid.");
                otp.remove(mode + "/" + n);
                JSONObject r = ok("Your mobile number is verified.");
                return mode.equals("password") ? r.put("accountid", id(byMobile(n))) : r;
            }
        }

        JSONObject me = acct(p.get("userid"));
        if (me == null || me.getString("sessionid").isEmpty() || !me.getString("sessionid").equals(p.get("sessionid")))
            return err("session", "Your session has ended. Please log in again.");
        String myid = id(me);

        switch (v) {
            // ---- profile
            case "xProfile/update_token":
                me.put("tokenid", p.get("token"));
                return ok("Token saved.");
            case "xFirebase/update_token":
                settings.put("firebasetoken", p.get("token"));
                return ok("Token saved.");
            case "xProfile/get_referral_code":
                if (me.getString("referralcode").isEmpty())
                    me.put("referralcode", UUID.randomUUID().toString().replace("-", "").substring(0, 6).toUpperCase());
                return ok("").put("referralcode", me.getString("referralcode"));
            case "xProfile/update_profile":
                for (String k : "firstname,lastname,displayname,codename,address,emailaddress,mobilenumber".split(",")) me.put(k, p.get(k));
                me.put("datebirth", p.get("birthdate"));
                return ok("Your profile was updated.").put("profile", arr(profile(me)));
            case "xProfile/update_photo":
                me.put("avatar", p.get("avatar")).put("photoupdated", date() + " " + time())
                        .put("photourl", p.get("avatar").equals("upload") ? image(p.get("encodedImage"), "png") : url("img/avatar_" + p.get("avatar") + ".png"));
                return ok("Your photo was updated.").put("profile", arr(profile(me)));
            case "xProfile/change_password":
                if (!me.getString("password").equals(p.get("oldpass"))) return err("invalid", "Your old password is not correct.");
                me.put("password", p.get("password"));
                return ok("Your password was changed.");
            case "xProfile/deposit_instruction":
                me.put("deposit_instruction", p.get("instruction"));
                return ok("Your deposit instruction was saved.");
            case "xProfile/bank_account_list":
                return ok("").put("bank_account", bankRows(me));
            case "xProfile/update_bank_account": {
                JSONObject b = p.get("id").isEmpty() ? new JSONObject().put("id", next("")).put("accountid", myid) : find(banks, "id", p.get("id"));
                if (b == null || !b.getString("accountid").equals(myid)) return err("invalid", "Unknown bank account.");
                if (p.get("id").isEmpty()) banks.add(b);
                boolean preferred = "true".equals(p.get("preferred"));
                if (preferred) for (JSONObject o : banks) if (o.optString("accountid").equals(myid)) o.put("preferred", false);
                b.put("remittanceid", p.get("remittanceid")).put("accountnumber", p.get("accountno")).put("accountname", p.get("accountname"))
                        .put("preferred", preferred).put("depository", "true".equals(p.get("depository")));
                return ok("Your bank account was saved.").put("bank_account", bankRows(me));
            }
            case "xProfile/delete_bank_account": {
                JSONObject b = find(banks, "id", p.get("id"));
                if (b == null || !b.getString("accountid").equals(myid)) return err("invalid", "Unknown bank account.");
                banks.remove(b);
                return ok("Your bank account was deleted.").put("bank_account", bankRows(me));
            }

            // ---- event
            case "xEvent/arena":
                return ok("").put("arena", rows(arenas.stream(), "arenaid,eventid,arenaname,main_banner_url,vertical_banner_url"));
            case "xEvent/event_info":
                return ok("").put("event", events(p.get("eventid"))).put("profile", arr(profile(me)));
            case "xChat/chat_logs":
                return ok("").put("entries", new JSONArray(chats));

            // ---- reports
            case "xReports/score_ledger":
                return ok("").put("score_ledger", rows(ledger.stream().filter(l -> l.optString("accountid").equals(p.get("accountid"))
                        && inRange(l, p)), "date,description,credit,debit,currentbal"));
            case "xReports/score_request":
                return ok("").put("score_request", page(scorerequests, o -> o.optString("agentid").equals(myid), p, SCORE_REQUEST));
            case "xReports/load_promo":
                return ok("").put("promo", rows(promos.stream(), "banner_url"));
            case "xReports/game_report_cockfight":
                return ok("").put("game_report", rows(bets.stream().filter(b -> b.optString("accountid").equals(p.get("accountid"))
                        && inRange(b, p)), "date,arena,fightnumber,bet_amount,bet_choice,odd,bet_actual"));
            case "xReports/game_report_casino":
                return ok("").put("game_report", new JSONArray());
            case "xReports/get_player_bets":
                return ok("").put("current_bets", rows(bets.stream().filter(b -> b.optString("fightkey").equals(p.get("fightkey"))),
                        "display_id,display_name,bet_choice,bet_amount"));

            // ---- registrations
            case "xRegistration/new_account":
                return ok("").put("new_account", page(registrations, o -> o.optString("agentid").equals(myid), p, NEW_ACCOUNT));
            case "xRegistration/approve_account":
            case "xRegistration/cancel_account": {
                JSONObject r = owned(registrations, "regno", p.get("refno"), myid);
                if (r == null) return err("invalid", "This registration was already processed.");
                if (type.equals("approve_account")) {
                    if (byUsername(r.getString("username")) != null) return err("invalid", "The username is already taken.");
                    accounts.add(fill(new JSONObject().put("accountid", newAccountId()).put("username", r.get("username"))
                            .put("password", r.get("password")).put("firstname", r.get("fullname")).put("mobilenumber", r.get("mobilenumber"))
                            .put("address", r.get("location")).put("agentid", myid).put("avatar", r.getString("photourl").isEmpty() ? "01" : "upload")
                            .put("photourl", r.getString("photourl").isEmpty() ? url("img/avatar_01.png") : r.getString("photourl"))));
                    r.put("approved", true);
                } else r.put("deleted", true);
                return ok(type.equals("approve_account") ? "The account was approved." : "The registration was cancelled.")
                        .put("new_account", page(registrations, o -> o.optString("agentid").equals(myid), p, NEW_ACCOUNT))
                        .put("request", arr(requestRow(me)));
            }

            // ---- win/loss, commission and downline reports
            case "xWinloss/win_loss_cockfight":
            case "xWinloss/win_loss_casino":
            case "xWinloss/commission_cockfight":
            case "xWinloss/commission_casino":
            case "xWinloss/downline_cockfight":
            case "xWinloss/downline_casino": {
                JSONObject s = acct(p.get("accountid"));
                if (s == null) return err("invalid", "Unknown account.");
                boolean casino = type.endsWith("casino"), winloss = type.startsWith("win_loss");
                List<JSONObject> who = new ArrayList<>();
                if (winloss) who.add(s);
                for (JSONObject a : accounts) if (a.optString("agentid").equals(id(s))) who.add(a);
                JSONArray rows = new JSONArray();
                for (JSONObject a : who) {
                    // The first row is s's own bets, the others each downline's group. The gross win/loss is the players'
                    // net result (negative when they lost); an agent's commission is its rate of a loss.
                    double[] st = stats(a, p, casino, a == s);
                    double rate = a.getDouble("commissionrate"), total = round(st[1]), com = total < 0 ? round(-total * rate / 100) : 0;
                    JSONObject row = new JSONObject().put("accountid", id(a)).put("fullname", fullname(a)).put("total", total)
                            .put("com_rate", rate + "%").put("win_loss", winloss ? round(total + com) : total).put("isagent", agent(a));
                    if (winloss) row.put("commission", com).put("earning", com);
                    if (type.startsWith("downline")) row.put("creditbal", bal(a));
                    rows.put(row);
                }
                String key = winloss ? "winloss_report" : type.startsWith("commission") ? "commission_report" : "downline_report";
                return ok("").put("commissionrate", s.getDouble("commissionrate")).put("isagent", agent(s)).put(key, rows);
            }

            // ---- customers
            case "xCustomer/customer_list":
            case "xCustomer/search_account": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject a : accounts) {
                    if (type.equals("customer_list") && a.optString("agentid").equals(myid) && agent(a) == "true".equals(p.get("isagent")))
                        l.add(customer(a));
                    if (type.equals("search_account") && a != me && under(a, me)) l.add(account(a));
                }
                return ok("").put(type.equals("customer_list") ? "customer" : "account",
                        page(l, o -> true, p, type.equals("customer_list") ? CUSTOMER : ACCOUNT));
            }
            case "xCustomer/fetch_account_info": {
                JSONObject a = acct(p.get("accountid"));
                if (a == null) return err("invalid", "Unknown account.");
                return ok("").put("account", arr(account(a)));
            }
            case "xCustomer/set_customer_info": {
                boolean add = "add".equals(p.get("mode"));
                JSONObject c = add ? null : acct(p.get("accountid")), other = byUsername(p.get("username"));
                double amount = money(p.getOrDefault("amount", "0"));
                if (!add && (c == null || !under(c, me))) return err("invalid", "Unknown account.");
                if (other != null && other != c) return err("invalid", "The username is already taken.");
                if (add && amount > bal(me)) return err("insufficient", "You do not have enough score.");
                if (add) accounts.add(c = fill(new JSONObject().put("accountid", newAccountId()).put("agentid", myid).put("avatar", "01")
                        .put("photourl", url("img/avatar_01.png"))));
                c.put("firstname", p.get("fullname")).put("lastname", "").put("mobilenumber", p.get("mobilenumber"))
                        .put("username", p.get("username")).put("isagent", "true".equals(p.get("isagent")))
                        .put("iscashaccount", "true".equals(p.get("iscash"))).put("commissionrate", money(p.get("commission")));
                if (!p.getOrDefault("password", "").isEmpty()) c.put("password", p.get("password"));
                if (add && amount > 0) {
                    transfer(me, c, amount, "Initial score");
                    pushScore(c, amount, "You received " + amount + " score.");
                }
                return ok(add ? "The account was created." : "The account was updated.").put("customer", arr(customer(c)))
                        .put("creditbal", bal(me));
            }
            case "xCustomer/customer_upgrade":
            case "xCustomer/customer_block":
            case "xCustomer/customer_unblock":
            case "xCustomer/change_password": {
                JSONObject c = acct(p.get("accountid"));
                if (c == null || !under(c, me) || c == me) return err("invalid", "Unknown account.");
                if (type.equals("change_password")) {
                    c.put("password", p.get("password"));
                    return ok("The password was changed.");
                }
                if (type.equals("customer_upgrade")) c.put("isagent", true).put("commissionrate", money(p.get("commission")));
                if (type.equals("customer_unblock")) c.put("blocked", false).put("reason", "");
                if (type.equals("customer_block")) {
                    c.put("blocked", true).put("reason", p.get("reason")).put("sessionid", "");
                    push(id(c), "block", "Account blocked", "Your account was blocked: " + p.get("reason"), "block", false,
                            new JSONObject().put("accountid", id(c)));
                }
                return ok(type.equals("customer_upgrade") ? "The account is now an agent." : type.equals("customer_block")
                        ? "The account was blocked." : "The account was unblocked.").put("customer", arr(customer(c)));
            }

            // ---- deposits
            case "xDeposit/upline_bank_account":
                return ok("").put("operator_bank", operatorBanks(me.getString("agentid")));
            case "xDeposit/create_deposit": {
                double amount = money(p.get("amount"));
                String bad = limits(amount, "deposit");
                if (bad != null) return err("invalid", bad);
                JSONObject b = find(banks, "id", p.get("bankid")), up = upline(me);
                if (b == null) return err("invalid", "Unknown receiving account.");
                JSONObject r = remittance(b.getString("remittanceid"));
                JSONObject d = new JSONObject().put("refno", next("D")).put("accountid", myid).put("fullname", fullname(me))
                        .put("photourl", me.getString("photourl")).put("agentid", up == null ? operator.getString("companyid") : id(up))
                        .put("agentname", up == null ? operator.getString("companyname") : fullname(up))
                        .put("deposit_type", p.get("deposit_type")).put("accountno", b.getString("accountnumber"))
                        .put("sender_name", p.get("sender_name")).put("referenceno", p.get("referenceno"))
                        .put("remittancename", r.optString("remittancename")).put("logourl", r.optString("logourl")).put("note", p.get("note"))
                        .put("amount", amount).put("trn_date", date()).put("trn_time", time()).put("attachment", image(p.get("receipt"), "jpg"))
                        .put("isbank", r.optBoolean("isbank")).put("iscashaccount", me.getBoolean("iscashaccount"))
                        .put("operatoraccount", "true".equals(p.get("operatoraccount"))).put("confirmed", false).put("confirmed_date", "")
                        .put("confirmed_time", "").put("cancelled", false).put("cancelled_date", "").put("cancelled_time", "")
                        .put("cancelledreason", "");
                deposits.add(d);
                pushBanking(up, "deposit", d, true);
                pushRequests(up);
                return ok("Your deposit was sent to " + d.getString("agentname") + " for approval.")
                        .put("deposit", page(deposits, o -> o.optString("accountid").equals(myid), p, DEPOSIT));
            }
            case "xDeposit/deposit_list_upline":
                return ok("").put("deposit", page(deposits, o -> o.optString("accountid").equals(myid), p, DEPOSIT));
            case "xDeposit/deposit_request":
                return ok("").put("deposit", page(deposits, o -> o.optString("agentid").equals(myid)
                        && ("true".equals(p.get("confirmed")) || pending(o)), p, DEPOSIT)).put("request", arr(requestRow(me)));
            case "xDeposit/query_deposit":
            case "xWithdrawal/query_withdrawal": {
                List<JSONObject> l = type.equals("query_deposit") ? deposits : withdrawals;
                JSONObject d = find(l, "refno", p.get("refno"));
                if (d == null || !(d.optString("accountid").equals(myid) || d.optString("agentid").equals(myid)))
                    return err("invalid", "Unknown request.");
                return ok("").put(type.equals("query_deposit") ? "deposit" : "withdrawal", arr(pick(d, l == deposits ? DEPOSIT : WITHDRAWAL)));
            }
            case "xDeposit/confirm_deposit":
            case "xDeposit/cancel_deposit": {
                JSONObject d = owned(deposits, "refno", p.get("refno"), myid), a = d == null ? null : acct(d.getString("accountid"));
                if (d == null) return err("invalid", "This deposit was already processed.");
                boolean confirm = type.equals("confirm_deposit");
                if (confirm && d.getDouble("amount") > bal(me)) return err("insufficient", "You do not have enough score.");
                if (confirm) {
                    transfer(me, a, d.getDouble("amount"), "Deposit " + d.getString("refno"));
                    d.put("confirmed", true).put("confirmed_date", date()).put("confirmed_time", time());
                } else d.put("cancelled", true).put("cancelled_date", date()).put("cancelled_time", time()).put("cancelledreason", p.get("reason"));
                pushBanking(a, "deposit", d, false);
                return ok(confirm ? "The deposit was confirmed." : "The deposit was cancelled.").put("request", arr(requestRow(me)))
                        .put("deposit", confirm ? page(deposits, o -> o.optString("agentid").equals(myid), p, DEPOSIT) : arr(pick(d, DEPOSIT)));
            }

            // ---- withdrawals
            case "xWithdrawal/create_withdrawal": {
                double amount = money(p.get("amount"));
                String bad = limits(amount, "withdraw");
                if (bad != null) return err("invalid", bad);
                if (amount > bal(me)) return err("insufficient", "You do not have enough score.");
                JSONObject up = upline(me), r = remittance(p.get("remittanceid"));
                JSONObject w = new JSONObject().put("refno", next("W")).put("accountid", myid).put("fullname", fullname(me))
                        .put("photourl", me.getString("photourl")).put("agentid", up == null ? operator.getString("companyid") : id(up))
                        .put("agentname", up == null ? operator.getString("companyname") : fullname(up))
                        .put("remittancename", r.optString("remittancename")).put("isbank", "true".equals(p.get("isbank")))
                        .put("logourl", r.optString("logourl")).put("accountno", p.get("accountno")).put("accountname", p.get("accountname"))
                        .put("note", p.get("note")).put("amount", amount).put("trn_date", date()).put("trn_time", time())
                        .put("attachment", "").put("confirmed", false).put("confirmed_date", "").put("confirmed_time", "")
                        .put("cancelled", false).put("cancelled_date", "").put("cancelled_time", "").put("cancelledreason", "");
                withdrawals.add(w);
                move(me, -amount, "Withdrawal " + w.getString("refno"));
                pushBanking(up, "withdrawal", w, true);
                pushRequests(up);
                return ok("Your withdrawal was sent to " + w.getString("agentname") + ".").put("creditbal", bal(me))
                        .put("withdrawal", page(withdrawals, o -> o.optString("accountid").equals(myid), p, WITHDRAWAL));
            }
            case "xWithdrawal/withdrawal_list_upline":
                return ok("").put("withdrawal", page(withdrawals, o -> o.optString("accountid").equals(myid), p, WITHDRAWAL));
            case "xWithdrawal/withdrawal_request":
                return ok("").put("withdrawal", page(withdrawals, o -> o.optString("agentid").equals(myid)
                        && ("true".equals(p.get("confirmed")) || pending(o)), p, WITHDRAWAL)).put("request", arr(requestRow(me)));
            case "xWithdrawal/confirm_withdrawal":
            case "xWithdrawal/cancel_withdrawal": {
                JSONObject w = owned(withdrawals, "refno", p.get("refno"), myid), a = w == null ? null : acct(w.getString("accountid"));
                if (w == null) return err("invalid", "This withdrawal was already processed.");
                if (type.equals("confirm_withdrawal")) {
                    move(me, w.getDouble("amount"), "Withdrawal " + w.getString("refno") + " paid out");
                    w.put("confirmed", true).put("confirmed_date", date()).put("confirmed_time", time())
                            .put("attachment", image(p.get("receipt"), "jpg"));
                } else {
                    move(a, w.getDouble("amount"), "Withdrawal " + w.getString("refno") + " cancelled");
                    w.put("cancelled", true).put("cancelled_date", date()).put("cancelled_time", time()).put("cancelledreason", p.get("reason"));
                }
                pushBanking(a, "withdrawal", w, false);
                return ok(type.equals("confirm_withdrawal") ? "The withdrawal was confirmed." : "The withdrawal was cancelled.")
                        .put("withdrawal", arr(pick(w, WITHDRAWAL))).put("request", arr(requestRow(me))).put("creditbal", bal(me));
            }

            // ---- score
            case "xScore/set_score":
            case "xScore/remove_score": {
                JSONObject t = acct(p.get("accountid"));
                double amount = money(p.get("amount"));
                boolean add = type.equals("set_score");
                String mode = p.getOrDefault("mode", "direct");
                if (t == null || t == me || !under(t, me)) return err("invalid", "Unknown account.");
                String bad = limits(amount, "transfer");
                if (bad != null) return err("invalid", bad);
                if (amount > bal(add ? me : t)) return err("insufficient", add ? "You do not have enough score." : "The account does not have enough score.");
                JSONObject src = mode.equals("request") ? owned(scorerequests, "refno", p.get("refno"), myid)
                        : mode.equals("deposit") ? owned(deposits, "refno", p.get("refno"), myid) : null;
                if (!mode.equals("direct") && src == null) return err("invalid", "This request was already processed.");
                if (add) transfer(me, t, amount, "Score");
                else transfer(t, me, amount, "Score removed");
                if (src != null) src.put("confirmed", true).put("confirmed_date", date()).put("confirmed_time", time());
                pushScore(t, add ? amount : -amount, add ? "You received " + amount + " score." : amount + " score was removed.");
                JSONObject r = ok(add ? "The score was added." : "The score was removed.").put("creditbal", bal(me));
                if (mode.equals("request")) return r.put("score_request", page(scorerequests, o -> o.optString("agentid").equals(myid), p, SCORE_REQUEST))
                        .put("request", arr(requestRow(me)));
                if (mode.equals("deposit")) return r.put("deposit", arr(pick(src, DEPOSIT))).put("request", arr(requestRow(me)));
                return r.put("customer_balance", bal(t)).put("customer_id", id(t));
            }
            case "xScore/cancel_score_request": {
                JSONObject s = owned(scorerequests, "refno", p.get("refno"), myid);
                if (s == null) return err("invalid", "This request was already processed.");
                s.put("cancelled", true);
                return ok("The request was cancelled.").put("request", arr(requestRow(me)))
                        .put("score_request", page(scorerequests, o -> o.optString("agentid").equals(myid), p, SCORE_REQUEST));
            }
            case "xScore/request_score": {
                JSONObject up = acct(p.get("agentid"));
                double amount = money(p.get("amount"));
                if (up == null || up != upline(me)) return err("invalid", "Unknown agent.");
                if (amount <= 0) return err("invalid", "Enter an amount.");
                JSONObject s = new JSONObject().put("refno", next("S")).put("userid", myid).put("fullname", fullname(me)).put("amount", amount)
                        .put("trn_date", date()).put("trn_time", time()).put("confirmed", false).put("cancelled", false)
                        .put("photourl", me.getString("photourl")).put("agentid", id(up));
                scorerequests.add(s);
                push(id(up), "request_score", "Score request", fullname(me) + " requests " + amount + " score.", "buy_credit", true,
                        new JSONObject().put("agentid", id(up)).put("accountid", myid).put("amount", amount).put("refno", s.getString("refno")));
                pushRequests(up);
                return ok("Your request was sent to " + fullname(up) + ".");
            }

            // ---- betting
            case "xPostBet/post_bet": {
                String status = event.getString("current_status");
                if (!event.getString("eventid").equals(p.get("eventid")) || !(status.equals("open") || status.equals("last_call")))
                    return err("closed", "Betting is closed for this fight.");
                double amount = money(p.get("bet_amount"));
                String bad = limits(amount, "bet");
                if (bad != null) return err("invalid", bad);
                if (amount > bal(me)) return err("insufficient", "You do not have enough score.");
                bets.add(new JSONObject().put("transactionno", next("B")).put("accountid", myid).put("display_id", myid)
                        .put("display_name", p.get("display_name")).put("eventid", event.getString("eventid"))
                        .put("fightkey", event.getString("fightkey")).put("fightnumber", event.getString("fightnumber"))
                        .put("arena", find(arenas, "arenaid", event.getString("arenaid")).getString("arenaname"))
                        .put("bet_choice", p.get("bet_choice")).put("bet_amount", amount).put("odd", "0").put("bet_actual", 0)
                        .put("date", date()).put("time", time()).put("platform", p.get("platform")).put("appreference", p.get("appreference")));
                move(me, -amount, "Bet on fight #" + event.getString("fightnumber") + " (" + p.get("bet_choice") + ")");
                JSONObject r = console.totals();
                String fk = event.getString("fightkey");
                r.put("status", "OK").put("message", "Your bet of " + amount + " was placed.").put("creditbal", bal(me))
                        .put("score_bet", rows(bets.stream().filter(b -> b.optString("accountid").equals(myid)
                                && b.optString("fightkey").equals(fk)), SCORE_BET));
                for (String k : "Meron,Draw,Wala".split(",")) r.put("count" + k, "" + r.get("count" + k));
                return r;
            }
        }
        return err("invalid", "Unknown request " + v + ".");
    }
}
