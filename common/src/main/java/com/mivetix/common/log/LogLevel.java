/*
 * Severity levels, whose declaration order gives the ordinals that Logger compares.
 */
package com.mivetix.common.log;

/**
 * Log levels, lowest first.
 */
public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
