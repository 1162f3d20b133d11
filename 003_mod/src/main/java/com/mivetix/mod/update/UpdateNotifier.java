package com.mivetix.mod.update;

/**
 * Decides whether a "new update" notification should fire for the cached
 * update manifest.
 *
 * <p>This helper compares the {@link UpdateChecker}'s cached manifest against
 * the running build and, if newer and not skipped, returns a message.</p>
 *
 * <p>Nothing here uses Minecraft types.</p>
 */
public final class UpdateNotifier {

    /**
     * Result of a notification decision.
     *
     * @param shouldNotify whether to emit a message now
     * @param message      the notification text, or the reason when not notifying
     * @param version      version that should be announced (null when none)
     * @param critical     whether the matched version is a critical update
     * @param skipped      whether the matched version is dismissed by the user
     */
    public record Decision(
            boolean shouldNotify,
            String message,
            String version,
            boolean critical,
            boolean skipped) {

        public static Decision none(String reason) {
            return new Decision(false, reason, null, false, false);
        }
    }

    private UpdateNotifier() {}

    /**
     * Evaluate a manifest against the running build and return whether to
     * notify. Skipped versions never notify.
     *
     * @param currentVersion running build version
     * @param info           latest manifest info (or null when there is none)
     * @param skipped        whether the latest version is the user's skipped version
     */
    public static Decision decide(String currentVersion, UpdateInfo info, boolean skipped) {
        // Missing info or a missing latest version never notifies.
        if (info == null || info.latestVersion() == null) {
            return Decision.none("no-update-info");
        }
        String latest = UpdateInfo.stripVersionPrefix(info.latestVersion());
        boolean newer = UpdateChecker.compareVersions(currentVersion, latest) < 0;
        // Up-to-date takes precedence over skipped: skipped is reported false here even when the
        // caller passed true.
        if (!newer) {
            return new Decision(false, "up-to-date", latest, info.critical(), false);
        }
        if (skipped) {
            return new Decision(false, "skipped", latest, info.critical(), true);
        }
        // e.g. latest 2.1.0 with critical set gives "Update available: Hero Client v2.1.0
        // (critical)".
        String message = "Update available: Hero Client v" + latest
                + (info.critical() ? " (critical)" : "");
        return new Decision(true, message, latest, info.critical(), false);
    }

    /**
     * Look up the cached {@link UpdateChecker#getLastResult()} and deliver the
     * message through {@code sink} if an update should be announced. This call
     * is cheap and side-effect limited to {@code sink}.
     *
     * @param checker      running update checker
     * @param sink         consumer for the notification message (may be null)
     * @return whether a message was emitted
     */
    public static boolean notifyIfAvailable(UpdateChecker checker, java.util.function.Consumer<String> sink) {
        // A null sink returns early, before the cache or settings are read.
        if (checker == null || sink == null) return false;
        var info = checker.getLastResult();
        if (info == null) return false;
        // The skip state is read from settings on every call, so a skip saved after the check
        // still takes effect.
        Decision d = decide(checker.getCurrentVersion(), info, UpdateChecker.isSkipped(info.latestVersion()));
        if (d.shouldNotify()) {
            sink.accept(d.message());
            return true;
        }
        return false;
    }

    /**
     * Run a background check and then emit at most one message.
     */
    public static java.util.concurrent.CompletableFuture<Boolean> checkAndNotify(
            UpdateChecker checker, java.util.function.Consumer<String> sink) {
        if (checker == null) return java.util.concurrent.CompletableFuture.completedFuture(false);
        // checkForUpdate() never completes exceptionally, so this always runs. It reads the
        // checker's cached result, so after a failed check an earlier successful result can still
        // produce a message. The sink runs on the thread that completes the check, not the client
        // thread.
        return checker.checkForUpdate().thenApply(info -> notifyIfAvailable(checker, sink));
    }
}
