/*
 * Formats and filters log lines. Each level method hands off to one private routine, which drops
 * the line below the factory's global level, fills the placeholders and prints.
 */
package com.mivetix.common.log;

import java.io.PrintStream;

/**
 * Writes "[LEVEL] name: message" lines to standard error, filling "{}" placeholders in order.
 * A trailing Throwable that no placeholder takes is printed with its stack trace.
 */
public final class Logger {

    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void debug(String message, Object... args) {
        log(LogLevel.DEBUG, message, args);
    }

    public void info(String message, Object... args) {
        log(LogLevel.INFO, message, args);
    }

    public void warn(String message, Object... args) {
        log(LogLevel.WARN, message, args);
    }

    public void error(String message, Object... args) {
        log(LogLevel.ERROR, message, args);
    }

    private void log(LogLevel level, String message, Object... args) {
        if (level.ordinal() < LoggerFactory.globalLevel().ordinal()) {
            return;
        }
        StringBuilder out = new StringBuilder();
        int used = 0;
        int from = 0;
        String text = String.valueOf(message);
        // Stops when either the placeholders or the arguments run out, so log("a {} b {}", 1)
        // gives "a 1 b {}" and keeps the unfilled marker as text.
        for (int at = text.indexOf("{}"); at >= 0 && used < args.length; at = text.indexOf("{}", from)) {
            out.append(text, from, at).append(args[used++]);
            from = at + 2;
        }
        out.append(text.substring(from));
        PrintStream err = System.err;
        err.println("[" + level + "] " + name + ": " + out);
        // Only an unconsumed last argument counts. warn("failed {}", file, e) fills in the file
        // and prints e's stack trace, while warn("failed {}", e) prints e only as text.
        if (used < args.length && args[args.length - 1] instanceof Throwable t) {
            t.printStackTrace(err);
        }
    }
}
