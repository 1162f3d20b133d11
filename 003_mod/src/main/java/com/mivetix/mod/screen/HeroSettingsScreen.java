/*
 * Lays out cycling setting buttons in one or two columns, plus a footer that opens other screens,
 * resets settings or goes back. init() reads current values from SettingsManager to build each
 * label. Each click handler writes the new value, saves, and then either relabels its own button
 * or calls rebuild(). rebuild() clears the widgets and runs init() again so every label reflects
 * the change. Profile changes and performance settings always rebuild, because each can change the
 * other's label. renderHero paints the header and hint text underneath the widgets.
 */
package com.mivetix.mod.screen;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceProfiles;
import com.mivetix.mod.modmenu.FeatureQuickActions;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Hero Settings: the SettingsManager settings as buttons that step through their allowed values.
 * Every click writes the setting and saves at once, like the other Hero screens. Zoom level,
 * fullbright mode and crosshair style go through FeatureQuickActions so the live feature changes
 * with the setting.
 */
@Environment(EnvType.CLIENT)
public class HeroSettingsScreen extends InputCompatScreen {

    private static final Logger log = LoggerFactory.getLogger(HeroSettingsScreen.class);

    /**
     * Button height 20 plus a 2-pixel gap.
     */
    private static final int ROW_H = 22;
    private static final int BUTTON_W = 200;
    /**
     * Keeps the first row below the title bar and below the language and theme line drawn at y 34.
     */
    private static final int TOP = 46;

    /** A setting and the values its button steps through. */
    private record Choice(String key, String label, List<String> values) {}

    /**
     * Each list is the click order of its button. Values are stored as strings, and a stored value
     * missing from the list restarts at the first entry.
     */
    private static final List<Choice> PERFORMANCE = List.of(
            new Choice(SettingsManager.KEY_FPS_LIMIT, "FPS limit",
                    List.of("30", "60", "90", "120", "144", "160", "240", "260", "300")),
            new Choice(SettingsManager.KEY_RENDER_DISTANCE_MULTIPLIER, "Render distance",
                    List.of("0.5", "0.75", "1.0", "1.25", "1.5")),
            new Choice(SettingsManager.KEY_PARTICLE_REDUCTION, "Particle reduction",
                    List.of("0", "1", "2", "3")),
            new Choice(SettingsManager.KEY_ENTITY_CULLING, "Entity culling", List.of("false", "true")),
            new Choice(SettingsManager.KEY_FPS_OPTIMIZER, "FPS optimizer", List.of("false", "true")));

    private static final List<Choice> HUD = List.of(
            new Choice(SettingsManager.KEY_HUD_SCALE, "HUD scale", List.of("0.5", "0.75", "1.0", "1.25", "1.5", "2.0")),
            new Choice(SettingsManager.KEY_HUD_OPACITY, "HUD opacity", List.of("25", "50", "75", "100")),
            new Choice(SettingsManager.KEY_HUD_BACKGROUND, "HUD background", List.of("solid", "translucent", "none")),
            new Choice(SettingsManager.KEY_HUD_ELEMENT_SPACING, "Element spacing", List.of("2", "4", "6", "8")),
            new Choice(SettingsManager.KEY_FREELOOK_SENSITIVITY, "Freelook sensitivity",
                    List.of("0.5", "0.75", "1.0", "1.5", "2.0")));

    /** Read by AccountService before it sends usage events; on unless turned off. */
    private static final String KEY_TELEMETRY = "general.telemetry";

    /**
     * Screen shown again on close; null when built with the no-argument constructor.
     */
    private final Screen parent;

    public HeroSettingsScreen() {
        this(null);
    }

    public HeroSettingsScreen(Screen parent) {
        super(Component.literal("Hero Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        SettingsManager settings = SettingsManager.get();
        int colW = BUTTON_W + 10;
        // Two columns when the screen is wide enough, else one column that scrolls off the bottom.
        boolean twoCols = width >= colW * 2 + 20;
        // With colW 210, two columns need a width of at least 440.
        int leftX = 10;
        int rightX = twoCols ? leftX + colW : leftX;

        // Left column: general and performance.
        int y = TOP;
        addRenderableWidget(Button.builder(Component.literal(profileLabel()), b -> {
            PerformanceProfiles.Profile next = nextProfile();
            PerformanceProfiles.apply(next);
            NotificationManager.info("Performance profile: " + next.name());
            // Rebuilt so the profile label and every setting label are read again after apply().
            rebuild();
        }).pos(leftX, y).size(BUTTON_W, 20).build());
        y += ROW_H;
        for (Choice c : PERFORMANCE) {
            addChoice(settings, c, leftX, y, true);
            y += ROW_H;
        }
        y += 6;
        // Read with true as the default, so the toggle shows ON until the setting has been
        // written.
        boolean telemetry = settings.getBoolean(KEY_TELEMETRY, true);
        addRenderableWidget(Button.builder(toggleLabel("Usage statistics", telemetry), b -> {
            // The handler reads the stored value on each click rather than the captured telemetry,
            // which would be stale after the first toggle.
            settings.setBoolean(KEY_TELEMETRY, !settings.getBoolean(KEY_TELEMETRY, true));
            settings.save();
            b.setMessage(toggleLabel("Usage statistics", settings.getBoolean(KEY_TELEMETRY, true)));
        }).pos(leftX, y).size(BUTTON_W, 20).build());
        y += ROW_H;

        // Right column: visuals and HUD.
        int ry = twoCols ? TOP : y + 12;
        // In one column, ry starts 12 pixels below the left column's last row, so the two groups
        // do not overlap.
        for (String featureId : List.of("zoom", "fullbright", "crosshair")) {
            addRenderableWidget(Button.builder(Component.literal(visualLabel(featureId)), b -> {
                // The quick action changes the live feature and writes the visuals.* setting.
                for (FeatureQuickActions.Action a : FeatureQuickActions.actionsFor(featureId)) {
                    // Every action listed for the feature runs in order. The label is read again
                    // afterwards to show the new status.
                    a.run().run();
                }
                b.setMessage(Component.literal(visualLabel(featureId)));
            }).pos(rightX, ry).size(BUTTON_W, 20).build());
            ry += ROW_H;
        }
        for (Choice c : HUD) {
            addChoice(settings, c, rightX, ry, false);
            ry += ROW_H;
        }

        // Footer: other settings screens, reset and back.
        int fy = height - 26;
        // The footer row sits 26 pixels above the bottom, and the hint text is drawn 12 pixels
        // above it.
        addRenderableWidget(Button.builder(Component.literal("Keybinds"),
                b -> McCompat.setScreen(minecraft, new HeroKeybindScreen(this)))
                .pos(10, fy).size(64, 20).build());
        addRenderableWidget(Button.builder(Component.literal("HUD Editor"),
                b -> McCompat.setScreen(minecraft, new HeroHudEditorScreen(this)))
                .pos(78, fy).size(70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Accessibility"),
                b -> McCompat.setScreen(minecraft, new HeroAccessibilityScreen()))
                .pos(152, fy).size(80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> {
            // Rebuilding after the reset makes every button show the default values.
            settings.reset();
            NotificationManager.info("Settings reset to defaults");
            rebuild();
        }).pos(width - 116, fy).size(50, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .pos(width - 60, fy).size(50, 20).build());
    }

    private void addChoice(SettingsManager settings, Choice c, int x, int y, boolean performance) {
        addRenderableWidget(Button.builder(choiceLabel(settings, c), b -> {
            // An unset value falls back to the first listed one, so an unset FPS limit steps from
            // 30 to 60.
            String next = next(c.values(), settings.getString(c.key(), c.values().get(0)));
            // The value is written before the profile check and the save, so both see it.
            settings.setString(c.key(), next);
            // A hand-tuned performance value no longer matches the preset: mark it custom.
            if (performance) PerformanceProfiles.markCustomIfModified();
            settings.save();
            log.debug("Setting {} = {}", c.key(), next);
            // The profile button shows "Custom" after a drift, so the whole screen is rebuilt.
            if (performance) rebuild();
            else b.setMessage(choiceLabel(settings, c));
        }).pos(x, y).size(BUTTON_W, 20).build());
    }

    private void rebuild() {
        // Widgets must be cleared first; otherwise init() would add a second copy of every button
        // on top of the old ones.
        clearWidgets();
        init();
    }

    /** The value after {@code current}; an unknown current value starts at the first one. */
    private static String next(List<String> values, String current) {
        // Example: the FPS values with current "144" give index 4, so "160". "300" wraps to "30",
        // and an unlisted "75" gives -1 and so the first value.
        int i = indexOf(values, current);
        return values.get((i + 1) % values.size());
    }

    /** Index of a value, comparing numbers by value so "1" matches "1.0". */
    private static int indexOf(List<String> values, String current) {
        if (current == null) return -1;
        String cur = current.trim();
        for (int i = 0; i < values.size(); i++) {
            String v = values.get(i);
            // A case-insensitive text match is tried first, so "TRUE" finds "true" and "solid"
            // needs no parsing.
            if (v.equalsIgnoreCase(cur)) return i;
            try {
                // Parsing both sides lets "1" match "1.0" and "0.50" match "0.5". A value that
                // does not parse on either side throws and is skipped.
                if (Double.parseDouble(v) == Double.parseDouble(cur)) return i;
            } catch (NumberFormatException ignored) {
                // not a number
            }
        }
        return -1;
    }

    private static Component choiceLabel(SettingsManager settings, Choice c) {
        String value = settings.getString(c.key(), c.values().get(0));
        // Boolean-valued settings show as a coloured ON/OFF, like the telemetry toggle. Any other
        // value is shown raw after the label.
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return toggleLabel(c.label(), Boolean.parseBoolean(value));
        }
        return Component.literal(c.label() + ": §f" + value);
    }

    private static Component toggleLabel(String name, boolean on) {
        // §a and §c are Minecraft's green and red formatting codes; §f elsewhere colours the value
        // white.
        return Component.literal(name + ": " + (on ? "§aON" : "§cOFF"));
    }

    private static String profileLabel() {
        return "Profile: §f" + PerformanceProfiles.current().name();
    }

    /** The preset after the current one; from Custom it starts again at the first preset. */
    private static PerformanceProfiles.Profile nextProfile() {
        List<PerformanceProfiles.Profile> all = PerformanceProfiles.PROFILES;
        String current = PerformanceProfiles.current().id();
        for (int i = 0; i < all.size(); i++) {
            // With three presets, the third wraps back to index 0.
            if (all.get(i).id().equals(current)) return all.get((i + 1) % all.size());
        }
        return all.get(0);
    }

    private static String visualLabel(String featureId) {
        String name = switch (featureId) {
            // Any id other than zoom or fullbright is labelled Crosshair; init only passes the
            // three listed ids.
            case "zoom" -> "Zoom";
            case "fullbright" -> "Fullbright";
            default -> "Crosshair";
        };
        String status = FeatureQuickActions.statusFor(featureId);
        // Only the status is lowercased and coloured: "Level: 4x" becomes "Zoom level: §f4x". A
        // null status leaves "Zoom " with a trailing space.
        return name + " " + (status == null ? "" : status.toLowerCase(Locale.ROOT)).replace(": ", ": §f");
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);

        // Header bar, body and a one-pixel divider at y 29 are drawn before the text and widgets,
        // so they stay underneath.
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);
        gui.fill(0, 29, width, 30, 0xFF2A2A4A);

        DrawStringCompat.draw(gui, font, Component.literal("§lMiveTix §7Settings"), 10, 8, 0xFF7C3AED);
        SettingsManager settings = SettingsManager.get();
        // Language and theme are chosen elsewhere (theme on the Profile screen); shown here only.
        DrawStringCompat.draw(gui, font, Component.literal("§7Language §f" + settings.getString(SettingsManager.KEY_LANGUAGE, "en_US")
                + "  §7Theme §f" + settings.getString(SettingsManager.KEY_THEME, "default")), 10, 34, 0xFF9CA3AF);
        DrawStringCompat.draw(gui, font, Component.literal("§8Click a setting to change it · saved at once"),
                10, height - 38, 0xFF6B7280);

        // Called last so what it draws sits above the fills and text painted here.
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // GLFW_KEY_ESCAPE
            onClose();
            return true;
        }
        // Keys other than Escape are reported as not handled.
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the parent given at construction, which may be null.
        McCompat.setScreen(minecraft, parent);
    }
}
