/*
 * Converts JSON text to plain Java maps, lists and scalars and back, with getters that tolerate
 * null when reading fields out of a parsed map. parse() reads one Gson tree and turns it into Java
 * values through toJava. write() goes the other way through toTree and the shared Gson instance.
 * quote() escapes a single string by hand, and the getters share scalarText so that numbers and
 * booleans can be read as text.
 */
package com.mivetix.mod.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static JSON helpers for the mod's files and web replies. Parsing and writing go through Gson,
 * which the game ships.
 *
 * <p>Parsed values are plain Java: objects become {@code LinkedHashMap<String,Object>} (key order
 * kept), arrays {@code ArrayList<Object>}, numbers {@code Double}, and strings, booleans and null
 * themselves. The getters never throw and fall back to their default.
 */
public final class Json {

    // No HTML escaping, so "=" and "<" stay readable in files; nulls are written, not dropped.
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    private Json() {
    }

    /**
     * Parses one JSON document (strict syntax) into plain Java values.
     *
     * @throws IllegalArgumentException when the text is null, blank, malformed, or has trailing
     *                                  content
     */
    public static Object parse(String text) {
        if (text == null || text.isBlank()) {
            throw new IllegalArgumentException("Empty JSON text");
        }
        // The reader is closed on every path, including the exception paths below.
        try (JsonReader reader = new JsonReader(new StringReader(text))) {
            JsonElement element = GSON.getAdapter(JsonElement.class).read(reader);
            // A second value after the first one means the text is not one document.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IllegalArgumentException("Trailing content after JSON value");
            }
            return toJava(element);
        } catch (IOException | RuntimeException e) {
            // The trailing-content error is thrown inside the try; passing it on unchanged keeps
            // its own message instead of wrapping it as "Malformed JSON".
            if (e instanceof IllegalArgumentException iae) {
                throw iae;
            }
            throw new IllegalArgumentException("Malformed JSON: " + e.getMessage(), e);
        }
    }

    /**
     * Parses a document whose top level must be an object.
     *
     * @throws IllegalArgumentException when the text is malformed or not an object
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text) {
        Object value = parse(text);
        // A top-level array, string, number, boolean or null all land here.
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("JSON top level is not an object");
        }
        return (Map<String, Object>) value;
    }

    /**
     * Writes maps, lists and arrays, strings, numbers, booleans and null as compact JSON. Map keys
     * are written with String.valueOf; any other object is written as its String.valueOf text.
     */
    public static String write(Object value) {
        return GSON.toJson(toTree(value));
    }

    /** An escaped JSON string literal with its quotes, or {@code null} for a null input. */
    public static String quote(String s) {
        if (s == null) {
            return "null";
        }
        // Sized for the common case of nothing to escape: the text plus two quotes.
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    // Other control characters and the two JS line separators as \\uXXXX.
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * The value under key as text: a string as is, a whole number without ".0", a boolean as
     * "true"/"false". Missing, null, object or array values (or a null map) give def.
     */
    public static String getString(Map<String, Object> map, String key, String def) {
        String s = scalarText(map == null ? null : map.get(key));
        return s == null ? def : s;
    }

    /** A JSON boolean, or the text "true"/"false" in any case; anything else gives def. */
    public static boolean getBoolean(Map<String, Object> map, String key, boolean def) {
        Object v = map == null ? null : map.get(key);
        // Only the two spellings count: "TRUE" gives true, while "yes" or "1" gives def.
        if (v instanceof Boolean b) {
            return b;
        }
        if (v instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(s);
        }
        return def;
    }

    /** A JSON number, or a string holding one; anything else gives def. */
    public static double getDouble(Map<String, Object> map, String key, double def) {
        Object v = map == null ? null : map.get(key);
        if (v instanceof Number n) {
            return n.doubleValue();
        }
        if (v instanceof String s) {
            try {
                // Surrounding spaces are allowed, so " 2.5 " reads as 2.5.
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** The object under key, or an empty map when it is missing or not an object (never null). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getObject(Map<String, Object> map, String key) {
        Object v = map == null ? null : map.get(key);
        // A fresh map when the key is missing, so callers can iterate the result without a null
        // check; anything added to that map never reaches the source map.
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    /** The array under key, or an empty list when it is missing or not an array (never null). */
    @SuppressWarnings("unchecked")
    public static List<Object> getList(Map<String, Object> map, String key) {
        Object v = map == null ? null : map.get(key);
        // Same rule as getObject: a new empty list that is not linked to the source map.
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    /** The text of the first key holding a non-blank scalar (as in getString), or null if none. */
    public static String firstString(Map<String, Object> map, String... keys) {
        if (map == null || keys == null) {
            return null;
        }
        for (String key : keys) {
            String s = scalarText(map.get(key));
            // Blank text counts as missing. With keys "name" and "id", a name of "  " and an id of
            // 42.0, the result is "42".
            if (s != null && !s.isBlank()) {
                return s;
            }
        }
        return null;
    }

    private static String scalarText(Object v) {
        if (v instanceof String s) {
            return s;
        }
        if (v instanceof Number n) {
            double d = n.doubleValue();
            // 42.0 reads as "42", so ids and versions sent as numbers keep their plain form.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
            return n.toString();
        }
        if (v instanceof Boolean b) {
            return b.toString();
        }
        return null;
    }

    private static Object toJava(JsonElement e) {
        // A JSON null inside an object becomes a map entry with a null value, so containsKey can
        // be true while get returns null.
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            // Every number becomes a Double, so 7 reads back as 7.0, and whole numbers above 2^53
            // can lose digits.
            return p.getAsDouble();
        }
        return p.getAsString();
    }

    private static JsonElement toTree(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        // Gson trees passed in are used as they are, without conversion.
        if (v instanceof JsonElement e) {
            return e;
        }
        if (v instanceof Map<?, ?> map) {
            JsonObject obj = new JsonObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                obj.add(String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
            return obj;
        }
        // Any Iterable, so sets and other collections are written as arrays too, in their
        // iteration order.
        if (v instanceof Iterable<?> items) {
            JsonArray arr = new JsonArray();
            for (Object item : items) {
                arr.add(toTree(item));
            }
            return arr;
        }
        if (v instanceof Object[] items) {
            JsonArray arr = new JsonArray();
            for (Object item : items) {
                arr.add(toTree(item));
            }
            return arr;
        }
        if (v instanceof Number n) {
            // NaN and infinities have no JSON form; they are written as null.
            double d = n.doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? JsonNull.INSTANCE : new JsonPrimitive(n);
        }
        if (v instanceof Boolean b) {
            return new JsonPrimitive(b);
        }
        // Characters, enums and any other object end up as their String.valueOf text inside a JSON
        // string.
        return new JsonPrimitive(String.valueOf(v));
    }
}
