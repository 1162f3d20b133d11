package com.mivetix.mod.update;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * Fetches the Hero Client update manifest and exposes the latest version info.
 *
 * <p>The checker is intentionally self-contained (uses {@link HttpClient}).
 * {@link #checkForUpdate()} runs the fetch asynchronously via
 * {@link CompletableFuture#supplyAsync}, off the calling thread.</p>
 *
 * <p>Network and parse errors never throw - they are logged and the future
 * resolves to {@code null}, so the UI simply stays quiet when offline.</p>
 */
public class UpdateChecker {
    private static final Logger log = LoggerFactory.getLogger(UpdateChecker.class);

    /** Default manifest endpoint. */
    public static final String DEFAULT_UPDATE_URL = "https://updates.example/api/mod/updates";

    /** Default changelog page. */
    public static final String CHANGELOG_URL = "https://updates.example/changelog";

    /** Settings key for the version the user dismissed ("skip this version"). */
    public static final String KEY_SKIPPED_VERSION = "update.skipped_version";

    /** Settings key for the manifest URL of the start-up check (unset: {@link #DEFAULT_UPDATE_URL}). */
    public static final String KEY_UPDATE_URL = "update.url";

    private final HttpClient client;
    private final String currentVersion;
    private final String updateUrl;

    /**
     * Replaced only on success: after a failed check this still holds the previous good result
     * while lastCheckFailed is true.
     */
    private volatile UpdateInfo lastResult;
    private volatile boolean lastCheckFailed;

    /**
     * @param currentVersion the running mod version (e.g. {@code MiveTixMod.MOD_VERSION})
     * @param updateUrl      manifest URL (null/blank falls back to {@link #DEFAULT_UPDATE_URL})
     */
    public UpdateChecker(String currentVersion, String updateUrl) {
        this(currentVersion, updateUrl, null);
    }

    /** Allows injecting a pre-built {@link HttpClient}. */
    public UpdateChecker(String currentVersion, String updateUrl, HttpClient client) {
        // A null or blank version becomes "0.0.0", so any published version with a nonzero numeric
        // segment compares as newer.
        this.currentVersion = currentVersion == null || currentVersion.isBlank()
                ? "0.0.0" : currentVersion;
        this.updateUrl = updateUrl == null || updateUrl.isBlank()
                ? DEFAULT_UPDATE_URL : updateUrl;
        // The built-in client follows redirects except HTTPS to HTTP and gives up connecting after
        // 8 s; the 10 s per-request timeout is set in fetch().
        this.client = client != null ? client : HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .connectTimeout(Duration.ofSeconds(8))
                .build();
    }

    public String getCurrentVersion() { return currentVersion; }
    public String getUpdateUrl() { return updateUrl; }

    /** Last successfully fetched update info, or {@code null} if none yet. */
    public UpdateInfo getLastResult() { return lastResult; }

    /** {@code true} when the most recent check failed (offline / parse error). */
    public boolean lastCheckFailed() { return lastCheckFailed; }

    /**
     * Run the check asynchronously. Resolves to the parsed {@link UpdateInfo}
     * on success, or {@code null} when the manifest could not be fetched or
     * parsed (logged at warn level). Never completes exceptionally.
     */
    public CompletableFuture<UpdateInfo> checkForUpdate() {
        // Runs on the common ForkJoin pool. Every exception, including HTTP and parse errors,
        // becomes a null result, so callers must null-check the value rather than handle
        // exceptional completion.
        return CompletableFuture.supplyAsync(() -> {
            try {
                String body = fetch();
                UpdateInfo info = UpdateInfo.fromJson(body);
                lastResult = info;
                lastCheckFailed = false;
                log.info("Update check done: current={} latest={} critical={}",
                        currentVersion, info.latestVersion(), info.critical());
                return info;
            } catch (Exception e) {
                lastCheckFailed = true;
                log.warn("Update check failed ({}): {}", updateUrl, e.toString());
                return null;
            }
        });
    }

    /** Whether the last fetched info has a strictly newer, non-skipped version. */
    public boolean isUpdateAvailable() {
        UpdateInfo info = lastResult;
        if (info == null) return false;
        // Both conditions must hold: a newer version that the user skipped reports false.
        return compareVersions(currentVersion, info.latestVersion()) < 0
                && !isSkipped(info.latestVersion());
    }

    /** HTTP GET the manifest JSON (blocking). */
    String fetch() throws IOException, InterruptedException {
        HttpRequest req = HttpRequest.newBuilder(URI.create(updateUrl))
                .timeout(Duration.ofSeconds(10))
                .header("User-Agent", "MiveTix-Updater/" + currentVersion)
                .header("Accept", "application/json")
                .GET()
                .build();
        HttpResponse<String> resp = client.send(req, HttpResponse.BodyHandlers.ofString());
        // Any non-2xx status is a failure; a 3xx only arrives here when the redirect was not
        // followed.
        if (resp.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + resp.statusCode() + " from " + updateUrl);
        }
        String body = resp.body();
        // A blank 2xx body is treated as a failure, so the parser never receives an empty
        // document.
        if (body == null || body.isBlank()) {
            throw new IOException("Empty update payload");
        }
        return body;
    }

    // ---- skip-version persistence -----------------------------------------

    /** {@code true} when {@code version} is the user's dismissed version. */
    public static boolean isSkipped(String version) {
        // Any settings failure reads as not skipped, so a broken config does not suppress an
        // update.
        if (version == null) return false;
        try {
            String skipped = com.mivetix.mod.config.SettingsManager.get()
                    .getString(KEY_SKIPPED_VERSION, "");
            // An empty stored value means nothing is skipped.
            return !skipped.isEmpty() && version.equals(UpdateInfo.stripVersionPrefix(skipped));
        } catch (Throwable t) {
            return false;
        }
    }

    /** Persistently dismiss {@code version} ("skip this version"). */
    public static void skipVersion(String version) {
        try {
            com.mivetix.mod.config.SettingsManager.get()
                    .setString(KEY_SKIPPED_VERSION, UpdateInfo.stripVersionPrefix(version));
            com.mivetix.mod.config.SettingsManager.get().save();
        } catch (Throwable t) {
            log.warn("Could not persist skipped version: {}", t.toString());
        }
    }

    /** Forget a dismissed version so it is offered again. */
    public static void clearSkippedVersion() {
        try {
            com.mivetix.mod.config.SettingsManager.get().resetKey(KEY_SKIPPED_VERSION);
            com.mivetix.mod.config.SettingsManager.get().save();
        } catch (Throwable t) {
            log.warn("Could not clear skipped version: {}", t.toString());
        }
    }

    // ---- semantic version comparison (pure) -------------------------------

    /**
     * Compare two dotted version strings. Numeric segments compare numerically
     * (so {@code 1.2.0 < 1.10.0}); any non-numeric segment falls back to a
     * lexicographic compare. A release sorts above its pre-release
     * ({@code 1.0.0 > 1.0.0-rc1}). Returns negative/0/positive like
     * {@link Comparable#compareTo}.
     */
    public static int compareVersions(String a, String b) {
        String av = UpdateInfo.stripVersionPrefix(a);
        String bv = UpdateInfo.stripVersionPrefix(b);

        String[] as = split(av);
        String[] bs = split(bv);
        // The shorter version is padded with "0" segments, so "1.2" equals "1.2.0".
        int len = Math.max(as.length, bs.length);
        for (int i = 0; i < len; i++) {
            String ai = i < as.length ? as[i] : "0";
            String bi = i < bs.length ? bs[i] : "0";
            int cmp = compareSegment(ai, bi);
            if (cmp != 0) return cmp;
        }
        return 0;
    }

    private static String[] split(String v) {
        if (v == null || v.isEmpty()) return new String[]{"0"};
        // Dots, dashes, underscores and whitespace all separate segments, and a run counts as one.
        // "1.0.0-rc1" gives [1, 0, 0, rc1]; against "1.0.0" the padded "0" is numeric and beats
        // "rc1", so the release is greater.
        return v.split("[.\\-_\\s]+");
    }

    private static int compareSegment(String a, String b) {
        boolean an = isNumeric(a), bn = isNumeric(b);
        if (an && bn) {
            try {
                // Segments too large for a long fail to parse and drop to the string compare
                // below.
                return Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                // fall through
            }
        } else if (an != bn) {
            // Numeric segments sort above lexicographic ones (1.0 > 1.0-rc)
            return an ? 1 : -1;
        }
        return a.compareTo(b);
    }

    private static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    // ---- build date -------------------------------------------------------

    /**
     * Resolve the build date for display. Uses the {@code mivetix.buildDate}
     * system property if set, then a {@code Build-Date} manifest entry, then
     * {@code Implementation-Version}, else "dev". Never throws.
     */
    public static String buildDate() {
        String sp = System.getProperty("mivetix.buildDate");
        if (sp != null && !sp.isBlank()) return sp.trim();
        try {
            java.security.CodeSource cs =
                    UpdateChecker.class.getProtectionDomain().getCodeSource();
            // Only a .jar code source has a manifest to read; running from a class directory ends
            // in "dev".
            if (cs != null && cs.getLocation() != null
                    && cs.getLocation().toString().endsWith(".jar")) {
                try (java.util.jar.JarFile jar = new java.util.jar.JarFile(
                        new java.io.File(cs.getLocation().toURI()))) {
                    java.util.jar.Manifest mf = jar.getManifest();
                    if (mf != null) {
                        java.util.jar.Attributes attrs = mf.getMainAttributes();
                        String bd = attrs.getValue("Build-Date");
                        if (bd == null || bd.isBlank()) bd = attrs.getValue("Implementation-Version");
                        if (bd != null && !bd.isBlank()) return bd.trim();
                    }
                }
            }
        } catch (Throwable ignored) {
            // fall through to dev
        }
        return "dev";
    }
}
