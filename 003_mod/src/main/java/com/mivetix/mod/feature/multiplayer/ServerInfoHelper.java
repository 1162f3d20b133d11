/*
 * Reads the running client's connection state by reflection, with no compile-time link to game
 * classes. mc() finds the client singleton, and call() and readField() search the class hierarchy
 * for a no-argument method or a field by name. snapshot(), motd() and approximateTps() chain these
 * lookups into a record, a string or a number. Any missing member or reflective failure gives that
 * method's fallback (an offline record, null or -1) and never an exception.
 */
package com.mivetix.mod.feature.multiplayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflection-based reader for the current server name, address, ping, player count and dimension.
 */
public final class ServerInfoHelper {

    /**
     * connected is false only in the record built by offline(), whose text fields hold
     * placeholders rather than null.
     */
    public record ServerInfo(boolean connected, String serverName, String serverAddress,
                             int pingMs, int playerCount, String dimension) {
        public static ServerInfo offline() {
            return new ServerInfo(false, "Not connected", "-", 0, 0, "-");
        }
    }

    private ServerInfoHelper() {}

    /**
     * Returns offline when there is no client or no loaded level. A null current-server entry with
     * a level loaded is treated as singleplayer, giving "Singleplayer", "local" and ping 0.
     */
    public static ServerInfo snapshot() {
        Object mc = mc();
        if (mc == null) return ServerInfo.offline();
        try {
            Object level = call(mc, "level");
            if (level == null) return ServerInfo.offline();

            Object serverData = call(mc, "getCurrentServer");
            String name = serverData != null ? str(readField(serverData, "name")) : "Singleplayer";
            String address = serverData != null ? str(readField(serverData, "ip")) : "local";
            int ping = serverData != null ? intOf(readField(serverData, "ping")) : 0;

            Object players = call(level, "players");
            // The player count is the size of whatever players() returns, or 0 when that is not a
            // List.
            int playerCount = players instanceof java.util.List<?> list ? list.size() : 0;

            String dimension = "-";
            // The dimension is the string form of dimension().location(), and it stays "-" if
            // either step yields null.
            Object dimKey = call(level, "dimension");
            if (dimKey != null) {
                Object location = call(dimKey, "location");
                if (location != null) dimension = String.valueOf(location);
            }

            // A server entry whose name or ip field is null or unreadable is shown as "?" rather
            // than null.
            return new ServerInfo(true, name == null ? "?" : name,
                    address == null ? "?" : address, ping, playerCount, dimension);
        } catch (Throwable t) {
            return ServerInfo.offline();
        }
    }

    /**
     * The current server's message of the day as plain text (colour codes kept), read from the
     * server entry's {@code motd} component. Null in singleplayer, when offline, or on any
     * reflective failure.
     */
    public static String motd() {
        Object mc = mc();
        if (mc == null) return null;
        try {
            Object serverData = call(mc, "getCurrentServer");
            if (serverData == null) return null;
            Object motd = readField(serverData, "motd");
            if (motd == null) return null;
            // A Component gives its text through getString(), a default method of the interface,
            // so it is looked up among the public methods rather than the declared ones.
            Object text = motd instanceof String ? motd : motd.getClass().getMethod("getString").invoke(motd);
            return text == null ? null : String.valueOf(text);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Approximate server TPS from level tick time array when available. */
    public static double approximateTps() {
        try {
            Object mc = mc();
            if (mc == null) return -1;
            Object level = call(mc, "level");
            if (level == null) return -1;
            Object lastTick = readField(level, "tickTimesNanos");
            if (lastTick instanceof long[] arr && arr.length > 0) {
                long sum = 0;
                int count = 0;
                // Only positive entries are averaged, so empty slots of the tick array do not drag
                // the mean down.
                for (long v : arr) if (v > 0) { sum += v; count++; }
                if (count <= 0) return -1;
                // For example, 40,000,000 ns and 60,000,000 ns give 50 ms per tick, which is 1000
                // / 50 = 20 TPS, and a 100 ms average gives 10. Anything faster is capped at 20.
                double avgMs = sum / (double) count / 1_000_000d;
                if (avgMs <= 0) return -1;
                return Math.min(20.0, 1000.0 / avgMs);
            }
        } catch (Throwable ignored) {}
        return -1;
    }

    private static Object mc() {
        try {
            Class<?> cls = Class.forName("net.minecraft.client.Minecraft");
            return cls.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Takes the first zero-argument method with this name, searching from the runtime class up
     * through its superclasses. Interface default methods are not found this way. If that
     * invocation throws, the result is null and no further classes are tried.
     */
    private static Object call(Object target, String method) {
        if (target == null) return null;
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method m : cls.getDeclaredMethods()) {
                if (!m.getName().equals(method) || m.getParameterCount() != 0) continue;
                try {
                    m.setAccessible(true);
                    return m.invoke(target);
                } catch (Throwable t) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Only a missing field moves the search to the superclass. Any other failure, such as access
     * being refused, ends it with null.
     */
    private static Object readField(Object target, String field) {
        if (target == null) return null;
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static int intOf(Object value) {
        // Non-numeric or null values count as 0, so a missing ping reads as 0 ms.
        return value instanceof Number n ? n.intValue() : 0;
    }
}
