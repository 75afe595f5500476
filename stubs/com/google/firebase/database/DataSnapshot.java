// Stand-in for com.google.firebase.database.DataSnapshot: the value of one node of the in-process tree
// at the time it was taken, with the value conversions of the real client.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        String[] s = FirebaseDatabase.segments(FirebaseDatabase.normalize(path));
        return new DataSnapshot(s.length == 0 ? key : s[s.length - 1], FirebaseDatabase.get(value, s));
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                list.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    // Map, List, Long, Double, String, Boolean or null.
    public Object getValue() {
        return plain(value);
    }

    public <T> T getValue(Class<T> cls) {
        return (T) convert(value, cls);
    }

    private static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        boolean isList = true;
        int i = 0;
        for (String k : m.keySet()) isList &= k.equals(String.valueOf(i++));
        // Only the keys 0 to n-1, in that order, give a list here, while the real client also
        // makes a list, with null gaps, from integer keys that are mostly filled.
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object c : m.values()) list.add(plain(c));
            return list;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) copy.put(e.getKey(), plain(e.getValue()));
        return copy;
    }

    private static Object convert(Object v, Class<?> c) {
        if (v == null) return null;
        if (c == Long.class || c == long.class) return ((Number) v).longValue();
        if (c == Integer.class || c == int.class) return ((Number) v).intValue();
        if (c == Double.class || c == double.class) return ((Number) v).doubleValue();
        if (c == boolean.class) c = Boolean.class;
        Object p = plain(v);
        // A value that does not fit the class throws ClassCastException here, where the real
        // client throws DatabaseException.
        if (c.isInstance(p) || !(v instanceof Map)) return c.cast(p);
        // A bean: no-arg constructor, then public fields or setters named after the keys.
        try {
            Object o = c.getConstructor().newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                try {
                    Field f = c.getField(e.getKey());
                    f.set(o, convert(e.getValue(), f.getType()));
                    continue;
                } catch (NoSuchFieldException ignored) {
                }
                for (Method m : c.getMethods()) {
                    if (m.getName().equalsIgnoreCase("set" + e.getKey()) && m.getParameterTypes().length == 1) {
                        m.invoke(o, convert(e.getValue(), m.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return o;
        } catch (ReflectiveOperationException ex) {
            // Failures come out as RuntimeException, not as the DatabaseException that the real
            // client throws.
            throw new RuntimeException(ex);
        }
    }

    // What setValue stores: maps (lists as index-keyed maps), strings, booleans, whole numbers as Long,
    // others as Double; other objects as a map of their public fields and getters. null and empty remove.
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) ((Number) v).longValue() : (Object) d;
        }
        Map<String, Object> m = new TreeMap<>(FirebaseDatabase.ORDER);
        if (v instanceof Map) {
            // Keys are not checked here, unlike the real client, which rejects keys that contain
            // '.', '#', '$', '[' or ']'.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) putTree(m, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof List) {
            int i = 0;
            for (Object o : (List<?>) v) putTree(m, String.valueOf(i++), o);
        } else {
            try {
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) putTree(m, f.getName(), f.get(v));
                }
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    int skip = n.startsWith("get") ? 3 : n.startsWith("is") && g.getReturnType() == boolean.class ? 2 : 0;
                    if (skip == 0 || n.length() == skip || n.equals("getClass") || g.getParameterTypes().length > 0
                            || Modifier.isStatic(g.getModifiers())) continue;
                    putTree(m, Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1), g.invoke(v));
                }
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void putTree(Map<String, Object> m, String k, Object v) {
        Object t = toTree(v);
        if (t != null) m.put(k, t);
    }
}
