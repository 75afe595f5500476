// Stands in for the app's backend: its data, in memory, seeded from seed.json at each start. It also
// keeps what the backend would send outside HTTP: the FCM push messages and the SMS of one-time codes.
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class state {

    /** One FCM data message: to = an accountid, or "/topics/<name>"; data = the payload firebase_service reads. */
    public static class push {
        public final String to;
        public final Map<String, String> data;
        push(String to, Map<String, String> data) { this.to = to; this.data = data; }
    }

    /** One SMS the backend "sent". */
    public static class sms {
        public final String number, text;
        sms(String number, String text) { this.number = number; this.text = text; }
    }

    /**
     * Unlike FCM, nothing here reaches a device: each message only waits in this list until
     * takePushes drains it.
     */
    public static final List<push> pushes = new CopyOnWriteArrayList<>();
    /**
     * No SMS is sent to a phone; each text only waits here until takeSms hands it over.
     */
    public static final List<sms> texts = new CopyOnWriteArrayList<>();

    static final String PROFILE = "accountid,sessionid,username,firstname,lastname,displayname,codename,datebirth,age,address,"
            + "mobilenumber,referralcode,masteragent,isagent,isvideoallowed,iscashaccount,operatoraccount,masteragentid,agentid,"
            + "agentname,agentdepositinstruction,tokenid,emailaddress,avatar,creditbal,agentcommission,commissionrate,commissionbal,"
            + "deposit_instruction,datelogin,timelogin,photourl";
    static final String OPERATOR = "companyid,companyname,shortname,website,email,mobile,currency,enable_agent_commission,draw_rate,"
            + "country,cs_whatsapp,cs_messenger,minbet,maxbet,mintransfer,maxtransfer,mindeposit,maxdeposit,minwithdraw,maxwithdraw,video_min_credit";
    static final String SETTINGS = "environment,fight_commission,firebasemode,firebasedb,firebasetoken";
    static final String EVENT = "eventid,eventkey,event_title,current_status,event_date,fightkey,fightnumber,fight_result,total_win_meron,"
            + "total_win_wala,total_draw,total_cancelled,live_mode,live_stream_url,live_youtube_id,event_standby_message,event_date_closed,"
            + "event_reminders_message,event_reminders_warning,event_closed,event_active,event_standby";
    static final String CUSTOMER = "accountid,fullname,username,mobilenumber,creditbal,commissionrate,isagent,iscashaccount,blocked,"
            + "lastlogindate,current_timestamp,photourl,photoupdated";
    static final String ACCOUNT = CUSTOMER + ",status,displayname,codename,birthdate,address,emailaddress,win_lose,accountype,commission,"
            + "masteragentname,agentname,date_registered,date_login,time_login,masteragent";
    static final String DEPOSIT = "refno,accountid,fullname,photourl,agentid,agentname,deposit_type,accountno,sender_name,referenceno,"
            + "remittancename,logourl,note,amount,trn_date,trn_time,attachment,isbank,iscashaccount,operatoraccount,confirmed,"
            + "confirmed_date,confirmed_time,cancelled,cancelled_date,cancelled_time,cancelledreason";
    static final String WITHDRAWAL = "refno,accountid,fullname,photourl,agentid,agentname,remittancename,isbank,logourl,accountno,"
            + "accountname,note,amount,trn_date,trn_time,attachment,confirmed,confirmed_date,confirmed_time,cancelled,cancelled_date,"
            + "cancelled_time,cancelledreason";
    static final String SCORE_REQUEST = "refno,userid,fullname,amount,trn_date,trn_time,confirmed,cancelled,photourl";
    static final String NEW_ACCOUNT = "regno,fullname,mobilenumber,username,location,photourl,trn_date,trn_time,approved,deleted";
    static final String BANK = "id,remittanceid,remittancename,accountnumber,accountname,preferred,depository,isbank,logourl";
    static final String SCORE_BET = "eventid,transactionno,fightnumber,bet_choice,bet_amount";

    static String base;
    // The current app version (older ones are told to update) and, when set, the maintenance message every request gets.
    public static double appversion;
    public static String maintenance;
    static String apkupdateurl;
    static JSONObject operator, settings, event;
    static List<JSONObject> accounts, remittances, banks, arenas, promos, chats, registrations, deposits, withdrawals,
            scorerequests, bets, ledger;
    static final Map<String, String> otp = new HashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static int seq = 1000;

    static synchronized void load(String baseurl) throws Exception {
        base = baseurl;
        InputStream in = state.class.getResourceAsStream("seed.json");
        byte[] b = in != null ? in.readAllBytes()
                : Files.readAllBytes(new File(System.getProperty("evleren.seed", "stubs/standin/backend/seed.json")).toPath());
        JSONObject seed = new JSONObject(new String(b, "UTF-8"));
        expand(seed);
        appversion = seed.getDouble("appversion");
        apkupdateurl = seed.getString("apkupdateurl");
        maintenance = null;
        operator = seed.getJSONObject("operator");
        settings = seed.getJSONObject("settings");
        event = seed.getJSONObject("event");
        if (event.getString("event_date").isEmpty()) event.put("event_date", date());
        accounts = list(seed.getJSONArray("accounts"));
        for (JSONObject a : accounts) fill(a);
        remittances = list(seed.getJSONArray("remittance"));
        banks = list(seed.getJSONArray("bank_account"));
        arenas = list(seed.getJSONArray("arena"));
        promos = list(seed.getJSONArray("promo"));
        chats = list(seed.getJSONArray("chat"));
        registrations = new ArrayList<>();
        deposits = new ArrayList<>();
        withdrawals = new ArrayList<>();
        scorerequests = new ArrayList<>();
        bets = new ArrayList<>();
        ledger = new ArrayList<>();
        otp.clear();
        pushes.clear();
        texts.clear();
        files.clear();
    }

    // The fields an account row needs that the seed or the request left out.
    static JSONObject fill(JSONObject a) throws Exception {
        for (String k : ("sessionid,firstname,lastname,displayname,codename,address,mobilenumber,emailaddress,referralcode,tokenid,"
                + "deposit_instruction,lastlogindate,reason,photourl").split(","))
            if (!a.has(k)) a.put(k, "");
        for (String k : "masteragent,isagent,iscashaccount,operatoraccount,blocked".split(","))
            if (!a.has(k)) a.put(k, false);
        for (String k : "creditbal,commissionrate".split(","))
            if (!a.has(k)) a.put(k, 0);
        if (!a.has("datebirth")) a.put("datebirth", "1990-01-01");
        if (!a.has("avatar")) a.put("avatar", "01");
        return a.put("date_registered", date()).put("photoupdated", date() + " " + time());
    }

    // Every "...url" value of the seed that is a path becomes a URL of this server.
    static void expand(JSONObject o) throws Exception {
        for (java.util.Iterator<String> i = o.keys(); i.hasNext(); ) {
            String k = i.next();
            Object v = o.get(k);
            if (v instanceof JSONObject) expand((JSONObject) v);
            else if (v instanceof JSONArray) for (int j = 0; j < ((JSONArray) v).length(); j++) {
                if (((JSONArray) v).get(j) instanceof JSONObject) expand(((JSONArray) v).getJSONObject(j));
            }
            else if (k.endsWith("url") && !v.toString().isEmpty() && !v.toString().startsWith("http")) o.put(k, base + v);
        }
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject pick(JSONObject o, String cols) {
        JSONObject r = new JSONObject();
        try {
            for (String c : cols.split(",")) r.put(c, o.has(c) ? o.get(c) : "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return r;
    }

    static JSONArray rows(Stream<JSONObject> s, String cols) {
        return new JSONArray(s.map(o -> pick(o, cols)).collect(Collectors.toList()));
    }

    static JSONArray arr(JSONObject... o) {
        return new JSONArray(java.util.Arrays.asList(o));
    }

    static <T> List<T> newest(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static String date() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    static String time() { return new SimpleDateFormat("HH:mm:ss").format(new Date()); }

    static String next(String prefix) { return prefix + (++seq); }

    static String newAccountId() {
        return String.valueOf(accounts.stream().mapToLong(a -> Long.parseLong(id(a))).max().orElse(100000) + 1);
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    static String id(JSONObject a) { return a.optString("accountid"); }

    static String fullname(JSONObject a) { return (a.optString("firstname") + " " + a.optString("lastname")).trim(); }

    static double bal(JSONObject a) { return a.optDouble("creditbal"); }

    static JSONObject find(List<JSONObject> l, String key, String value) {
        for (JSONObject o : l) if (o.optString(key).equals(value)) return o;
        return null;
    }

    static JSONObject acct(String id) { return find(accounts, "accountid", id); }

    static JSONObject upline(JSONObject a) { return acct(a.optString("agentid")); }

    static boolean under(JSONObject a, JSONObject top) {
        for (JSONObject x = a; x != null; x = upline(x)) if (x == top) return true;
        return false;
    }

    static String url(String path) { return base + path; }

    // An uploaded image (base64 with line breaks), kept and served under img/; "" when nothing came.
    static String image(String b64, String ext) {
        if (b64 == null || b64.trim().isEmpty()) return "";
        String path = next("img/upload_") + "." + ext;
        files.put("/" + path, Base64.getMimeDecoder().decode(b64));
        return url(path);
    }

    static byte[] file(String path) throws Exception {
        byte[] f = files.get(path);
        if (f != null) return f;
        if (path.startsWith("/apk/")) return "Placeholder APK served by the backend stand-in".getBytes("UTF-8");
        if (path.equals("/live.html")) return "<html><body style='background:#000;color:#fff'>Live stream (stand-in)</body></html>".getBytes("UTF-8");
        if (!path.startsWith("/img/")) return null;
        // Images the seed names are drawn here: one colour per name, banner-shaped when the name says so.
        int w = path.contains("vertical") ? 300 : path.contains("banner") ? 900 : 200;
        int h = path.contains("vertical") ? 900 : path.contains("banner") ? 300 : 200;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // A balance change and its ledger line.
    static void move(JSONObject a, double amount, String description) throws Exception {
        a.put("creditbal", round(bal(a) + amount));
        ledger.add(new JSONObject().put("accountid", id(a)).put("date", date()).put("time", time())
                .put("description", description).put("credit", amount > 0 ? round(amount) : 0)
                .put("debit", amount < 0 ? round(-amount) : 0).put("currentbal", bal(a)));
    }

    static void transfer(JSONObject from, JSONObject to, double amount, String description) throws Exception {
        move(from, -amount, description + " to " + fullname(to));
        move(to, amount, description + " from " + fullname(from));
    }

    static boolean pending(JSONObject o) {
        return !o.optBoolean("confirmed") && !o.optBoolean("cancelled") && !o.optBoolean("approved") && !o.optBoolean("deleted");
    }

    static int count(List<JSONObject> l, String agentid) {
        return (int) l.stream().filter(o -> o.optString("agentid").equals(agentid) && pending(o)).count();
    }

    static JSONObject requestRow(JSONObject a) throws Exception {
        return new JSONObject().put("count_score_request", count(scorerequests, id(a)))
                .put("count_new_account", count(registrations, id(a))).put("count_deposit_request", count(deposits, id(a)))
                .put("count_withdrawal_request", count(withdrawals, id(a)));
    }

    static JSONObject profile(JSONObject a) throws Exception {
        JSONObject up = upline(a), m = a, x = new JSONObject(a.toString());
        while (upline(m) != null && !m.optBoolean("masteragent")) m = upline(m);
        String login = a.optString("lastlogindate");
        // An account that never set a display name shows its full name.
        if (a.optString("displayname").isEmpty()) x.put("displayname", fullname(a));
        x.put("age", a.optString("datebirth").isEmpty() ? 0 : Period.between(LocalDate.parse(a.optString("datebirth")), LocalDate.now()).getYears())
                .put("isvideoallowed", bal(a) >= operator.optDouble("video_min_credit")).put("masteragentid", id(m))
                .put("agentname", up == null ? operator.optString("companyname") : fullname(up))
                .put("agentdepositinstruction", up == null ? "" : up.optString("deposit_instruction"))
                .put("agentcommission", up == null ? 0 : up.optDouble("commissionrate")).put("commissionbal", 0)
                .put("datelogin", login.isEmpty() ? "" : login.substring(0, 10)).put("timelogin", login.isEmpty() ? "" : login.substring(11));
        return pick(x, PROFILE);
    }

    static JSONObject customer(JSONObject a) throws Exception {
        JSONObject x = new JSONObject(a.toString()).put("fullname", fullname(a)).put("current_timestamp", date() + " " + time());
        return pick(x, CUSTOMER);
    }

    static JSONObject account(JSONObject a) throws Exception {
        JSONObject up = upline(a), m = a;
        while (upline(m) != null && !m.optBoolean("masteragent")) m = upline(m);
        String login = a.optString("lastlogindate");
        double rate = a.optDouble("commissionrate");
        double winlose = bets.stream().filter(b -> b.optString("accountid").equals(id(a)) && b.optString("date").equals(date()))
                .mapToDouble(b -> b.optDouble("bet_actual")).sum();
        JSONObject x = customer(a);
        for (String k : "displayname,codename,address,emailaddress,date_registered,masteragent".split(",")) x.put(k, a.get(k));
        return x.put("status", a.optBoolean("blocked") ? "BLOCKED" : "ACTIVE").put("birthdate", a.optString("datebirth"))
                .put("win_lose", round(winlose)).put("commission", rate > 0 ? rate + "%" : "-")
                .put("accountype", a.optBoolean("masteragent") ? "MASTER" : a.optBoolean("isagent") ? "AGENT" : "PLAYER")
                .put("masteragentname", fullname(m)).put("agentname", up == null ? operator.optString("companyname") : fullname(up))
                .put("date_login", login.isEmpty() ? "" : login.substring(0, 10)).put("time_login", login.isEmpty() ? "" : login.substring(11));
    }

    // The event row of login/event_info: the arena's event unless it is closed or inactive (or another id is asked).
    static JSONArray events(String eventid) throws Exception {
        if (!event.optBoolean("event_active") || event.optBoolean("event_closed")
                || (eventid != null && !eventid.isEmpty() && !eventid.equals(event.getString("eventid")))) return new JSONArray();
        JSONObject x = new JSONObject(event.toString());
        String[] keys = {"total_win_meron", "total_win_wala", "total_draw", "total_cancelled"};
        for (int i = 0; i < 4; i++) x.put(keys[i], trend("MWDC".substring(i, i + 1)));
        return arr(pick(x, EVENT));
    }

    static int trend(String result) throws Exception {
        int n = 0;
        JSONArray t = event.getJSONArray("trends");
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).getString("rt").equals(result)) n++;
        return n;
    }

    static JSONObject remittance(String code) {
        JSONObject r = find(remittances, "code", code);
        return r != null ? r : new JSONObject();
    }

    static JSONObject bankRow(JSONObject b) throws Exception {
        JSONObject r = remittance(b.optString("remittanceid"));
        JSONObject x = new JSONObject(b.toString()).put("remittancename", r.optString("remittancename"))
                .put("isbank", r.optBoolean("isbank")).put("logourl", r.optString("logourl"));
        return pick(x, BANK);
    }

    static JSONArray bankRows(JSONObject a) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject b : banks) if (b.optString("accountid").equals(id(a))) r.put(bankRow(b));
        return r;
    }

    // The receiving accounts for a deposit: the upline's depository accounts, else the operator's.
    static JSONArray operatorBanks(String agentid) throws Exception {
        JSONArray r = new JSONArray();
        for (String owner : new String[]{agentid, operator.getString("companyid")}) {
            for (JSONObject b : banks) {
                if (!b.optString("accountid").equals(owner) || !b.optBoolean("depository")) continue;
                JSONObject x = bankRow(b);
                r.put(new JSONObject().put("id", x.get("id")).put("remittanceid", x.get("remittanceid"))
                        .put("bankname", x.get("remittancename")).put("accountnumber", x.get("accountnumber"))
                        .put("accountname", x.get("accountname")).put("isoperator", owner.equals(operator.getString("companyid")))
                        .put("isbank", x.getBoolean("isbank") ? "1" : "0").put("logourl", x.get("logourl")));
            }
            if (r.length() > 0) break;
        }
        return r;
    }

    // An FCM data message of function "push", as firebase_service reads it.
    static void push(String to, String mode, String title, String message, String icon, boolean popup, JSONObject param) {
        Map<String, String> d = new HashMap<>();
        d.put("function", "push");
        d.put("mode", mode);
        d.put("title", title);
        d.put("message", message);
        d.put("image", "");
        d.put("date", date());
        d.put("time", time());
        d.put("icon", icon);
        d.put("param", param.toString());
        d.put("popup", popup ? "TRUE" : "FALSE");
        pushes.add(new push(to, d));
    }

    // The upline's new request counters.
    static void pushRequests(JSONObject a) throws Exception {
        if (a != null) push(id(a), "request_notification", "Requests", "", "", false,
                new JSONObject().put("uid", id(a)).put("request", requestRow(a)));
    }

    // A deposit or withdrawal changed: the banking dialog of the one told opens on its refno.
    static void pushBanking(JSONObject a, String mode, JSONObject row, boolean downline) throws Exception {
        if (a != null) push(id(a), mode, mode.equals("deposit") ? "Deposit" : "Withdrawal",
                (downline ? "Request " : "Your request ") + row.getString("refno") + " was " + status(row) + ".", "claims", false,
                new JSONObject().put("uid", id(a)).put("refno", row.getString("refno")).put("downline", String.valueOf(downline))
                        .put("creditbal", bal(a)));
    }

    static String status(JSONObject row) {
        return row.optBoolean("cancelled") ? "cancelled" : row.optBoolean("confirmed") ? "completed" : "created";
    }

    static void pushScore(JSONObject a, double amount, String message) throws Exception {
        push(id(a), "score", "Score", message, amount >= 0 ? "score_add" : "score_deduct", true,
                new JSONObject().put("accountid", id(a)).put("creditbal", bal(a)).put("amount", round(amount)));
    }

    /** Removes and returns the push messages sent so far. */
    public static List<push> takePushes() {
        synchronized (state.class) {
            List<push> r = new ArrayList<>(pushes);
            pushes.clear();
            return r;
        }
    }

    /** Removes and returns the SMS sent so far. */
    public static List<sms> takeSms() {
        synchronized (state.class) {
            List<sms> r = new ArrayList<>(texts);
            texts.clear();
            return r;
        }
    }
}
