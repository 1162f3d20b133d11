/*
 * Shows an update dialog that compares the running version with the latest release reported by an
 * UpdateChecker, draws the wrapped changelog, and offers check, download, skip and close actions.
 * Its state lives in info, checking and statusMessage. method_25426 builds the widgets from info,
 * and recheck replaces info on the client thread and then re-runs method_25426, so the labels and
 * the Download button match the new result. renderHero redraws the header, changelog and status
 * line every frame from the same fields.
 */
package com.mivetix.mod.update;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Update dialog: current version, latest version (if checked), the word-wrapped
 * release changelog, plus actions to check, download, skip or close. Wires
 * through to {@link UpdateChecker} (network) and {@link BrowserOpener}
 * (download URL launch).
 */
public class UpdateScreen extends InputCompatScreen {

    private static final int PAD = 10;

    private final class_437 parent;
    private final UpdateChecker checker;
    private final String currentVersion;
    /**
     * Starts as the checker's last result or the given initial info, and only a successful recheck
     * replaces it; null means there is no result yet, which disables Download and makes skip a
     * no-op.
     */
    private UpdateInfo info;
    /**
     * Guards against overlapping fetches. It is set before the async call and cleared only inside
     * the apply runnable.
     */
    private boolean checking;
    private String statusMessage = "";

    public UpdateScreen(class_437 parent, UpdateChecker checker) {
        // If checker is null, initialInfo is null here and the three-argument constructor builds a
        // default checker.
        this(parent, checker, checker != null ? checker.getLastResult() : null);
    }

    public UpdateScreen(class_437 parent, UpdateChecker checker, UpdateInfo initialInfo) {
        super(class_2561.method_43470("Hero Client Update"));
        this.parent = parent;
        // After this, checker is never null, so recheck and the version label can use it without a
        // guard.
        this.checker = checker != null ? checker
            : new UpdateChecker(MiveTixMod.MOD_VERSION,
                UpdateChecker.DEFAULT_UPDATE_URL);
        // Taken from the checker, which has already turned a blank version into "0.0.0".
        this.currentVersion = this.checker.getCurrentVersion();
        this.info = initialInfo;
    }

    /** Public access so callers can inspect the bound checker. */
    public UpdateChecker getChecker() {
        return checker;
    }

    /** Public access so callers can see the loaded info. */
    public UpdateInfo getInfo() {
        return info;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Current and latest version rows (inactive, display only).
        int y = 60;
        class_4185 currentBtn = class_4185.method_46430(
            class_2561.method_43470("Current: v" + currentVersion), b -> {})
            .method_46433(PAD, y).method_46437(field_22789 - PAD * 2, 20).method_46431();
        currentBtn.field_22763 = false;
        method_37063(currentBtn);
        y += 24;

        String latestLabel = info != null
            ? "Latest: v" + info.latestVersion()
                + (info.critical() ? " §c(critical)" : "")
            : "Latest: unknown · press Check Again";
        class_4185 latestBtn = class_4185.method_46430(
            class_2561.method_43470(latestLabel), b -> {})
            .method_46433(PAD, y).method_46437(field_22789 - PAD * 2, 20).method_46431();
        latestBtn.field_22763 = false;
        method_37063(latestBtn);

        // Bottom buttons row.
        int footerY = field_22790 - 30;
        method_37063(class_4185.method_46430(
                class_2561.method_43470("§eCheck Again"), b -> recheck())
            .method_46433(PAD, footerY).method_46437(70, 20).method_46431());
        class_4185 download = class_4185.method_46430(
                class_2561.method_43470("§aDownload"), b -> download())
            .method_46433(PAD + 76, footerY).method_46437(70, 20).method_46431();
        // Enabled only for a non-blank URL, the same condition download checks before it opens
        // anything.
        download.field_22763 = info != null && info.downloadUrl() != null
            && !info.downloadUrl().isBlank();
        method_37063(download);
        method_37063(class_4185.method_46430(
                class_2561.method_43470("§7Skip Version"), b -> skip())
            .method_46433(PAD + 152, footerY).method_46437(74, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"), b -> closeScreen())
            .method_46433(field_22789 - PAD - 70, footerY).method_46437(70, 20).method_46431());
    }

    private void recheck() {
        if (checking) return;
        checking = true;
        statusMessage = "";
        // checkForUpdate catches its own exceptions and completes with null, so a failed check
        // normally shows up as result == null rather than as err.
        checker.checkForUpdate().whenComplete((result, err) -> {
            Runnable apply = () -> {
                checking = false;
                if (err != null || result == null) {
                    statusMessage = "Update check failed · check your connection";
                } else {
                    info = result;
                    // Uses compareVersions rather than isUpdateAvailable, so a skipped version is
                    // still reported as available. Example: current 1.9.0 and latest 1.10.0 differ
                    // at the second segment, 9 < 10, so the result is negative.
                    if (UpdateChecker.compareVersions(currentVersion, result.latestVersion()) < 0) {
                        statusMessage = "Update available: v" + result.latestVersion();
                    } else {
                        statusMessage = "You are up to date (v" + currentVersion + ")";
                    }
                }
                // The labels and the Download enabled flag are fixed when the widgets are built,
                // so they must be rebuilt after info changes.
                method_37067();
                method_25426();
            };
            // The callback may run on a pool thread, so apply is handed to the client's execute
            // when a client instance exists, and runs inline otherwise.
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(apply);
            } else {
                apply.run();
            }
        });
    }

    private void download() {
        if (info == null || info.downloadUrl() == null || info.downloadUrl().isBlank()) {
            return;
        }
        // BrowserOpener handles both desktop browse + Minecraft Util fallback.
        boolean opened = BrowserOpener.open(info.downloadUrl());
        // The message appears on the next frame. A notification is also posted, but only when the
        // browser opened.
        statusMessage = opened ? "Opening download page..." : "Could not open browser: " + info.downloadUrl();
        if (opened) {
            NotificationManager.info("Opening Hero Client v" + info.latestVersion() + " download page");
        }
    }

    private void skip() {
        if (info == null) {
            statusMessage = "Nothing to skip · press Check Again first";
            return;
        }
        // skipVersion stores the value with its prefix stripped, which matches the
        // already-stripped latestVersion that isSkipped compares against.
        UpdateChecker.skipVersion(info.latestVersion());
        statusMessage = "Skipped v" + info.latestVersion();
        NotificationManager.info("Skipped Hero Client update v" + info.latestVersion());
    }

    private void closeScreen() {
        if (parent != null) {
            field_22787.method_1507(parent);
        } else {
            field_22787.method_1507(null);
        }
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        // Draws a 30-pixel header band, with the body filling the rest of the screen.
        gui.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, field_22793, "§l§dMiveTix", PAD, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, field_22793, "§7Update · v" + currentVersion, PAD, 16, 0xFF9CA3AF);

        // Changelog area.
        drawChangelog(gui, 112);
        // The checking text replaces any status message while a fetch runs; recheck also clears
        // statusMessage when it starts.
        if (checking) {
            DrawStringCompat.draw(gui, field_22793, "§7Checking for updates...", PAD, field_22790 - 46, 0xFF9CA3AF);
        } else if (!statusMessage.isEmpty()) {
            DrawStringCompat.draw(gui, field_22793, "§7" + statusMessage, PAD, field_22790 - 46, 0xFF6B7280);
        }
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    private void drawChangelog(class_332 gui, int startY) {
        DrawStringCompat.draw(gui, field_22793, "§eChangelog", PAD, startY, 0xFFFFFFFF);
        // The first changelog line sits 12 pixels below the heading, and each following line is 10
        // pixels lower.
        int y = startY + 12;
        String text;
        if (info == null) {
            text = "Run a check to see the release changelog.";
        } else if (info.changelog() == null || info.changelog().isBlank()) {
            text = "No changelog provided for v" + info.latestVersion() + ".";
        } else {
            text = info.changelog();
        }
        // Word-wrap manually; stop before the footer area.
        for (String line : wrapText(text, field_22789 - PAD * 2)) {
            // Stops before the row at height minus 58, which is kept for the minimum Minecraft
            // version note. With a height of 240, the last line can start at y 182.
            if (y > field_22790 - 58) break;
            DrawStringCompat.draw(gui, field_22793, "§7" + line, PAD, y, 0xFF9CA3AF);
            y += 10;
        }
        if (info != null && info.minMinecraftVersion() != null && !info.minMinecraftVersion().isBlank()) {
            DrawStringCompat.draw(gui, field_22793,
                "§8Requires Minecraft " + info.minMinecraftVersion() + "+",
                PAD, field_22790 - 58, 0xFF6B7280);
        }
    }

    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // Splits on single spaces only. Empty tokens from runs of spaces are skipped, and newlines
        // stay inside words. A word wider than maxWidth gets a line of its own and is not broken.
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (current.length() == 0) {
                current.append(word);
                continue;
            }
            // Measures the candidate line with the screen font against maxWidth, which is the
            // screen width minus 20.
            int w = field_22793.method_1727(current + " " + word);
            if (w <= maxWidth) {
                current.append(' ').append(word);
            } else {
                lines.add(current.toString());
                current = new StringBuilder(word);
            }
        }
        // Flushes the last partial line. Text with no words yields an empty list, so nothing is
        // drawn.
        if (current.length() > 0) lines.add(current.toString());
        return lines;
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // Key 256 closes the screen and is reported as handled; any other key returns false.
        if (keyCode == 256) { closeScreen(); return true; }
        return false;
    }

    @Override
    public void method_25419() {
        // Sends this path through closeScreen as well, so the parent screen is restored.
        closeScreen();
    }
}
