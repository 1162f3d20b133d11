/*
 * Builds and draws a profile screen: a left column with identity, biography and badge chips, and a
 * right column with statistics, edit fields and theme buttons. init places navigation buttons,
 * loads the profile once through ProfileDataService.ensureProfile, and fills the edit boxes from
 * it. Each Apply or theme button writes back through ProfileDataService, shows a notification and
 * records a timeline event. renderHero asks ProfileDataService for the profile again on every
 * frame, so text drawn there shows stored values, while the edit boxes keep whatever the user
 * typed. If the bootstrap or its profile service is absent, only navigation and a notice appear.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.profile.ProfileDataService;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Player profile hub with editable display name / biography / theme.
 */
@Environment(EnvType.CLIENT)
public class HeroProfileScreen extends InputCompatScreen {

    /**
     * Null until init reaches the profile section, so they stay null when the profile service is
     * missing; the apply methods check for this.
     */
    private EditBox nameEdit;
    private EditBox bioEdit;
    /** Kept from init, whose ensureProfile call is the one that creates a new profile. */
    private boolean createdNow;

    /**
     * Records the opening once per construction, not per init, so a resize that re-runs init adds
     * no event.
     */
    public HeroProfileScreen() { super(Component.literal("Player Profile"));
        recordEvent("ui", "Profile screen opened");
    }

    /**
     * Swallows any Throwable so a timeline failure never breaks screen construction or a button
     * action.
     */
    private void recordEvent(String category, String message) {
        try { SessionTimeline.get().record(category, message); } catch (Throwable ignored) {}
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        String username = safeUsername(b);

        // The close button is pinned 60 px from the right edge, so it follows the width passed to
        // init.
        addRenderableWidget(Button.builder(Component.literal("Close"), btn -> McCompat.setScreen(mc, null)).pos(this.width - 60, 5).size(50, 20).build());

        // The four navigation buttons form a row centred on width/2 and 28 px above the bottom: x
        // runs from -115 to +177 around the centre, with 4 to 6 px gaps between widths 70, 60, 80
        // and 66.
        addRenderableWidget(Button.builder(Component.literal("§bDashboard"), btn -> McCompat.setScreen(mc, new HeroDashboardScreen())).pos(this.width / 2 - 115, this.height - 28).size(70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Social"), btn -> McCompat.setScreen(mc, new HeroSocialScreen())).pos(this.width / 2 - 41, this.height - 28).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Marketplace"), btn -> McCompat.setScreen(mc, new HeroMarketplaceScreen())).pos(this.width / 2 + 25, this.height - 28).size(80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Account"), btn -> McCompat.setScreen(mc, new HeroAccountScreen())).pos(this.width / 2 + 111, this.height - 28).size(66, 20).build());

        // Without a profile service, init stops after the navigation and close buttons, leaving no
        // edit boxes or theme buttons.
        if (b == null || b.profiles() == null) return;
        ProfileDataService.ProfileView view = ProfileDataService.ensureProfile(b.profiles(), username);
        // Only ever sets the flag and never clears it, so the notice stays for the life of this
        // screen instance, even across a resize.
        if (view.createdNow()) createdNow = true;

        // The edit column starts 20 px right of centre, the same x that renderHero uses for its
        // right column.
        int ex = this.width / 2 + 20;
        nameEdit = new EditBox(mc.font, ex, 118, 150, 16, Component.literal("Display name"));
        nameEdit.setMaxLength(24);
        nameEdit.setValue(view.displayName());
        addRenderableWidget(nameEdit);
        addRenderableWidget(Button.builder(Component.literal("Apply"), btn -> applyDisplayName(b, username)).pos(ex + 154, 118).size(44, 16).build());

        bioEdit = new EditBox(mc.font, ex, 168, 150, 16, Component.literal("Biography"));
        bioEdit.setMaxLength(120);
        bioEdit.setValue(view.biography());
        addRenderableWidget(bioEdit);
        addRenderableWidget(Button.builder(Component.literal("Apply"), btn -> applyBiography(b, username)).pos(ex + 154, 168).size(44, 16).build());

        // Theme buttons
        List<ProfileDataService.Theme> themes = ProfileDataService.themes();
        // Theme buttons are 48 px wide on a 50 px pitch at y 214, one per theme in list order,
        // with no wrapping; three themes span ex to ex+148.
        int tx = ex;
        for (ProfileDataService.Theme theme : themes) {
            // A separate final copy is captured for the lambda, so each button applies its own
            // theme.
            final ProfileDataService.Theme theme0 = theme;
            addRenderableWidget(Button.builder(Component.literal(theme.name()),
                    btn -> applyTheme(b, username, theme0)).pos(tx, 214).size(48, 16).build());
            tx += 50;
        }
    }

    /**
     * The service decides validity; a false result is reported with the 1-24 character rule, which
     * matches setMaxLength(24) on the field.
     */
    private void applyDisplayName(MiveTixBootstrap bootstrap, String username) {
        if (bootstrap == null || bootstrap.profiles() == null || nameEdit == null) return;
        boolean ok = ProfileDataService.setDisplayName(bootstrap.profiles(), username, nameEdit.getValue());
        if (ok) {
            NotificationManager.success("Display name updated");
            recordEvent("profile", "Display name updated");
        } else {
            NotificationManager.warning("Display name must be 1-24 characters");
        }
    }

    /**
     * Same flow as the display name, using the biography field capped at 120 characters.
     */
    private void applyBiography(MiveTixBootstrap bootstrap, String username) {
        if (bootstrap == null || bootstrap.profiles() == null || bioEdit == null) return;
        boolean ok = ProfileDataService.setBiography(bootstrap.profiles(), username, bioEdit.getValue());
        if (ok) {
            NotificationManager.success("Biography saved");
            recordEvent("profile", "Biography updated");
        } else {
            NotificationManager.warning("Could not save biography");
        }
    }

    /**
     * Unlike the other apply methods there is no result to check, so success is always announced
     * once the service is present.
     */
    private void applyTheme(MiveTixBootstrap bootstrap, String username,
                            ProfileDataService.Theme theme) {
        if (bootstrap == null || bootstrap.profiles() == null) return;
        // Passes the global settings along, so the theme choice can touch settings shown later as
        // general.theme.
        ProfileDataService.applyTheme(bootstrap.profiles(), username, theme, SettingsManager.get());
        NotificationManager.success("Theme applied: " + theme.name());
        recordEvent("profile", "Theme set to " + theme.name());
    }

    /**
     * Falls back to "Player" on a missing bootstrap or player, a null or blank name, or any
     * exception, so the profile key is never null.
     */
    private String safeUsername(MiveTixBootstrap bootstrap) {
        try {
            if (bootstrap == null || bootstrap.player() == null) return "Player";
            String value = bootstrap.player().getUsername();
            return value == null || value.isBlank() ? "Player" : value;
        } catch (Throwable ignored) { return "Player"; }
    }

    /**
     * Same fallback pattern as safeUsername, with "offline" as the placeholder value.
     */
    private String safeUUID(MiveTixBootstrap bootstrap) {
        try {
            if (bootstrap == null || bootstrap.player() == null) return "offline";
            String value = bootstrap.player().getUUID();
            return value == null || value.isBlank() ? "offline" : value;
        } catch (Throwable ignored) { return "offline"; }
    }

    @Override public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        Font font = Minecraft.getInstance().font;
        MiveTixBootstrap b = MiveTixMod.getBootstrap();

        // Left text starts at x 10 and the right column at width/2+20; both columns begin at y 40,
        // just below the 32 px header band.
        int lx = 10, rx = this.width / 2 + 20, y = 40, lineH = 12;

        gui.fill(0, 0, this.width, 32, 0xFF0A0A0F);
        gui.fill(0, 32, this.width, this.height, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7Player Profile", 10, 17, 0xFF6B7280);

        if (b == null || b.profiles() == null) {
            DrawStringCompat.draw(gui, font, "§7Profile system not initialized.", lx, y, 0xFF6B7280);
            return;
        }
        String username = safeUsername(b);
        // Looked up on every frame so edits applied through the buttons appear without reopening
        // the screen.
        ProfileDataService.ProfileView view = ProfileDataService.ensureProfile(b.profiles(), username);

        // --- Left: Identity + bio + badges ---
        DrawStringCompat.draw(gui, font, "§6Identity", lx, y, 0xFFFFFFFF); y += lineH + 2;
        DrawStringCompat.draw(gui, font, "§7Username: §f" + view.username(), lx, y, 0xFF9CA3AF); y += lineH;
        DrawStringCompat.draw(gui, font, "§7UUID: §f" + safeUUID(b), lx, y, 0xFF9CA3AF); y += lineH;
        DrawStringCompat.draw(gui, font, "§7Hero ID: §f" + view.heroId(), lx, y, 0xFF9CA3AF); y += lineH;
        DrawStringCompat.draw(gui, font, "§7Display name: §f" + view.displayName(), lx, y, 0xFF9CA3AF); y += lineH;
        if (createdNow) {
            DrawStringCompat.draw(gui, font, "§aNew profile created this session", lx, y, 0xFF22C55E); y += lineH;
        }
        y += 4;

        DrawStringCompat.draw(gui, font, "§6Biography", lx, y, 0xFFFFFFFF); y += lineH + 2;
        String bio = (view.biography() == null || view.biography().isBlank()) ? "(no biography set)" : view.biography();
        // Wrap width is half the screen minus 30 px, so the text stays in the left column; lines
        // stop once y passes height-60.
        for (String line : wrapText(bio, this.width / 2 - 30)) {
            if (y > this.height - 60) break;
            DrawStringCompat.draw(gui, font, "§7" + line, lx, y, 0xFF9CA3AF); y += 10;
        }
        y += 6;

        DrawStringCompat.draw(gui, font, "§6Badges", lx, y, 0xFFFFFFFF); y += lineH + 2;
        // Chips are laid out left to right, each 10 px wider than its text with 4 px gaps; the
        // first chip that would pass width/2-10 and all chips after it are skipped, so with width
        // 400 the row ends by x 190.
        List<String> badges = ProfileDataService.badgeChips(view.badges());
        int bx = lx;
        for (String badge : badges) {
            int bw = font.width(badge) + 10;
            if (bx + bw > this.width / 2 - 10) break;
            gui.fill(bx, y, bx + bw, y + 12, 0xFF5B21B6);
            DrawStringCompat.draw(gui, font, "§f" + badge, bx + 5, y + 2, 0xFFFFFFFF);
            bx += bw + 4;
        }

        // --- Right: Statistics ---
        int ry = 40;
        DrawStringCompat.draw(gui, font, "§6Statistics", rx, ry, 0xFFFFFFFF); ry += lineH + 2;
        // The replay argument is a 0 or 1 flag derived from whether any frames exist, not the
        // frame count itself.
        Map<String, Long> stats = ProfileDataService.buildStatistics(view.statistics(),
                b.getUptimeMs(), statInt(view.statistics(), "sessions"),
                ScreenshotManager.get().sessionCaptureCount(),
                ReplayManager.get().getFrameCount() > 0 ? 1 : 0, countEnabled());
        // Play time comes from the built map, defaulting to 0 ms when the key is absent.
        DrawStringCompat.draw(gui, font, "§7Play time: §f" + ProfileDataService.formatPlayTime(stats.getOrDefault("playTimeMs", 0L)), rx, ry, 0xFF9CA3AF); ry += lineH;
        DrawStringCompat.draw(gui, font, "§7Sessions: §f" + stats.getOrDefault("sessions", 0L), rx, ry, 0xFF9CA3AF); ry += lineH;
        DrawStringCompat.draw(gui, font, "§7Screenshots: §f" + ScreenshotManager.get().sessionCaptureCount() + " (session) §7" + ScreenshotManager.get().gallerySize() + " (gallery)", rx, ry, 0xFF9CA3AF); ry += lineH;
        DrawStringCompat.draw(gui, font, "§7Replay frames: §f" + ReplayManager.get().getFrameCount(), rx, ry, 0xFF9CA3AF); ry += lineH;
        DrawStringCompat.draw(gui, font, "§7Features enabled: §f" + countEnabled() + "/" + FeatureRegistry.getAllFeatures().size(), rx, ry, 0xFF9CA3AF); ry += lineH;
        ry += 6;

        // Labels for the edit widgets
        DrawStringCompat.draw(gui, font, "§6Edit Profile", rx, ry, 0xFFFFFFFF); ry += lineH + 2;
        DrawStringCompat.draw(gui, font, "§7Display name above · biography below", rx, ry, 0xFF6B7280);
        // From ry 40 the heading rows reach 134 here; skipping 46 puts the theme heading at 180
        // and its two lines at 194 and 206, above the theme buttons at y 214.
        ry += 46;

        DrawStringCompat.draw(gui, font, "§6Profile Theme", rx, ry, 0xFFFFFFFF); ry += lineH + 2;
        String currentTheme = SettingsManager.get().getString("general.theme", "default");
        String accent = view.accentColor() != null ? view.accentColor() : "none";
        DrawStringCompat.draw(gui, font, "§7Current: §f" + currentTheme + " §7accent §f" + accent, rx, ry, 0xFF9CA3AF);
        ry += lineH;
        DrawStringCompat.draw(gui, font, "§8Click a theme button to apply", rx, ry, 0xFF6B7280);

        // The early return already guarantees profiles() is non-null, so this status depends on
        // commandBridge().
        boolean systemOk = b.profiles() != null && b.commandBridge() != null;
        DrawStringCompat.draw(gui, font, systemOk ? "§a[OK] Profile system online" : "§c[!!] Profile system offline", lx, this.height - 40, systemOk ? 0xFF22C55E : 0xFFEF4444);
    }

    /**
     * A feature whose isEnabled check throws counts as disabled rather than aborting the count.
     */
    private int countEnabled() {
        int count = 0;
        for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
            try { if (FeatureRegistry.isEnabled(f.id())) count++; } catch (Throwable ignored) {}
        }
        return count;
    }

    /**
     * A missing key reads as 1, not 0; the long is narrowed with intValue.
     */
    private static int statInt(Map<String, Long> stats, String key) {
        return stats.getOrDefault(key, 1L).intValue();
    }

    /**
     * Greedy word wrap using the screen's font: a word joins the current line while the joined
     * width fits maxWidth, otherwise the line is pushed and the word starts a new one. Runs of
     * spaces yield empty pieces that are skipped. Output is capped at 4 lines: once the fourth
     * line is pushed the loop ends and the partial line is dropped, so a text needing five lines
     * shows only the first four. A single word wider than maxWidth still becomes its own line.
     */
    private List<String> wrapText(String text, int maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (current.length() == 0) { current.append(word); }
            else if (font.width(current + " " + word) <= maxWidth) { current.append(' ').append(word); }
            else { lines.add(current.toString()); current = new StringBuilder(word); }
            if (lines.size() >= 4) break;
        }
        if (lines.size() < 4 && current.length() > 0) lines.add(current.toString());
        return lines;
    }
}
