package com.mivetix.mod.update;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.config.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.CodeSource;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Checks the remote update service for a newer Hero Client release.
 * <ul>
 *   <li>Async via {@link #checkForUpdate()} — never blocks the render thread.</li>
 *   <li>Pure-JDK networking: {@link java.net.http.HttpClient} +
 *       {@link java.util.concurrent.CompletableFuture}.</li>
 *   <li>Version comparison is segment-aware so {@code 1.10.0 > 1.9.0} and
 *       pre-release suffixes ({@code 2.0.0-rc.1}) sort below their stable
 *       counterparts.</li>
 *   <li>The "skipped version" preference is backed by {@link SettingsManager}.</li>
 * </ul>
 */
public class UpdateChecker {

    private static final Logger log = LoggerFactory.getLogger(UpdateChecker.class);

    /** Default latest-release endpoint. May be overridden per instance. */
    public static final String DEFAULT_UPDATE_URL =
        "https://api.updates.example/v1/updates/latest";

    /** Public changelog page. */
    public static final String CHANGELOG_URL = "https://updates.example/changelog";

    /** Settings key holding the user's currently-skipped version (empty = none). */
    public static final String KEY_SKIPPED_VERSION = "update.skipped_version";

    private final HttpClient client;
    private final String currentVersion;
    private final String updateUrl;

    /**
     * Volatile because the check writes these on a pool thread while screens read them from
     * another thread.
     */
    private volatile UpdateInfo lastResult;
    private volatile boolean lastCheckFailed;

    /** UpdateChecker using a default HttpClient (8s connect timeout). */
    public UpdateChecker(String currentVersion, String updateUrl) {
        this(currentVersion, updateUrl, null);
    }

    /** Inject a HttpClient; null falls back to default. */
    public UpdateChecker(String currentVersion, String updateUrl, HttpClient client) {
        // A blank current version becomes "0.0.0", so any numeric release above zero counts as
        // newer.
        this.currentVersion = (currentVersion == null || currentVersion.isBlank())
            ? "0.0.0" : currentVersion;
        this.updateUrl = (updateUrl == null || updateUrl.isBlank())
            ? DEFAULT_UPDATE_URL : updateUrl;
        // An injected client is used as is; the 8s connect timeout and redirect following apply
        // only to the default one.
        this.client = client != null ? client : HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(8))
            .build();
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    /** Result of the most-recent successful check (may be null). */
    public UpdateInfo getLastResult() {
        return lastResult;
    }

    /** True when the most-recent check ended in a network/parse error. */
    public boolean lastCheckFailed() {
        return lastCheckFailed;
    }

    /**
     * Asynchronously fetch the latest release metadata. The future completes
     * with the parsed {@link UpdateInfo} or {@code null} on any failure
     * (network/parse); callers should check {@link #lastCheckFailed()} for a
     * precise failure flag.
     */
    public CompletableFuture<UpdateInfo> checkForUpdate() {
        // Runs on the common fork-join pool. Network and parse errors are caught and turned into a
        // null result, so the future does not complete exceptionally for them.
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

    /** True when {@link #lastResult} reports a version newer than {@link #currentVersion} that is not skipped. */
    public boolean isUpdateAvailable() {
        UpdateInfo info = lastResult;
        if (info == null) return false;
        // compareVersions strips a leading v on both sides, so "v1.2.0" against "1.2.0" compares
        // equal.
        return compareVersions(currentVersion, info.latestVersion()) < 0
            && !isSkipped(info.latestVersion());
    }

    // ------------------------------------------------------------------ network

    /** Fetch the raw JSON body or throw. */
    String fetch() throws IOException, InterruptedException {
        HttpRequest req = HttpRequest.newBuilder(URI.create(updateUrl))
            .timeout(Duration.ofSeconds(10))
            .header("User-Agent", "MiveTix-Updater/" + currentVersion)
            .header("Accept", "application/json")
            .GET()
            .build();
        HttpResponse<String> response = client.send(req, HttpResponse.BodyHandlers.ofString());
        // Any 2xx is accepted; a 204 or other empty body is then rejected just below.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + response.statusCode() + " from " + updateUrl);
        }
        String body = response.body();
        if (body == null || body.isBlank()) {
            throw new IOException("Empty update payload");
        }
        return body;
    }

    // ------------------------------------------------------------------ skip pref

    /** True when {@code version} matches the user's stored skip preference. */
    public static boolean isSkipped(String version) {
        if (version == null) return false;
        try {
            String skipped = SettingsManager.get().getString(KEY_SKIPPED_VERSION, "");
            // skipVersion stores the value already stripped. The caller's version is compared as
            // given; latestVersion from fromJson is already stripped too.
            return !skipped.isEmpty()
                && version.equals(UpdateInfo.stripVersionPrefix(skipped));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Persist {@code version} as the user's skip target. */
    public static void skipVersion(String version) {
        try {
            SettingsManager.get().setString(KEY_SKIPPED_VERSION,
                UpdateInfo.stripVersionPrefix(version));
            SettingsManager.get().save();
        } catch (Throwable t) {
            log.warn("Could not persist skipped version: {}", t.toString());
        }
    }

    /** Remove any stored skip target. */
    public static void clearSkippedVersion() {
        try {
            SettingsManager.get().resetKey(KEY_SKIPPED_VERSION);
            SettingsManager.get().save();
        } catch (Throwable t) {
            log.warn("Could not clear skipped version: {}", t.toString());
        }
    }

    // ------------------------------------------------------------------ comparison

    /**
     * Segment-aware version comparison. Splits on {@code . - _} and whitespace.
     * Numeric segments compare numerically; non-numeric segments compare
     * lexicographically. {@code 1.10.0 > 1.9.0}; pre-release suffixes ({@code 2.0.0-rc.1})
     * sort below the bare release.
     *
     * @return negative if {@code a < b}, zero if equal, positive if {@code a > b}.
     */
    public static int compareVersions(String a, String b) {
        String[] aSeg = split(UpdateInfo.stripVersionPrefix(a));
        String[] bSeg = split(UpdateInfo.stripVersionPrefix(b));
        int len = Math.max(aSeg.length, bSeg.length);
        for (int i = 0; i < len; i++) {
            // Missing trailing segments count as "0", so "1.2" equals "1.2.0". For "2.0.0-rc.1"
            // against "2.0.0", the fourth segments are "rc" and "0"; the numeric one wins, so the
            // pre-release sorts lower.
            String av = i < aSeg.length ? aSeg[i] : "0";
            String bv = i < bSeg.length ? bSeg[i] : "0";
            int sc = compareSegment(av, bv);
            if (sc != 0) return sc;
        }
        return 0;
    }

    private static String[] split(String v) {
        // An empty version, or one that was only a prefix such as "v", compares as "0".
        if (v == null || v.isEmpty()) return new String[]{"0"};
        return v.split("[.\\-_\\s]+");
    }

    private static int compareSegment(String a, String b) {
        boolean aNum = isNumeric(a);
        boolean bNum = isNumeric(b);
        if (aNum && bNum) {
            try {
                // Leading zeros are ignored here, so "01" equals "1".
                long ai = Long.parseLong(a);
                long bi = Long.parseLong(b);
                return Long.compare(ai, bi);
            } catch (NumberFormatException ignored) {
                // Extremely long digit strings overflow -- fall through to string compare.
            }
        } else if (aNum != bNum) {
            // Numeric segments sort above non-numeric ones.
            return aNum ? 1 : -1;
        }
        // Reached for two non-numeric segments, or numeric ones too long for a long; either way
        // the comparison is by character codes.
        return a.compareTo(b);
    }

    private static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    /**
     * The build date from {@code -Dheroclient.buildDate} or from the JAR
     * manifest's {@code Build-Date} (else {@code Implementation-Version})
     * attribute. Falls back to {@code "dev"} when running from source.
     */
    public static String buildDate() {
        String prop = System.getProperty("mivetix.buildDate");
        // The system property wins over any manifest value.
        if (prop != null && !prop.isBlank()) return prop.trim();
        try {
            CodeSource src = UpdateChecker.class.getProtectionDomain().getCodeSource();
            if (src == null || src.getLocation() == null) return "dev";
            String loc = src.getLocation().toString();
            // Only a location ending in ".jar" is read; running from a class directory yields
            // "dev".
            if (!loc.endsWith(".jar")) return "dev";
            try (JarFile jar = new JarFile(new File(src.getLocation().toURI()))) {
                Manifest mf = jar.getManifest();
                if (mf == null) return "dev";
                Attributes attrs = mf.getMainAttributes();
                String built = attrs.getValue("Build-Date");
                if (built == null || built.isBlank()) {
                    built = attrs.getValue("Implementation-Version");
                }
                return (built == null || built.isBlank()) ? "dev" : built.trim();
            }
        } catch (Throwable ignored) {
            return "dev";
        }
    }
}
