/*
 * Keeps a per-user snapshot of settings, HUD positions, keybinds, equipped cosmetics and friends
 * in step with a remote store through the account API. initialPull fetches the stored snapshot and
 * then does one of three things. It applies the snapshot, keeps local state when the remote is not
 * newer than a persisted marker, or uploads local state when nothing is stored. Later, tick
 * compares a SHA-256 hash of the snapshot, taken without savedAt, against the last pushed hash and
 * calls pushNow when they differ. The syncing flag lets only one pull or push run at a time, and
 * lastStatus holds a readable state.
 */
package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.json.Json;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cloud settings sync.
 *
 * <p>On login the client pulls the stored snapshot; later changes are pushed back in the
 * background. Conflict policy: the remote snapshot is applied only if its updatedAt is strictly
 * newer than the locally-persisted "last applied" marker (or no marker exists).
 *
 * <p>Snapshot scope: settings keys, HUD layout/visibility/scale/opacity, keybinds,
 * equipped cosmetics, friends.
 *
 * <p>Network calls are async; ticking drives a hash-diff check that triggers pushes.
 */
public final class CloudSyncService {

    private static final Logger log = LoggerFactory.getLogger(CloudSyncService.class);

    private static final String SYNC_TYPE = "SETTINGS";
    private static final long TICK_INTERVAL_MS = 20_000L;   // hash-diff cadence
    /**
     * Measured from lastPushMs and enforced only by tick; pushNow does not check it, so manual and
     * initial uploads ignore it.
     */
    private static final long MIN_PUSH_INTERVAL_MS = 30_000L;
    /**
     * Holds epoch millis as a string in SettingsManager. The "cloud." prefix keeps it out of
     * snapshots and stops a pulled snapshot from overwriting it.
     */
    public static final String KEY_LAST_APPLIED = "cloud.last_applied_at";

    private static volatile CloudSyncService instance;

    /**
     * Taken with compareAndSet by initialPull and pushNow and cleared in their completion
     * callbacks; tick skips its check while it is set.
     */
    private final AtomicBoolean syncing = new AtomicBoolean(false);

    /**
     * Hash of the snapshot without savedAt, as last sent or adopted. It starts empty and
     * lastPushMs starts at 0, so the first tick check always pushes.
     */
    private volatile String lastPushedHash = "";
    private volatile String lastStatus = "Idle";
    private volatile long lastPushMs = 0L;
    private volatile long lastCheckMs = 0L;

    private CloudSyncService() {}

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static CloudSyncService get() {
        CloudSyncService local = instance;
        if (local == null) {
            synchronized (CloudSyncService.class) {
                local = instance;
                if (local == null) {
                    local = new CloudSyncService();
                    instance = local;
                }
            }
        }
        return local;
    }

    public String lastStatus() { return lastStatus; }

    public boolean isSyncing() {
        return syncing.get();
    }

    // ---------------------------------------------------------------------
    // Snapshot capture
    // ---------------------------------------------------------------------

    /** Builds the JSON snapshot of the current local state. */
    public String buildSnapshotJson() {
        return buildSnapshotJson(true);
    }

    /**
     * The snapshot with or without its savedAt time. The sync hash is taken without it, so an
     * unchanged state hashes the same on every check.
     */
    private String buildSnapshotJson(boolean withSavedAt) {
        java.util.LinkedHashMap<String, Object> root = new java.util.LinkedHashMap<>();
        root.put("schemaVersion", 1);
        root.put("modVersion", com.mivetix.mod.MiveTixMod.MOD_VERSION);
        if (withSavedAt) root.put("savedAt", System.currentTimeMillis());
        root.put("settings", collectSettings());
        root.put("hud", collectHud());
        root.put("keybinds", collectKeybinds());
        root.put("equippedCosmetics", AccountService.get().equippedIds());
        root.put("friends", AccountService.get().friends());
        return Json.write(root);
    }

    private Map<String, Object> collectSettings() {
        java.util.LinkedHashMap<String, Object> map = new java.util.LinkedHashMap<>();
        try {
            map.putAll(SettingsManager.get().getAll());
            // Internal "cloud." keys are local state (each push rewrites the marker), not settings.
            map.keySet().removeIf(key -> key.startsWith("cloud."));
        } catch (Throwable t) {
            log.debug("Settings snapshot skipped: {}", t.toString());
        }
        return map;
    }

    private Map<String, Object> collectHud() {
        java.util.LinkedHashMap<String, Object> map = new java.util.LinkedHashMap<>();
        try {
            com.mivetix.mod.feature.hud.HudLayout layout = com.mivetix.mod.feature.hud.HudElementManager.get().layout();
            for (Map.Entry<String, com.mivetix.mod.feature.hud.HudLayout.HudPosition> e : layout.snapshot().entrySet()) {
                com.mivetix.mod.feature.hud.HudLayout.HudPosition p = e.getValue();
                java.util.LinkedHashMap<String, Object> m = new java.util.LinkedHashMap<>();
                // Numbers are stored as doubles, the form applyHud reads back through
                // Json.getDouble.
                m.put("x", (double) p.x);
                m.put("y", (double) p.y);
                m.put("visible", p.visible);
                m.put("scale", (double) p.scale);
                m.put("opacity", (double) p.opacity);
                map.put(e.getKey(), m);
            }
        } catch (Throwable t) {
            log.debug("HUD snapshot skipped: {}", t.toString());
        }
        return map;
    }

    private Map<String, Object> collectKeybinds() {
        java.util.LinkedHashMap<String, Object> map = new java.util.LinkedHashMap<>();
        try {
            com.mivetix.mod.keybind.KeybindManager km = com.mivetix.mod.MiveTixMod.getKeybindManager();
            if (km != null) {
                for (Map.Entry<String, Integer> e : km.getBindings().entrySet()) {
                    // Key codes go out as doubles; applyKeybinds accepts any Number and truncates
                    // with intValue.
                    map.put(e.getKey(), (double) e.getValue());
                }
            }
        } catch (Throwable t) {
            log.debug("Keybind snapshot skipped: {}", t.toString());
        }
        return map;
    }

    // ---------------------------------------------------------------------
    // Login pull + snapshot apply
    // ---------------------------------------------------------------------

    /** Pulls the remote snapshot and applies it if newer; uploads local state if none is stored. */
    public void initialPull() {
        AccountService account = AccountService.get();
        // With auto-sync off the pull is skipped entirely, while pushNow checks only the login.
        if (!account.isLoggedIn() || !account.auth().autoSync()) {
            lastStatus = "Sync disabled";
            return;
        }
        // A pull or push already in flight makes this return silently, leaving lastStatus
        // unchanged.
        if (!syncing.compareAndSet(false, true)) {
            return;
        }
        lastStatus = "Pulling settings...";
        account.refreshFriends();
        account.api().getSync(SYNC_TYPE).whenComplete((res, err) -> {
            // Held until the pull is fully handled so tick cannot upload during the apply; cleared
            // before the initial upload so pushNow can take the flag.
            boolean uploadInitial = false;
            try {
                // res is null when the future completed exceptionally, which is shown as
                // "offline".
                if (res == null || !res.ok()) {
                    lastStatus = "Pull failed: " + (res != null ? res.errorMessage() : "offline");
                    log.debug("Sync pull failed: {}", lastStatus);
                    return;
                }
                if (!res.bool("exists", false) || res.body().get("data") == null) {
                    // Nothing stored yet; the local state becomes the baseline.
                    uploadInitial = true;
                    return;
                }
                Object data = res.body().get("data");
                String remoteUpdatedAt = res.string("updatedAt");
                long lastApplied = lastAppliedAt();
                long remoteUpdatedMs = parseDbTime(remoteUpdatedAt);
                // A pull keeps local state only when both times are known and the remote is not
                // newer. For example, with marker 5000 and remote 4000 it keeps local; with marker
                // 5000 and remote 6000 it applies. A zero on either side, from no marker or an
                // unparsable time, always applies.
                if (lastApplied > 0L && remoteUpdatedMs > 0L && remoteUpdatedMs <= lastApplied) {
                    // Remote is not newer than what we already hold — keep local.
                    lastStatus = "Already up to date";
                    // Adopting the local hash means tick pushes only after a later local change,
                    // not the unchanged state just compared.
                    lastPushedHash = hash(buildSnapshotJson(false));
                    return;
                }
                boolean applied = applySnapshot(data);
                if (applied) {
                    // The marker is the local time of the apply, not the remote updatedAt, so a
                    // later pull applies the remote only if it was updated after this moment.
                    markApplied(System.currentTimeMillis());
                    lastPushedHash = hash(buildSnapshotJson(false));
                    lastStatus = "Settings restored from cloud";
                    log.info("Cloud sync applied snapshot ({})", remoteUpdatedAt);
                } else {
                    lastStatus = "Snapshot could not be applied";
                }
            } catch (Throwable t) {
                lastStatus = "Pull error: " + t.getMessage();
                log.warn("Sync pull error: {}", t.toString());
            } finally {
                syncing.set(false);
                if (uploadInitial) {
                    // This runs after syncing is cleared above, so pushNow can take the flag; it
                    // is reached only on the "nothing stored" path.
                    pushNow("initial upload");
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private boolean applySnapshot(Object data) {
        try {
            Map<String, Object> snapshot;
            // data may arrive as a JSON string or as an already-parsed object; any other type
            // counts as not applied.
            if (data instanceof String) {
                snapshot = Json.parseObject((String) data);
            } else if (data instanceof Map) {
                snapshot = (Map<String, Object>) data;
            } else {
                return false;
            }

            // Applies settings, then HUD, keybinds and friends; equippedCosmetics is not applied
            // here. If a later step throws, false is returned but the earlier steps stay in
            // effect.
            applySettings(Json.getObject(snapshot, "settings"));
            applyHud(Json.getObject(snapshot, "hud"));
            applyKeybinds(Json.getObject(snapshot, "keybinds"));
            AccountService.get().cacheFriends(snapshot.get("friends"));
            return true;
        } catch (Throwable t) {
            log.warn("Failed to apply cloud snapshot: {}", t.toString());
            return false;
        }
    }

    private void applySettings(Map<String, Object> settings) {
        if (settings.isEmpty()) {
            return;
        }
        SettingsManager sm = SettingsManager.get();
        for (Map.Entry<String, Object> e : settings.entrySet()) {
            String key = e.getKey();
            // Internal "cloud." keys are local state and never taken from a snapshot.
            if (key == null || key.startsWith("cloud.")) {
                continue;
            }
            // Every value is stored as its string form, so the number 2.0 becomes "2.0"; null
            // values are skipped.
            if (e.getValue() instanceof String) {
                sm.setString(key, (String) e.getValue());
            } else if (e.getValue() != null) {
                sm.setString(key, String.valueOf(e.getValue()));
            }
        }
        // Saves once after all keys instead of once per key.
        sm.save();
    }

    @SuppressWarnings("unchecked")
    private void applyHud(Map<String, Object> hud) {
        if (hud.isEmpty()) {
            return;
        }
        try {
            com.mivetix.mod.feature.hud.HudElementManager manager = com.mivetix.mod.feature.hud.HudElementManager.get();
            com.mivetix.mod.feature.hud.HudLayout layout = manager.layout();
            for (Map.Entry<String, Object> e : hud.entrySet()) {
                Object value = e.getValue();
                if (!(value instanceof Map)) {
                    continue;
                }
                Map<String, Object> m = (Map<String, Object>) value;
                // A missing field defaults to position 0,0, visible, scale 1.0 and opacity 1.0;
                // entries that are not objects are skipped above.
                float x = (float) Json.getDouble(m, "x", 0.0);
                float y = (float) Json.getDouble(m, "y", 0.0);
                boolean visible = Json.getBoolean(m, "visible", true);
                float scale = (float) Json.getDouble(m, "scale", 1.0);
                float opacity = (float) Json.getDouble(m, "opacity", 1.0);
                layout.set(e.getKey(), x, y, visible, scale, opacity);
            }
            manager.save();
        } catch (Throwable t) {
            log.warn("Failed to apply HUD layout: {}", t.toString());
        }
    }

    private void applyKeybinds(Map<String, Object> keybinds) {
        if (keybinds.isEmpty()) {
            return;
        }
        try {
            com.mivetix.mod.keybind.KeybindManager km = com.mivetix.mod.MiveTixMod.getKeybindManager();
            if (km == null) {
                return;
            }
            for (Map.Entry<String, Object> e : keybinds.entrySet()) {
                if (e.getValue() instanceof Number) {
                    // A try per entry, so one rejected binding does not stop the remaining ones.
                    try {
                        km.rebind(e.getKey(), ((Number) e.getValue()).intValue());
                    } catch (Throwable ignored) {
                        // Invalid or unknown actions are skipped.
                    }
                }
            }
        } catch (Throwable t) {
            log.warn("Failed to apply keybinds: {}", t.toString());
        }
    }

    // ---------------------------------------------------------------------
    // Push
    // ---------------------------------------------------------------------

    public void pushNow(String reason) {
        AccountService account = AccountService.get();
        if (!account.isLoggedIn()) {
            lastStatus = "Sign in to sync";
            return;
        }
        if (!syncing.compareAndSet(false, true)) {
            lastStatus = "Sync already running";
            return;
        }
        lastStatus = "Uploading settings...";
        // Two snapshots are built: the payload with savedAt and the hash without it, matching what
        // tick compares. The hash is recorded before the request completes, so after a failed push
        // tick does not resend until local state changes.
        String json = buildSnapshotJson();
        lastPushedHash = hash(buildSnapshotJson(false));
        // Stamped at send time; this starts the MIN_PUSH_INTERVAL_MS window that tick checks.
        lastPushMs = System.currentTimeMillis();
        account.api().putSync(SYNC_TYPE, json, lastPushedHash).whenComplete((res, err) -> {
            syncing.set(false);
            if (res != null && res.ok()) {
                // A later pull then skips the remote snapshot unless its updatedAt is after this
                // moment.
                markApplied(System.currentTimeMillis());
                lastStatus = "Synced (" + reason + ")";
                log.info("Cloud sync push ok ({})", reason);
            } else {
                lastStatus = "Push failed: " + (res != null ? res.errorMessage() : "offline");
                log.debug("Sync push failed: {}", lastStatus);
            }
        });
    }

    // ---------------------------------------------------------------------
    // Tick
    // ---------------------------------------------------------------------

    public void tick() {
        AccountService account = AccountService.get();
        if (!account.isLoggedIn() || !account.auth().autoSync()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Checks run at most every 20 s and never while a pull or push is in flight.
        if (now - lastCheckMs < TICK_INTERVAL_MS || syncing.get()) {
            return;
        }
        // Updated even when no push follows. For example, a change seen 25 s after the last push
        // is held back, and the next check at 45 s pushes it.
        lastCheckMs = now;
        try {
            String current = hash(buildSnapshotJson(false));
            if (!current.equals(lastPushedHash) && (now - lastPushMs) >= MIN_PUSH_INTERVAL_MS) {
                pushNow("auto");
            }
        } catch (Throwable t) {
            log.debug("Sync tick skipped: {}", t.toString());
        }
    }

    // ---------------------------------------------------------------------
    // Persistence of the last-applied marker
    // ---------------------------------------------------------------------

    private long lastAppliedAt() {
        try {
            String v = SettingsManager.get().getString(KEY_LAST_APPLIED, "0");
            // A missing marker defaults to "0" and an unparsable value also gives 0, which
            // initialPull treats as "no marker".
            return Long.parseLong(v.trim());
        } catch (Throwable t) {
            return 0L;
        }
    }

    private void markApplied(long epochMs) {
        try {
            SettingsManager sm = SettingsManager.get();
            sm.setString(KEY_LAST_APPLIED, String.valueOf(epochMs));
            sm.save();
        } catch (Throwable t) {
            log.debug("Could not persist last-applied marker: {}", t.toString());
        }
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    public static String hash(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(data.hashCode());
        }
    }

    /** Parses an ISO-8601 instant or a `yyyy-MM-dd HH:mm:ss` (UTC) timestamp into epoch millis; 0 on failure. */
    private static long parseDbTime(String value) {
        if (value == null || value.isBlank()) {
            return 0L;
        }
        try {
            String normalized = value.trim();
            // A space-separated timestamp without a zone is rewritten to ISO form with T and a
            // trailing Z, so it is read as UTC. Anything Instant.parse rejects returns 0.
            if (normalized.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                normalized = normalized.replace(' ', 'T') + "Z";
            }
            return java.time.Instant.parse(normalized).toEpochMilli();
        } catch (Throwable t) {
            return 0L;
        }
    }
}
