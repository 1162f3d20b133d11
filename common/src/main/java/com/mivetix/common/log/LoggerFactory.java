/*
 * Hands out named loggers and holds the one minimum level that all of them read on every call, so
 * a change reaches existing loggers.
 */
package com.mivetix.common.log;

/**
 * Creates loggers and holds the process-wide minimum level.
 */
public final class LoggerFactory {

    /**
     * Volatile so that other threads see a new level.
     */
    private static volatile LogLevel globalLevel = LogLevel.INFO;

    private LoggerFactory() {
    }

    /**
     * Returns a logger named after the given class.
     */
    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner.getSimpleName());
    }

    /**
     * Sets the minimum level that every logger writes.
     */
    public static void setGlobalLevel(LogLevel level) {
        globalLevel = level;
    }

    static LogLevel globalLevel() {
        return globalLevel;
    }
}
