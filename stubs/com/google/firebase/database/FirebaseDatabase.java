// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database client):
// one in-process tree per database URL, reachable by any code in the same JVM through getInstance(url).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    // Children sort as the real client sorts keys: integer keys first (numerically), then strings.
    static final Comparator<String> ORDER = (a, b) -> {
        // Only 1 to 9 digit keys count as integers here. The real client also sorts negative and
        // longer 32-bit integer keys first.
        boolean na = a.matches("\\d{1,9}"), nb = b.matches("\\d{1,9}");
        if (na && nb) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        if (na != nb) return na ? -1 : 1;
        return a.compareTo(b);
    };

    // The tree is never changed in place: a write builds new maps along its path, so a snapshot can keep
    // the node it was taken from.
    private Object root = put(null, new String[]{".info", "connected"}, 0, true);
    private final List<Entry> listeners = new ArrayList<>();

    private static class Entry {
        final String path;
        final ValueEventListener listener;
        Entry(String path, ValueEventListener listener) { this.path = path; this.listener = listener; }
    }

    public static FirebaseDatabase getInstance() {
        return getInstance("default");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase db = instances.get(url);
        if (db == null) {
            db = new FirebaseDatabase();
            instances.put(url, db);
        }
        return db;
    }

    public void setPersistenceEnabled(boolean enabled) {
        // Nothing to persist: the tree lives as long as the process.
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object put(Object node, String[] s, int i, Object value) {
        if (i == s.length) return value;
        Map<String, Object> m = new TreeMap<>(ORDER);
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object c = put(m.get(s[i]), s, i + 1, value);
        if (c == null) m.remove(s[i]); else m.put(s[i], c);
        return m.isEmpty() ? null : m;
    }

    static Object get(Object node, String[] s) {
        for (String k : s) node = node instanceof Map ? ((Map<String, Object>) node).get(k) : null;
        return node;
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private DataSnapshot snapshot(String path) {
        String[] s = segments(path);
        return new DataSnapshot(s.length == 0 ? null : s[s.length - 1], get(root, s));
    }

    void write(String path, Object value) {
        List<Entry> hit = new ArrayList<>();
        List<DataSnapshot> snaps = new ArrayList<>();
        synchronized (this) {
            root = put(root, segments(path), 0, DataSnapshot.toTree(value));
            for (Entry e : listeners) {
                if (related(e.path, path)) {
                    hit.add(e);
                    snaps.add(snapshot(e.path));
                }
            }
        }
        for (int i = 0; i < hit.size(); i++) deliver(hit.get(i), snaps.get(i), false);
    }

    void listen(String path, ValueEventListener listener, boolean once) {
        Entry e = new Entry(path, listener);
        DataSnapshot snap;
        synchronized (this) {
            if (!once) listeners.add(e);
            snap = snapshot(path);
        }
        deliver(e, snap, once);
    }

    synchronized void remove(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Entry e = listeners.get(i);
            if (e.listener == listener && e.path.equals(path)) listeners.remove(i);
        }
    }

    // Posted to the main thread when the process has a main looper, as the real client raises its events after
    // the call that caused them (never inside addValueEventListener or setValue); directly on a plain JVM.
    private void deliver(Entry e, DataSnapshot snap, boolean once) {
        Runnable r = () -> {
            synchronized (this) {
                if (!once && !listeners.contains(e)) return;
            }
            e.listener.onDataChange(snap);
        };
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    }
}
