/*
 * Lists the preset performance profiles, plus a saved custom one, as selectable cards, and applies
 * the chosen profile or saves the current settings as a custom profile. init calls rebuildEntries,
 * which rebuilds the card list and moves the selection to the currently active profile, then
 * creates the name box and buttons. Clicks, the wheel and keys change selectedIndex and
 * scrollOffset, and clampScroll keeps both in range and the selection on screen. Applying or
 * saving shows a notification, records a timeline entry and rebuilds, so the active marker and the
 * selection follow the new profile.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceProfiles;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class HeroPerformanceProfileScreen extends InputCompatScreen {
    /**
     * Ordered card list; selectedIndex and scrollOffset are indexes into it and are only
     * meaningful after rebuildEntries.
     */
    private final List<PerformanceProfiles.Profile> entries = new ArrayList<>();
    private EditBox customNameBox;
    private int selectedIndex;
    private int scrollOffset;
    /**
     * Each card takes CARD_H plus a 4-pixel gap, a pitch of 38 pixels, which the click, scroll and
     * render code all use.
     */
    private static final int CARD_H = 34;
    private static final int LIST_TOP = 74;

    public HeroPerformanceProfileScreen() {
        super(Component.literal("Performance Profiles"));
    }

    @Override
    protected void init() {
        super.init();
        // This resets selectedIndex to the active profile, so every init, including Refresh and
        // the rebuild after applying, moves the selection back to the active profile.
        this.rebuildEntries();
        // With an empty list the index stays 0, and selected() then returns null, so applying does
        // nothing.
        if (this.selectedIndex >= this.entries.size()) {
            this.selectedIndex = 0;
        }
        // Recreated on every init, so its text resets to "My Profile"; it is at least 90 pixels
        // wide and takes at most 24 characters.
        this.customNameBox = new EditBox(this.font, 10, 38, Math.max(90, this.width - 190), 18, Component.literal("Custom profile name"));
        this.customNameBox.setMaxLength(24);
        this.customNameBox.setValue("My Profile");
        this.addRenderableWidget(this.customNameBox);
        this.addRenderableWidget(Button.builder(Component.literal("\u00a7dSave as Custom"), b -> this.saveAsCustom()).pos(this.width - 172, 38).size(104, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> this.rebuild()).pos(this.width - 62, 38).size(52, 18).build());
        int by = this.height - 30;
        this.addRenderableWidget(Button.builder(Component.literal("\u00a7aApply Profile"), b -> this.applySelected()).pos(10, by).size(110, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Open Performance"), b -> McCompat.setScreen(this.minecraft, new HeroPerformanceScreen())).pos(126, by).size(120, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> McCompat.setScreen(this.minecraft, null)).pos(this.width - 60, by).size(50, 20).build());
    }

    private void rebuild() {
        this.clearWidgets();
        this.init();
    }

    private void rebuildEntries() {
        this.entries.clear();
        this.entries.addAll(PerformanceProfiles.PROFILES);
        // The custom card is added only when a custom profile exists and the
        // "performance.custom.saved" setting is true.
        if (PerformanceProfiles.customProfile() != null && SettingsManager.get().getBoolean("performance.custom.saved", false)) {
            this.entries.add(PerformanceProfiles.customProfile());
        }
        // The match is case-insensitive; if no entry matches, the selection stays on the first
        // card.
        String current = PerformanceProfiles.currentId().toLowerCase(Locale.ROOT);
        this.selectedIndex = 0;
        for (int i = 0; i < this.entries.size(); ++i) {
            if (!this.entries.get(i).id().equalsIgnoreCase(current)) continue;
            this.selectedIndex = i;
            break;
        }
    }

    private PerformanceProfiles.Profile selected() {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.entries.size()) {
            return null;
        }
        return this.entries.get(this.selectedIndex);
    }

    private void applySelected() {
        PerformanceProfiles.Profile profile = this.selected();
        if (profile == null) {
            return;
        }
        // The "custom" id goes through applyCustom instead of the generic apply.
        boolean custom = "custom".equals(profile.id());
        if (custom) {
            PerformanceProfiles.applyCustom();
        } else {
            PerformanceProfiles.apply(profile);
        }
        NotificationManager.success("Performance profile: " + profile.name());
        // Any Throwable from recording is ignored, so the save and rebuild below still run.
        try {
            SessionTimeline.get().record("performance", "Profile set to " + profile.name());
        }
        catch (Throwable throwable) {
            // empty catch block
        }
        // Persists the settings, then rebuilds so the active marker and the selection reflect the
        // new current profile.
        FeatureRegistry.save();
        this.rebuild();
    }

    private void saveAsCustom() {
        // A missing box or a whitespace-only name falls back to "My Profile".
        String name = this.customNameBox != null ? this.customNameBox.getValue().trim() : "";
        if (name.isEmpty()) {
            name = "My Profile";
        }
        PerformanceProfiles.Profile custom = PerformanceProfiles.snapshotCurrentAsCustom(name, "Saved from current settings");
        NotificationManager.success("Custom profile \"" + custom.name() + "\" saved and applied");
        try {
            SessionTimeline.get().record("performance", "Custom profile saved: " + custom.name());
        }
        catch (Throwable throwable) {
            // empty catch block
        }
        // The rebuild re-reads the entries; the custom card appears only if the saved-setting
        // check in rebuildEntries passes.
        this.rebuild();
    }

    @Override
    protected void onPress(double mx, double my, int button) {
        if (button != 0) {
            return;
        }
        // Clicks count only within the card x range and the list band that ends 36 pixels above
        // the bottom.
        if (mx < 10.0 || mx > this.width - 10) {
            return;
        }
        int listBottom = this.height - 36;
        if (my < LIST_TOP || my >= listBottom) {
            return;
        }
        // Example: my = 150 gives (150 - 74) / 38 = 2, plus scrollOffset. The gap below a card
        // maps to that card. A click only selects; applying needs the button or a key.
        int rel = (int)((my - LIST_TOP) / (CARD_H + 4));
        int idx = rel + this.scrollOffset;
        if (idx >= 0 && idx < this.entries.size()) {
            this.selectedIndex = idx;
        }
    }

    @Override
    protected void onScroll(double mx, double my, double amount) {
        if (amount == 0.0) {
            return;
        }
        if (my < LIST_TOP || my > this.height - 36) {
            return;
        }
        // A positive amount moves up one card and a negative one moves down one; the size of the
        // amount is ignored.
        this.scrollOffset = (int)(this.scrollOffset + (amount > 0.0 ? -1.0 : 1.0));
        // clampScroll also pulls the view back to keep the selection visible. With 3 cards visible
        // and the first selected, scrolling down sets the offset to 1, which is then reset to 0.
        this.clampScroll();
    }

    private void clampScroll() {
        // Example: height 240 gives (240 - 74 - 36) / 38 = 3 visible cards, so 8 entries allow a
        // maximum offset of 5.
        int visible = Math.max(1, (this.height - LIST_TOP - 36) / (CARD_H + 4));
        int maxScroll = Math.max(0, this.entries.size() - visible);
        if (this.scrollOffset > maxScroll) {
            this.scrollOffset = maxScroll;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        // These checks run after the range clamp, so keeping the selection visible wins over the
        // wheel position.
        if (this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
        }
        if (this.selectedIndex >= this.scrollOffset + visible) {
            this.scrollOffset = this.selectedIndex - visible + 1;
        }
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // This code closes the screen without applying anything.
        if (keyCode == 256) {
            McCompat.setScreen(this.minecraft, null);
            return true;
        }
        // While the name box has focus, only the two confirm codes are taken, and they save a
        // custom profile; every other key returns false so the box receives it.
        if (this.customNameBox != null && this.customNameBox.isFocused()) {
            if (keyCode == 257 || keyCode == 335) {
                this.saveAsCustom();
                return true;
            }
            return false;
        }
        // Two codes move the selection by one, stopping at either end, and clampScroll scrolls to
        // keep it visible; three codes apply the selected profile.
        switch (keyCode) {
            case 264: {
                if (this.selectedIndex < this.entries.size() - 1) {
                    ++this.selectedIndex;
                }
                this.clampScroll();
                return true;
            }
            case 265: {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                }
                this.clampScroll();
                return true;
            }
            case 262: 
            case 257: 
            case 335: {
                this.applySelected();
                return true;
            }
        }
        return false;
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        this.renderBackgroundHero(gui, mouseX, mouseY, delta);
        gui.fill(0, 0, this.width, 30, -16119281);
        gui.fill(0, 30, this.width, this.height, -15066578);
        DrawStringCompat.draw(gui, this.font, "\u00a7l\u00a7dMiveTix", 10, 6, -8635667);
        String currentName = PerformanceProfiles.current().name();
        DrawStringCompat.draw(gui, this.font, "\u00a77Performance Profiles \u00b7 active: \u00a7f" + currentName, 10, 16, -9735552);
        // Clamped every frame so a resized window or a changed entry list cannot leave a stale
        // offset.
        this.clampScroll();
        int listBottom = this.height - 36;
        // The scissor clips cards that sit partly outside the list band.
        gui.enableScissor(10, LIST_TOP, this.width - 10, listBottom);
        for (int i = 0; i < this.entries.size(); ++i) {
            int y = LIST_TOP + (i - this.scrollOffset) * (CARD_H + 4);
            // Skips cards that lie entirely above y = 40 or start below the list band.
            if (y + CARD_H < 40 || y > listBottom) continue;
            PerformanceProfiles.Profile profile = this.entries.get(i);
            boolean isSelected = i == this.selectedIndex;
            // A card counts as active if its id matches either currentId() or current().id(),
            // ignoring case.
            boolean isActive = profile.id().equalsIgnoreCase(PerformanceProfiles.currentId()) || profile.id().equalsIgnoreCase(PerformanceProfiles.current().id());
            boolean hover = mouseX >= 10 && mouseX < this.width - 10 && mouseY >= y && mouseY < y + CARD_H;
            gui.fill(10, y, this.width - 10, y + CARD_H, isSelected ? -14342843 : (hover ? -14803403 : -15329750));
            gui.fill(10, y + CARD_H - 1, this.width - 10, y + CARD_H, -14013878);
            if (isSelected) {
                gui.fill(10, y, 12, y + CARD_H, -8635667);
            }
            String title = profile.name() + ("custom".equals(profile.id()) ? " \u00a77(custom)" : "") + (isActive ? " \u00a7a\u25cf active" : "");
            DrawStringCompat.draw(gui, this.font, "\u00a7f" + title, 18, y + 4, -1);
            DrawStringCompat.draw(gui, this.font, "\u00a78" + profile.description(), 18, y + 15, -9735552);
            DrawStringCompat.draw(gui, this.font, "\u00a77" + HeroPerformanceProfileScreen.changesSummary(profile), 18, y + 25, -6511697);
        }
        gui.disableScissor();
        // The same visible count as clampScroll; the up arrow shows when scrolled down, and the
        // down arrow when cards remain below.
        int visible = Math.max(1, (listBottom - LIST_TOP) / (CARD_H + 4));
        if (this.entries.size() > visible && this.scrollOffset > 0) {
            DrawStringCompat.draw(gui, this.font, "\u00a78\u25b2", this.width - 20, LIST_TOP, -9735552);
        }
        if (this.scrollOffset + visible < this.entries.size()) {
            DrawStringCompat.draw(gui, this.font, "\u00a78\u25bc", this.width - 20, listBottom - 10, -9735552);
        }
        PerformanceProfiles.Profile sel = this.selected();
        if (sel != null) {
            DrawStringCompat.draw(gui, this.font, "\u00a78Selected: \u00a77" + sel.name() + " \u00b7 \u00a78arrows navigate \u00b7 Enter applies", 10, this.height - 42, -9735552);
        }
        this.renderSuperHero(gui, mouseX, mouseY, delta);
    }

    /**
     * Levels 0, 1 and 2 map to none, low and med; any other value, including a negative one, shows
     * as heavy.
     */
    private static String changesSummary(PerformanceProfiles.Profile profile) {
        String particleLabel;
        switch (profile.particleLevel()) {
            case 0: {
                particleLabel = "none";
                break;
            }
            case 1: {
                particleLabel = "low";
                break;
            }
            case 2: {
                particleLabel = "med";
                break;
            }
            default: {
                particleLabel = "heavy";
            }
        }
        // An fpsLimit of 300 or more reads "unlimited", and Locale.ROOT keeps a dot decimal.
        // Example: limit 120, multiplier 0.75, level 1, culling on, optimizer off gives "FPS limit
        // 120 · render dist 0.75x · particles low · culling on · optimizer off".
        return "FPS limit " + (profile.fpsLimit() >= 300 ? "unlimited" : Integer.valueOf(profile.fpsLimit())) + " \u00b7 render dist " + String.format(Locale.ROOT, "%.2fx", Float.valueOf(profile.renderDistanceMultiplier())) + " \u00b7 particles " + particleLabel + " \u00b7 culling " + (profile.entityCulling() ? "on" : "off") + " \u00b7 optimizer " + (profile.fpsOptimizer() ? "on" : "off");
    }
}
