/*
 * Shows the running version, the latest manifest version, a changelog and footer controls for
 * rechecking, downloading and skipping a version. The screen's state lives in `info`, `checking`
 * and `statusMessage`. `init` builds widgets from that state, and `renderHero` draws the banner,
 * changelog and status line from it each frame. Actions that change what the widgets should show,
 * such as skip, unskip and a finished recheck, rebuild the widgets so labels and enabled flags
 * pick up the new state.
 */
package com.mivetix.mod.update;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

/**
 * In-game screen that compares the running build against the live manifest.
 *
 * <p>Shows the current and latest versions, the changelog, a "check again"
 * control and a download control. Update checks run off the render thread
 * (the {@link UpdateChecker} returns a future); the screen marshals results
 * back onto the client thread via {@link Minecraft#execute}.</p>
 */
public class UpdateScreen extends InputCompatScreen {
    /**
     * Horizontal margin for every row and label; full-width rows span `width - PAD * 2`.
     */
    private static final int PAD = 10;

    private final Screen parent;
    private final UpdateChecker checker;
    private final String currentVersion;
    /**
     * Replaced only by a successful recheck; a failed check keeps whatever info was shown before.
     */
    private UpdateInfo info;
    /**
     * Blocks a second recheck while one is in flight; it is cleared only inside the completion
     * callback.
     */
    private boolean checking;
    /**
     * `init` runs again on every widget rebuild, so this per-instance flag keeps the warning
     * notification to once per screen.
     */
    private boolean updateNotified;
    /**
     * Never null; an empty string means no status line is drawn.
     */
    private String statusMessage = "";

    /** Constructor for callers that pre-created a checker. */
    public UpdateScreen(Screen parent, UpdateChecker checker) {
        // Seeds the screen with the checker's cached result, so a check that already finished is
        // shown without refetching.
        this(parent, checker, checker != null ? checker.getLastResult() : null);
    }

    /** Full constructor with an already-fetched info. */
    public UpdateScreen(Screen parent, UpdateChecker checker, UpdateInfo initialInfo) {
        super(net.minecraft.network.chat.Component.literal("Hero Client Update"));
        this.parent = parent;
        // With no checker supplied, a new one targets the default manifest URL, and the displayed
        // version then comes from that checker.
        this.checker = checker != null ? checker
                : new UpdateChecker(com.mivetix.mod.MiveTixMod.MOD_VERSION,
                UpdateChecker.DEFAULT_UPDATE_URL);
        this.currentVersion = this.checker.getCurrentVersion();
        this.info = initialInfo;
    }

    public UpdateChecker getChecker() { return checker; }
    public UpdateInfo getInfo() { return info; }

    @Override
    protected void init() {
        super.init();

        // The current row sits at 60 and the latest row at 84, leaving 44 free for the banner
        // drawn in `renderHero`.
        int y = 60;

        // "Current" row
        Button currentBtn = Button.builder(
                net.minecraft.network.chat.Component.literal("Current: v" + currentVersion),
                b -> {}).pos(PAD, y).size(width - PAD * 2, 20).build();
        currentBtn.active = false;
        addRenderableWidget(currentBtn);
        y += 24;

        // "Latest" row - shows unknown until a check completes
        String latestLabel = info != null ? "Latest: v" + info.latestVersion()
                + (info.critical() ? " §c(critical)" : "")
                : "Latest: unknown · press Check Again";
        Button latestBtn = Button.builder(
                net.minecraft.network.chat.Component.literal(latestLabel),
                b -> {}).pos(PAD, y).size(width - PAD * 2, 20).build();
        latestBtn.active = false;
        addRenderableWidget(latestBtn);

        // Footer buttons
        int footerY = height - 30;
        addRenderableWidget(Button.builder(
                net.minecraft.network.chat.Component.literal("§eCheck Again"),
                b -> recheck()).pos(PAD, footerY).size(70, 20).build());

        Button download = Button.builder(
                net.minecraft.network.chat.Component.literal("§aDownload"),
                b -> download()).pos(PAD + 76, footerY).size(70, 20).build();
        // Disabled unless the manifest gave a non-blank download URL; `download()` repeats the
        // same check.
        download.active = info != null && info.downloadUrl() != null && !info.downloadUrl().isBlank();
        addRenderableWidget(download);

        // Captured when the widgets are built, so the button label and action go stale until the
        // widgets are rebuilt.
        boolean skipped = isSkipped();
        addRenderableWidget(Button.builder(
                net.minecraft.network.chat.Component.literal(skipped ? "§aUnskip" : "§7Skip Version"),
                b -> { if (skipped) unskip(); else skip(); }).pos(PAD + 152, footerY).size(74, 20).build());

        addRenderableWidget(Button.builder(
                net.minecraft.network.chat.Component.literal("Close"),
                b -> closeScreen()).pos(width - PAD - 70, footerY).size(70, 20).build());

        // Notify the player once about a pending (non-skipped) update.
        notifyUpdateAvailable();

        // Seed a status line so the screen shows something useful on open.
        if (statusMessage.isEmpty()) {
            // Only fills an empty status, so a message set by recheck, skip or unskip survives the
            // `init` that follows it.
            if (isUpdateAvailable()) {
                statusMessage = "Update available: v" + info.latestVersion();
            }
        }
    }

    private boolean isUpdateAvailable() {
        // Ignores the skipped setting; callers check `isSkipped()` separately. For example,
        // current 1.2.0 against latest 1.10.0 compares 2 < 10 numerically, so this returns true.
        return info != null && UpdateChecker.compareVersions(currentVersion, info.latestVersion()) < 0;
    }

    private boolean isSkipped() {
        return info != null && UpdateChecker.isSkipped(info.latestVersion());
    }

    /** Emit a single one-time notification for a new update. */
    private void notifyUpdateAvailable() {
        // Skipped versions and builds that are not older than the manifest produce no warning.
        if (updateNotified || !isUpdateAvailable() || isSkipped()) return;
        updateNotified = true;
        com.mivetix.mod.feature.notification.NotificationManager.warning(
                "Update available: Hero Client v" + info.latestVersion());
    }

    /** Clear a previously skipped version so it is offered again. */
    private void unskip() {
        if (info == null) return;
        UpdateChecker.clearSkippedVersion();
        statusMessage = "v" + info.latestVersion() + " will be offered again";
        com.mivetix.mod.feature.notification.NotificationManager.info(
                "Unskipped Hero Client update v" + info.latestVersion());
        // Rebuilds the widgets so the footer button switches back from Unskip to Skip Version.
        rebuildWidgets();
    }

    /** Re-run the update check and refresh the on-screen latest row. */
    private void recheck() {
        if (checking) return;
        checking = true;
        statusMessage = "";
        // The future never completes exceptionally and resolves to null on failure, so a null
        // `result` is the usual failure signal here.
        checker.checkForUpdate().whenComplete((result, err) -> {
            // Screen state and widgets are touched only inside this runnable, which is handed to
            // the client thread below.
            Runnable apply = () -> {
                checking = false;
                if (err == null && result != null) {
                    info = result;
                    statusMessage = UpdateChecker.compareVersions(currentVersion, result.latestVersion()) < 0
                            ? "Update available: v" + result.latestVersion()
                            : "You are up to date (v" + currentVersion + ")";
                } else {
                    statusMessage = "Update check failed · check your connection";
                }
                // Rebuilding the widgets refreshes the latest row and the download button's
                // enabled state from the new info.
                clearWidgets();
                init();
            };
            // With a client instance the update is queued onto the client thread; otherwise it
            // runs directly on the completing thread.
            Minecraft client = Minecraft.getInstance();
            if (client != null) {
                client.execute(apply);
            } else {
                apply.run();
            }
        });
    }

    /** Open the download URL in the system browser. */
    private void download() {
        // Guards against a click from a button built before the info was cleared or replaced.
        if (info == null || info.downloadUrl() == null || info.downloadUrl().isBlank()) return;
        boolean opened = BrowserOpener.open(info.downloadUrl());
        statusMessage = opened ? "Opening download page..." : "Could not open browser: " + info.downloadUrl();
        if (opened) {
            com.mivetix.mod.feature.notification.NotificationManager.info(
                    "Opening Hero Client v" + info.latestVersion() + " download page");
        }
    }

    /** Dismiss this version so it no longer prompts. */
    private void skip() {
        if (info == null) {
            statusMessage = "Nothing to skip · press Check Again first";
            return;
        }
        UpdateChecker.skipVersion(info.latestVersion());
        statusMessage = "Skipped v" + info.latestVersion();
        com.mivetix.mod.feature.notification.NotificationManager.info(
                "Skipped Hero Client update v" + info.latestVersion());
        // Rebuild the footer so the Skip button becomes Unskip.
        rebuildWidgets();
    }

    private void closeScreen() {
        // A null parent closes to no screen instead of returning to a previous one.
        if (parent != null) {
            com.mivetix.mod.compat.McCompat.setScreen(minecraft, parent);
        } else {
            com.mivetix.mod.compat.McCompat.setScreen(minecraft, null);
        }
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);

        // Header strip + divider
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "§l§dMiveTix", PAD, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7Update · v" + currentVersion,
                PAD, 16, 0xFF9CA3AF);

        // Banner: update available?
        if (isUpdateAvailable()) {
            // A skipped version still gets a dimmed banner, so the user can see it and unskip it.
            String banner = isSkipped()
                    ? "§8● v" + info.latestVersion() + " available (skipped)"
                    : "§e● Update available: v" + info.latestVersion()
                            + (info.critical() ? " §c(critical)" : "");
            DrawStringCompat.draw(gui, font, banner, PAD, 44, 0xFFFFFFFF);
        }

        // Changelog block
        int top = 112;
        // Starts at 112, below the two info rows, which end at 104.
        drawChangelog(gui, top);

        // Status line
        if (checking) {
            // While a check is running, this line replaces any status message.
            DrawStringCompat.draw(gui, font, "§7Checking for updates...", PAD, height - 46, 0xFF9CA3AF);
        } else if (!statusMessage.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§7" + statusMessage, PAD, height - 46, 0xFF6B7280);
        }

        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    private void drawChangelog(GuiGraphics gui, int startY) {
        DrawStringCompat.draw(gui, font, "§eChangelog", PAD, startY, 0xFFFFFFFF);
        int y = startY + 12;
        String text;
        if (info == null) {
            text = "Run a check to see the release changelog.";
        } else if (info.changelog() != null && !info.changelog().isBlank()) {
            text = info.changelog();
        } else {
            text = "No changelog provided for v" + info.latestVersion() + ".";
        }
        for (String line : wrapText(text, width - PAD * 2)) {
            // Lines stop above `height - 58`, the row kept for the Minecraft requirement line. For
            // example, with height 240 the limit is 182, and the lines drawn start at 124 and step
            // by 10 up to 174, which is six lines.
            if (y > height - 58) break;
            DrawStringCompat.draw(gui, font, "§7" + line, PAD, y, 0xFF9CA3AF);
            y += 10;
        }
        if (info != null && info.minMinecraftVersion() != null && !info.minMinecraftVersion().isBlank()) {
            DrawStringCompat.draw(gui, font, "§8Requires Minecraft " + info.minMinecraftVersion() + "+",
                    PAD, height - 58, 0xFF6B7280);
        }
    }

    /** Word-wrap {@code text} to {@code maxWidth} using the screen font. */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splits on single spaces and skips empty tokens, so runs of spaces collapse; text with no
        // words gives an empty list.
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (line.length() == 0) {
                line.append(word);
            } else if (font.width(line + " " + word) <= maxWidth) {
                line.append(' ').append(word);
            } else {
                // A single word wider than `maxWidth` is never split and stays alone on its own
                // overflowing line.
                lines.add(line.toString());
                line = new StringBuilder(word);
            }
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // Escape
            closeScreen();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // Sends the default close request through the same parent-aware path as the Close button
        // and Escape.
        closeScreen();
    }
}
