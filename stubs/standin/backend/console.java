// Stands in for the app's backend: the operator's console of the live event. Its moves are plain calls
// for the start and the tests; each writes the Realtime Database nodes the app listens to, under
// settings.firebasemode of the database named by settings.firebasedb.
package standin.backend;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class console {

    static void put(String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        set(path, m);
    }

    static void set(String path, Object value) {
        FirebaseDatabase.getInstance(state.settings.optString("firebasedb"))
                .getReference(state.settings.optString("firebasemode") + "/" + path).setValue(value);
    }

    static String dash() { return "dashboard/" + state.event.optString("eventkey") + "/"; }

    // The whole event as the app reads it: event/{arenaid}, then dashboard/{eventkey}/settings/* and the fight totals.
    static void publish() throws Exception {
        JSONObject e = state.event;
        put("event/" + e.getString("arenaid"), "event_key", e.getString("eventkey"), "eventid", e.getString("eventid"),
                "event_closed", e.getBoolean("event_closed"));
        put(dash() + "settings/video", "change_mode", "video", "video_mode", e.getString("live_mode"),
                "video_title", e.getString("event_title"), "video_youtube_id", e.getString("live_youtube_id"),
                "video_stream_url", e.getString("live_stream_url"), "video_standby_message", e.getString("event_standby_message"),
                "video_reminders_message", e.getString("event_reminders_message"),
                "video_reminders_warning", e.getString("event_reminders_warning"), "video_standby", e.getBoolean("event_standby"));
        put(dash() + "settings/fight", "fightkey", e.getString("fightkey"), "fightnumber", e.getString("fightnumber"));
        put(dash() + "settings/status", "status", e.getString("current_status"));
        put(dash() + "settings/result", "result", e.getString("fight_result"));
        trends();
        totals();
    }

    static void trends() throws Exception {
        JSONArray t = state.event.getJSONArray("trends");
        put(dash() + "settings/trends", "trends", t.length() == 0 ? "" : new JSONObject().put("trends", t).toString(),
                "total_win_meron", "" + state.trend("M"), "total_win_wala", "" + state.trend("W"),
                "total_draw", "" + state.trend("D"), "total_cancelled", "" + state.trend("C"));
    }

    // The current fight's bettors and totals per side: written to dashboard/{eventkey}/fight/{fightkey}/{companyid}
    // and returned with the key names of the post_bet reply.
    static JSONObject totals() throws Exception {
        String fk = state.event.getString("fightkey"), op = state.operator.getString("companyid");
        Map<String, Object> m = new HashMap<>();
        m.put("operatorid", op);
        JSONObject r = new JSONObject().put("operatorid", op);
        for (String side : new String[]{"Meron", "Draw", "Wala"}) {
            String c = side.substring(0, 1);
            long n = state.bets.stream().filter(b -> b.optString("fightkey").equals(fk) && b.optString("bet_choice").equals(c))
                    .map(b -> b.optString("accountid")).distinct().count();
            double t = state.round(state.bets.stream().filter(b -> b.optString("fightkey").equals(fk) && b.optString("bet_choice").equals(c))
                    .mapToDouble(b -> b.optDouble("bet_amount")).sum());
            r.put("count" + side, n).put("total" + side, t);
            m.put("countbets" + side.toLowerCase(), String.valueOf(n));
            m.put("totalbets" + side.toLowerCase(), String.valueOf(t));
        }
        set(dash() + "fight/" + fk + "/" + op, m);
        return r;
    }

    static void status(String s) throws Exception {
        synchronized (state.class) {
            state.event.put("current_status", s);
            put(dash() + "settings/status", "status", s);
        }
    }

    /** Opens betting; after a result it first starts the next fight (fight number + 1, no result yet). */
    public static void openBetting() throws Exception {
        synchronized (state.class) {
            JSONObject e = state.event;
            if (e.getString("current_status").equals("result")) {
                int n = Integer.parseInt(e.getString("fightnumber")) + 1;
                e.put("fightnumber", "" + n).put("fightkey", e.getString("eventid") + "-" + n).put("fight_result", "");
                put(dash() + "settings/fight", "fightkey", e.getString("fightkey"), "fightnumber", e.getString("fightnumber"));
                put(dash() + "settings/result", "result", "");
                totals();
            }
            status("open");
        }
    }

    /** Sets the support contacts (WhatsApp number, Messenger name) that the app reads from the operator at login. */
    public static void contacts(String whatsapp, String messenger) throws Exception {
        synchronized (state.class) {
            state.operator.put("cs_whatsapp", whatsapp).put("cs_messenger", messenger);
        }
    }

    public static void lastCall() throws Exception { status("last_call"); }

    public static void closeBetting() throws Exception { status("closed"); }

    /**
     * Declares the current fight's result (M, W, D or C) and settles its bets: the winning side is paid at the
     * odds the app shows (both sides' total / the side's total, less settings.fight_commission), a draw pays
     * operator.draw_rate times a draw bet and returns Meron/Wala bets, C returns every bet. Balances, ledgers,
     * the bet report and the trends change; each bettor gets a "result" push.
     */
    public static void declareResult(String result) throws Exception {
        synchronized (state.class) {
            JSONObject e = state.event;
            String fk = e.getString("fightkey");
            JSONObject t = totals();
            double pool = t.getDouble("totalMeron") + t.getDouble("totalWala");
            double com = state.settings.optDouble("fight_commission");
            Map<String, Double> odds = new HashMap<>();
            odds.put("M", t.getDouble("totalMeron") > 0 ? pool / t.getDouble("totalMeron") * (1 - com) : 0);
            odds.put("W", t.getDouble("totalWala") > 0 ? pool / t.getDouble("totalWala") * (1 - com) : 0);
            odds.put("D", state.operator.optDouble("draw_rate"));
            Map<String, double[]> won = new HashMap<>();
            for (JSONObject b : state.bets) {
                if (!b.optString("fightkey").equals(fk) || b.optBoolean("settled")) continue;
                double amount = b.getDouble("bet_amount"), odd = odds.get(b.getString("bet_choice"));
                boolean back = result.equals("C") || (result.equals("D") && !b.getString("bet_choice").equals("D"));
                double pay = state.round(back ? amount : b.getString("bet_choice").equals(result) ? amount * odd : 0);
                b.put("odd", String.format("%.2f", odd)).put("bet_actual", state.round(pay - amount)).put("settled", true);
                JSONObject a = state.acct(b.getString("accountid"));
                if (pay > 0) state.move(a, pay, "Fight #" + e.getString("fightnumber") + (back ? " bet returned" : " winnings"));
                double[] w = won.computeIfAbsent(state.id(a), k -> new double[2]);
                w[0] += pay - amount;
                w[1] += pay;
            }
            for (Map.Entry<String, double[]> w : won.entrySet()) {
                JSONObject a = state.acct(w.getKey());
                double net = state.round(w.getValue()[0]);
                state.push(w.getKey(), "result", "Fight #" + e.getString("fightnumber") + " result",
                        net > 0 ? "You won " + net + "!" : "Better luck next fight.", "winnings", true,
                        new JSONObject().put("accountid", w.getKey()).put("creditbal", state.bal(a)).put("amount", net)
                                .put("payout", state.round(w.getValue()[1])).put("cancelled", String.valueOf(result.equals("C")))
                                .put("event", e.getString("event_title") + " Fight #" + e.getString("fightnumber")).put("result", result));
            }
            e.put("fight_result", result);
            e.getJSONArray("trends").put(new JSONObject().put("rd", e.getString("fightnumber")).put("rt", result));
            put(dash() + "settings/result", "result", result);
            trends();
            status("result");
        }
    }
}
