// Part of the stand-in for the Firebase Realtime Database client: the value rules of its JSON-like
// tree. Stored values are Long (whole numbers), Double, String, Boolean and Map<String, Object>
// (never empty); null means "no value". Maps in the tree are never changed once stored, so a write
// copies the maps on its path and snapshots can share the rest.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TreeValues {

    private TreeValues() {
    }

    /** Converts what the app passes to setValue/updateChildren into tree form. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) return number(((Number) v).doubleValue());
        if (v instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) out.put(String.valueOf(e.getKey()), child);
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof Collection) {
            Map<String, Object> out = new HashMap<>();
            int i = 0;
            for (Object item : (Collection<?>) v) {
                Object child = normalize(item);
                if (child != null) out.put(String.valueOf(i), child);
                i++;
            }
            return out.isEmpty() ? null : out;
        }
        return normalize(beanToMap(v));
    }

    /** Whole numbers are kept as Long, others as Double. */
    static Object number(double d) {
        if (d == Math.rint(d) && Math.abs(d) <= 9007199254740992.0) return (long) d;
        return d;
    }

    /** Public getters (getX, isX) and public fields of a model object become its children. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new HashMap<>();
        try {
            // Annotations are not read, so @Exclude and @PropertyName have no effect here, unlike
            // Firebase's class mapping.
            for (Method m : bean.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName();
                Class<?> t = m.getReturnType();
                String prop = null;
                if (n.startsWith("get") && n.length() > 3 && t != void.class) prop = n.substring(3);
                else if (n.startsWith("is") && n.length() > 2 && (t == boolean.class || t == Boolean.class)) prop = n.substring(2);
                if (prop != null) out.put(decapitalize(prop), m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !out.containsKey(f.getName())) out.put(f.getName(), f.get(bean));
            }
        } catch (Exception e) {
            throw new DatabaseException("Could not serialize " + bean.getClass().getName() + ": " + e);
        }
        return out;
    }

    private static String decapitalize(String s) {
        if (s.length() > 1 && Character.isUpperCase(s.charAt(0)) && Character.isUpperCase(s.charAt(1))) return s;
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** Parses JSON text into tree form (JSON arrays become maps keyed "0", "1", ...). */
    static Object parseJson(String text) {
        try {
            return normalize(fromJson(new JSONTokener(text).nextValue()));
        } catch (Exception e) {
            throw new DatabaseException("Invalid JSON: " + e.getMessage());
        }
    }

    private static Object fromJson(Object j) throws Exception {
        if (j == null || j == JSONObject.NULL) return null;
        if (j instanceof JSONObject) {
            JSONObject o = (JSONObject) j;
            Map<String, Object> out = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, fromJson(o.get(k)));
            }
            return out;
        }
        if (j instanceof JSONArray) {
            JSONArray a = (JSONArray) j;
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) out.add(fromJson(a.get(i)));
            return out;
        }
        return j;
    }

    /** A copy the app may change freely (maps become new HashMaps, or LinkedHashMaps for query results). */
    @SuppressWarnings("unchecked")
    static Object deepCopy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> in = (Map<String, Object>) node;
        Map<String, Object> out = in instanceof LinkedHashMap ? new LinkedHashMap<>() : new HashMap<>();
        for (Map.Entry<String, Object> e : in.entrySet()) out.put(e.getKey(), deepCopy(e.getValue()));
        return out;
    }

    static Object childAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Splits a '/'-separated path, dropping empty segments. */
    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static List<String> join(List<String> base, List<String> more) {
        List<String> out = new ArrayList<>(base);
        out.addAll(more);
        return Collections.unmodifiableList(out);
    }

    // ---- ordering: null < false < true < numbers < strings < maps; ties by key ----

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
            return x < y ? -1 : (x > y ? 1 : 0);
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** Keys that read as 32-bit integers come first, in numeric order; then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String k) {
        if (!k.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long l = Long.parseLong(k);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (int) l : null;
    }

    static List<String> sortedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) keys.add((String) k);
        Collections.sort(keys, TreeValues::compareKeys);
        return keys;
    }

    // ---- reading into Java types (getValue(Class)) ----

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> cls) {
        if (node == null) return null;
        Class<?> c = box(cls);
        // Stored arrays stay maps keyed "0", "1", and so on, so getValue() never gives a List in
        // this stub, while Firebase reads array-like children back as a List.
        if (c == Object.class) return (T) deepCopy(node);
        if (c.isInstance(node) && !(node instanceof Map)) return (T) node;
        if (node instanceof Number && Number.class.isAssignableFrom(c)) {
            Number n = (Number) node;
            if (c == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (c == Float.class) return (T) Float.valueOf(n.floatValue());
            if (c == Long.class) return (T) Long.valueOf(n.longValue());
            if (c == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (c == Short.class) return (T) Short.valueOf(n.shortValue());
            if (c == Byte.class) return (T) Byte.valueOf(n.byteValue());
        }
        if (node instanceof Map) {
            if (c.isAssignableFrom(HashMap.class)) return (T) deepCopy(node);
            return toBean((Map<String, Object>) node, c);
        }
        throw new DatabaseException("Failed to convert a value of type " + node.getClass().getName() + " to " + cls.getName());
    }

    @SuppressWarnings("unchecked")
    private static <T> T toBean(Map<String, Object> map, Class<?> cls) {
        try {
            Object bean = cls.getConstructor().newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String setter = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
                Method target = null;
                for (Method m : cls.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterTypes().length == 1) target = m;
                }
                if (target != null) {
                    target.invoke(bean, convert(e.getValue(), target.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = cls.getField(e.getKey());
                    if (!Modifier.isStatic(f.getModifiers())) f.set(bean, convert(e.getValue(), f.getType()));
                } catch (NoSuchFieldException ignored) {
                    // properties the class does not have are skipped
                }
            }
            return (T) bean;
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("Could not deserialize to " + cls.getName() + ": " + e);
        }
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return c;
    }
}
