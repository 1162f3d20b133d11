/*
 * Wraps a version string unparsed; toString gives it back unchanged.
 */
package com.mivetix.common.util;

/**
 * A version value of plugin metadata, kept as written.
 */
public record Version(String value) {

    @Override
    public String toString() {
        return value;
    }
}
