package com.mivetix.mod.update;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the user's default browser using only the JDK plus a single
 * reflective hop onto Minecraft's browser helper.
 * <ol>
 *   <li>Tries the cross-platform standard JDK path first
 *       ({@link java.awt.Desktop#browse(java.net.URI)}).</li>
 *   <li>Falls back to MC's {@code Util.getPlatform().openUri(String)}
 *       reflectively.</li>
 *   <li>Always returns a boolean; never throws.</li>
 * </ol>
 */
public final class BrowserOpener {

    private BrowserOpener() {}

    /**
     * Try to open {@code url} in the default browser. Returns {@code true} on
     * success, {@code false} if every fallback failed. Never throws.
     */
    public static boolean open(String url) {
        // Null or blank input returns false before either path runs, so neither browser helper
        // ever sees it.
        if (url == null || url.isBlank()) return false;
        // Path A — pure JDK. Works when a desktop environment with a default
        // browser is available. No MC dependency.
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    // A malformed URL makes URI.create throw here; the catch below then hands the
                    // raw string to path B unchanged.
                    desktop.browse(URI.create(url));
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // Headless or unsupported environments — fall through to path B.
        }
        // Path B — reflect through MC's Util platform helper.
        try {
            Class<?> utilClass = Class.forName("net.minecraft.Util");
            Object platform = utilClass.getMethod("getPlatform").invoke(null);
            if (platform == null) return false;
            platform.getClass().getMethod("openUri", String.class).invoke(platform, url);
            // True only means openUri returned without throwing.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
