package com.mivetix.api.crash;

import java.time.Instant;

/**
 * One crash: when it happened, its message and its stack trace.
 */
public record CrashReport(Instant time, String message, String stackTrace) {
}
