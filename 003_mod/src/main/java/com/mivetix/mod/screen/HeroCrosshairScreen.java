/*
 * Edits the crosshair live: it loads saved values into CrosshairManager, builds buttons and
 * sliders that change that state, and draws a preview box and a colour swatch grid. Values live in
 * two stores. FeatureRegistry keeps the crosshair.* strings and SettingsManager keeps the style
 * name. init re-reads both stores each time it runs, and rebuild re-runs init to refresh labels.
 * Every change path therefore writes its value to the stores before any rebuild. Save, Close, ESC
 * and onClose all pass through saveAll, which writes every value and saves both stores.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.ui.AnimationUtil;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Crosshair editor with a live preview, style buttons and size /
 * thickness / gap / center-dot / expand / colour controls. Changes apply the
 * instant you adjust a control and are written to settings; Save, Close and
 * ESC write everything again.
 */
public class HeroCrosshairScreen extends InputCompatScreen {

    /**
     * FeatureRegistry keys, all stored as strings: the colour as "#RRGGBB", the numbers in decimal
     * and the flags as "true" or "false".
     */
    private static final String KEY_COLOR = "crosshair.color";
    private static final String KEY_SIZE = "crosshair.size";
    private static final String KEY_GAP = "crosshair.gap";
    private static final String KEY_THICKNESS = "crosshair.thickness";
    private static final String KEY_DOT = "crosshair.dot";
    private static final String KEY_EXPAND = "crosshair.expand";

    /**
     * Opaque ARGB colours for the swatch grid, five per row, so the ten entries fill two rows;
     * onPress and drawSwatches both walk this array in the same order.
     */
    private static final int[] SWATCHES = {
            0xFFFFFFFF, 0xFFFF453A, 0xFF30D158, 0xFF0A84FF, 0xFFFFD60A,
            0xFF64D2FF, 0xFFFF375F, 0xFFFF9F0A, 0xFFBF5AF2, 0xFF000000
    };

    /**
     * The enum order sets the style button layout, the number-key mapping and the arrow-key
     * cycling order.
     */
    private static final CrosshairManager.CrosshairType[] STYLES = CrosshairManager.CrosshairType.values();

    /**
     * Preview rectangle, recomputed from the screen size on every init; renderHero places the info
     * text just below it.
     */
    private int previewX;
    private int previewY;
    private int previewW = 140;
    private int previewH = 110;

    public HeroCrosshairScreen() {
        super(Component.literal("Crosshair Editor"));
    }

    @Override
    protected void init() {
        super.init();
        // Runs before any widget is built, so labels and slider knobs start from the stored
        // values; because rebuild comes back through here, a value not yet written to the stores
        // would be reverted.
        restoreFromPersistence();

        int leftX = 10;
        // Half the screen minus margins, but never under 120; for example, width 400 gives 184.
        int colW = Math.max(120, width / 2 - 16);

        previewX = width / 2 + 6;
        previewY = 40;
        previewW = Math.max(120, width / 2 - 16);
        // Height is clamped to 90..130: height 200 gives 80, which becomes 90, and height 300
        // gives 180, which becomes 130.
        previewH = Math.min(130, Math.max(90, height - 120));

        addRenderableWidget(Button.builder(Component.literal(
                "Overlay: " + (FeatureRegistry.isEnabled("crosshair") ? "§aON" : "§cOFF")),
                b -> {
                    // Flips the live manager flag, mirrors it to the registry's "crosshair"
                    // feature and saves at once; the label is updated in place with no rebuild.
                    boolean next = !CrosshairManager.isEnabled();
                    CrosshairManager.setEnabled(next);
                    FeatureRegistry.setEnabled("crosshair", next);
                    FeatureRegistry.save();
                    b.setMessage(Component.literal("Overlay: " + (next ? "§aON" : "§cOFF")));
                }).pos(leftX, 40).size(colW, 20).build());

        // Two-column grid where i % 2 picks the column and i / 2 the row, 22 px apart; with colW
        // 184, styleW is 90 and index 3 lands at x 104, y 88.
        int styleW = (colW - 4) / 2;
        for (int i = 0; i < STYLES.length; i++) {
            CrosshairManager.CrosshairType style = STYLES[i];
            int sx = leftX + (i % 2) * (styleW + 4);
            int sy = 66 + (i / 2) * 22;
            addRenderableWidget(Button.builder(styleLabel(style), b -> setStyle(style))
                    .pos(sx, sy).size(styleW, 20).build());
        }

        // Goes below the last style row using ceil(length / 2) rows; four styles give 66 + 44 + 4
        // = 114. swatchRowTop repeats this formula, so the two must stay in step.
        int dotY = 66 + ((STYLES.length + 1) / 2) * 22 + 4;
        int halfW = (colW - 4) / 2;
        addRenderableWidget(Button.builder(Component.literal(
                "Center Dot: " + (CrosshairManager.hasDot() ? "§aON" : "§cOFF")),
                b -> {
                    boolean next = !CrosshairManager.hasDot();
                    CrosshairManager.setDot(next);
                    persist(KEY_DOT, String.valueOf(next));
                    b.setMessage(Component.literal("Center Dot: " + (next ? "§aON" : "§cOFF")));
                }).pos(leftX, dotY).size(halfW, 20).build());
        addRenderableWidget(Button.builder(Component.literal(
                "Expand On Move: " + (CrosshairManager.isDynamicExpand() ? "§aON" : "§cOFF")),
                b -> {
                    boolean next = !CrosshairManager.isDynamicExpand();
                    CrosshairManager.setDynamicExpand(next);
                    persist(KEY_EXPAND, String.valueOf(next));
                    b.setMessage(Component.literal("Expand On Move: " + (next ? "§aON" : "§cOFF")));
                }).pos(leftX + halfW + 4, dotY).size(halfW, 20).build());

        // Each slider helper returns y + 22, so the three int sliders and three colour sliders
        // stack into 132 px, matching the 66 + 66 that swatchRowTop adds.
        int sliderY = dotY + 26;
        // These ranges must match the ones clampInt applies in restoreFromPersistence, or a
        // restored value could fall outside its slider.
        sliderY = addIntSlider("Size", 2, 24, CrosshairManager.getSize(), KEY_SIZE,
                CrosshairManager::setSize, leftX, sliderY, colW);
        sliderY = addIntSlider("Thickness", 1, 6, CrosshairManager.getThickness(), KEY_THICKNESS,
                CrosshairManager::setThickness, leftX, sliderY, colW);
        sliderY = addIntSlider("Gap", 0, 16, CrosshairManager.getGap(), KEY_GAP,
                CrosshairManager::setGap, leftX, sliderY, colW);

        // Pulls each byte out of the ARGB int; 0xFF112233 gives red 17, green 34 and blue 51.
        int red = (CrosshairManager.getColor() >> 16) & 0xFF;
        int green = (CrosshairManager.getColor() >> 8) & 0xFF;
        int blue = CrosshairManager.getColor() & 0xFF;
        // The channel number is the byte position (2 red, 1 green, 0 blue), so the alpha byte is
        // never touched.
        sliderY = addColorSlider("Red", red, leftX, sliderY, colW, v -> setColorChannel(2, v));
        sliderY = addColorSlider("Green", green, leftX, sliderY, colW, v -> setColorChannel(1, v));
        addColorSlider("Blue", blue, leftX, sliderY, colW, v -> setColorChannel(0, v));

        int footerY = height - 30;
        addRenderableWidget(Button.builder(Component.literal("§aSave"), b -> {
            saveAll();
            NotificationManager.success("Crosshair saved");
        }).pos(10, footerY).size(60, 20).build());

        // Applies the default values, writes the style straight to SettingsManager, then saveAll
        // writes the rest before rebuild re-reads them.
        addRenderableWidget(Button.builder(Component.literal("§eDefaults"), b -> {
            CrosshairManager.setSize(8);
            CrosshairManager.setThickness(2);
            CrosshairManager.setGap(4);
            CrosshairManager.setDot(false);
            CrosshairManager.setDynamicExpand(false);
            CrosshairManager.setColor(0xFFFFFFFF);
            CrosshairManager.setType(CrosshairManager.CrosshairType.CROSS);
            SettingsManager.get().setString("visuals.crosshair_style", "cross");
            SettingsManager.get().save();
            saveAll();
            rebuild();
            NotificationManager.info("Crosshair reset to defaults");
        }).pos(76, footerY).size(70, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Close"), b -> {
            saveAll();
            McCompat.setScreen(minecraft, null);
        }).pos(width - 70, footerY).size(60, 20).build());
    }

    /**
     * Widget labels and slider positions are only set when built, so clearing and re-running init
     * is how style, colour and reset changes show up on the controls.
     */
    private void rebuild() {
        clearWidgets();
        init();
    }

    /** Applies the saved crosshair; the mod's start calls it too, so the HUD draws it at once. */
    public static void restoreFromPersistence() {
        // Any Throwable here is swallowed, so values applied before a failure stay and the rest
        // keep their current manager values.
        try {
            SettingsManager settings = SettingsManager.get();
            // The style is stored as the lowercase enum name; it is trimmed and uppercased with
            // Locale.ROOT to match the constant, and an unknown name leaves the current type.
            String styleStr = settings.getString("visuals.crosshair_style", null);
            if (styleStr != null && !styleStr.isBlank()) {
                try {
                    CrosshairManager.setType(CrosshairManager.CrosshairType.valueOf(styleStr.trim().toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException ignored) {
                }
            }
            // The fallback is the current colour in hex, so a missing key keeps it; a malformed
            // stored string becomes opaque white through hexToArgb.
            CrosshairManager.setColor(hexToArgb(FeatureRegistry.getValue(KEY_COLOR, argbToHex(CrosshairManager.getColor()))));
            // A missing or unparsable value keeps the current setting, and an out-of-range one is
            // clamped, so a stored size of "30" becomes 24.
            CrosshairManager.setSize(clampInt(FeatureRegistry.getValue(KEY_SIZE, null), 2, 24, CrosshairManager.getSize()));
            CrosshairManager.setThickness(clampInt(FeatureRegistry.getValue(KEY_THICKNESS, null), 1, 6, CrosshairManager.getThickness()));
            CrosshairManager.setGap(clampInt(FeatureRegistry.getValue(KEY_GAP, null), 0, 16, CrosshairManager.getGap()));
            // Applied only when present; parseBoolean reads anything other than "true" (in any
            // case) as false.
            String dot = FeatureRegistry.getValue(KEY_DOT, null);
            if (dot != null) {
                CrosshairManager.setDot(Boolean.parseBoolean(dot));
            }
            String expand = FeatureRegistry.getValue(KEY_EXPAND, null);
            if (expand != null) {
                CrosshairManager.setDynamicExpand(Boolean.parseBoolean(expand));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * persist only calls setValue and never saves, so these trailing save calls are what write the
     * slider and toggle edits out.
     */
    private void saveAll() {
        persist(KEY_COLOR, argbToHex(CrosshairManager.getColor()));
        persist(KEY_SIZE, String.valueOf(CrosshairManager.getSize()));
        persist(KEY_THICKNESS, String.valueOf(CrosshairManager.getThickness()));
        persist(KEY_GAP, String.valueOf(CrosshairManager.getGap()));
        persist(KEY_DOT, String.valueOf(CrosshairManager.hasDot()));
        persist(KEY_EXPAND, String.valueOf(CrosshairManager.isDynamicExpand()));
        SettingsManager.get().setString("visuals.crosshair_style",
                CrosshairManager.getType().name().toLowerCase(Locale.ROOT));
        SettingsManager.get().save();
        FeatureRegistry.save();
    }

    private void persist(String key, String value) {
        FeatureRegistry.setValue(key, value);
    }

    /**
     * Writes the style to SettingsManager before rebuild, because init restores the type from that
     * store.
     */
    private void setStyle(CrosshairManager.CrosshairType style) {
        CrosshairManager.setType(style);
        SettingsManager.get().setString("visuals.crosshair_style", style.name().toLowerCase(Locale.ROOT));
        SettingsManager.get().save();
        rebuild();
    }

    private static net.minecraft.network.chat.Component styleLabel(CrosshairManager.CrosshairType style) {
        // The switch expression has no default, so every CrosshairType constant needs a case here
        // or the code will not compile.
        return net.minecraft.network.chat.Component.literal(switch (style) {
            case CROSS -> "Cross";
            case DOT -> "Dot";
            case CIRCLE -> "Circle";
            case DYNAMIC -> "Dynamic";
        });
    }

    /**
     * For example, colour 0xFF112233 with channel 1 and value 300: the value clamps to 255, the
     * mask is 0xFF00, and the result is 0xFF11FF33, persisted as "#11FF33".
     */
    private void setColorChannel(int channel, int value) {
        int color = CrosshairManager.getColor();
        value = clampInt(value, 0, 255);
        int mask = 0xFF << (channel * 8);
        color = (color & ~mask) | (value << (channel * 8));
        CrosshairManager.setColor(color);
        persist(KEY_COLOR, argbToHex(color));
    }

    private int addIntSlider(String label, int min, int max, int current, String key, IntConsumer apply,
                             int x, int y, int w) {
        // The slider holds a 0..1 fraction; size 8 in 2..24 gives 6/22 ≈ 0.273, which maps back to
        // round(2 + 0.273 * 22) = 8. The max(1, …) keeps min == max from dividing by zero.
        double init = (double) (current - min) / Math.max(1, (double) (max - min));
        addRenderableWidget(new AbstractSliderButton(
                x, y, w, 20, Component.literal(label + ": " + current), init) {
            @Override
            protected void updateMessage() {
                int v = (int) Math.round(min + value * (max - min));
                setMessage(Component.literal(label + ": " + v));
            }

            @Override
            protected void applyValue() {
                // Rounds to the nearest integer, so the knob snaps to whole values across the
                // range.
                int v = (int) Math.round(min + value * (max - min));
                apply.accept(v);
                persist(key, String.valueOf(v));
            }
        });
        return y + 22;
    }

    private int addColorSlider(String label, int current, int x, int y, int w,
                               IntConsumer apply) {
        // Channels 0..255 map linearly onto the 0..1 slider fraction.
        double init = current / 255.0;
        addRenderableWidget(new AbstractSliderButton(
                x, y, w, 20, Component.literal(label + ": " + current), init) {
            @Override
            protected void updateMessage() {
                int v = (int) Math.round(value * 255.0);
                setMessage(Component.literal(label + ": " + v));
            }

            @Override
            protected void applyValue() {
                int v = (int) Math.round(value * 255.0);
                // Unlike the int slider, this does not persist by itself; the apply callbacks go
                // through setColorChannel, which does.
                apply.accept(v);
            }
        });
        return y + 22;
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only the left button picks a swatch; the hit test reuses the geometry of drawSwatches,
        // and rebuild moves the RGB sliders to the new colour.
        if (button != 0) {
            return;
        }
        // Colour swatches — laid out below the sliders.
        int rowTop = swatchRowTop();
        int cols = 5;
        int cell = 18;
        int gap = 4;
        int x0 = 10;
        for (int i = 0; i < SWATCHES.length; i++) {
            // For example, index 7 falls in column 2, row 1: cx = 10 + 2 * 22 = 54 and cy = rowTop
            // + 22.
            int cx = x0 + (i % cols) * (cell + gap);
            int cy = rowTop + (i / cols) * (cell + gap);
            if (mouseX >= cx && mouseX < cx + cell && mouseY >= cy && mouseY < cy + cell) {
                CrosshairManager.setColor(SWATCHES[i]);
                persist(KEY_COLOR, argbToHex(SWATCHES[i]));
                rebuild();
                return;
            }
        }
    }

    private int swatchRowTop() {
        // Mirrors init's layout: with four styles, 114 + 26 + 132 = 272.
        int dotY = 66 + ((STYLES.length + 1) / 2) * 22 + 4;
        int sliderY = dotY + 26 + 66 + 66; // below the size/thickness/gap and RGB sliders
        return sliderY;
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // ESC saves and closes here and consumes the key.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            saveAll();
            McCompat.setScreen(minecraft, null);
            return true;
        }
        GuiEventListener focused = getFocused();
        // While a slider has focus, returning false leaves every non-ESC key unhandled by this
        // screen.
        if (focused instanceof AbstractSliderButton) {
            return false;
        }
        int styleIndex = CrosshairManager.getType().ordinal();
        // GLFW number keys are consecutive, so key 1 maps to index 0; with four styles, keys 1 to
        // 4 are accepted and key 3 picks STYLES[2].
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_1 + STYLES.length - 1) {
            setStyle(STYLES[keyCode - GLFW.GLFW_KEY_1]);
            return true;
        }
        if (keyCode != GLFW.GLFW_KEY_DOWN && keyCode != GLFW.GLFW_KEY_UP) {
            return false;
        }
        int dir = keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1;
        // Adding the length before the modulo keeps the index non-negative: UP at index 0 gives (0
        // - 1 + 4) % 4 = 3.
        setStyle(STYLES[(styleIndex + dir + STYLES.length) % STYLES.length]);
        return true;
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        AnimationUtil.getDelta();
        renderBackgroundHero(gui, mouseX, mouseY, partialTick);
        // Dark 30 px header band with the body colour below it.
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7Crosshair Editor · live preview", 10, 16, 0xFF6B7280);

        drawPreview(gui, mouseX, mouseY);
        drawSwatches(gui, mouseX, mouseY);

        int infoX = previewX;
        int infoY = previewY + previewH + 8;
        CrosshairManager.CrosshairType type = CrosshairManager.getType();
        DrawStringCompat.draw(gui, font, "§7Style: §f" + styleName(type), infoX, infoY, 0xFF6B7280);
        // The expand amount is appended only while expand-on-move is on.
        DrawStringCompat.draw(gui, font, "§7Size §f" + CrosshairManager.getSize()
                + " §7Thick §f" + CrosshairManager.getThickness()
                + " §7Gap §f" + CrosshairManager.getGap()
                + (CrosshairManager.isDynamicExpand() ? " §7+expand §f" + CrosshairManager.expandAmount() : ""),
                infoX, infoY + 12, 0xFF6B7280);
        DrawStringCompat.draw(gui, font, "§7Colour §f" + argbToHex(CrosshairManager.getColor()),
                infoX, infoY + 24, 0xFF6B7280);
        if (type == CrosshairManager.CrosshairType.DYNAMIC) {
            DrawStringCompat.draw(gui, font, "§8Dynamic tints by your target:", infoX, infoY + 40, 0xFF6B7280);
            DrawStringCompat.draw(gui, font, "§chostile §7/ §apassive §7/ §bplayer §7/ §fnothing",
                    infoX, infoY + 52, 0xFF6B7280);
        } else {
            DrawStringCompat.draw(gui, font, "§8Arrow keys cycle style · 1-4 pick directly", infoX, infoY + 40, 0xFF6B7280);
        }
        renderSuperHero(gui, mouseX, mouseY, partialTick);
    }

    private static String styleName(CrosshairManager.CrosshairType type) {
        return type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Live preview — checkerboard backdrop with the configured crosshair drawn
     * at the preview centre; it follows the mouse (kept inside the box).
     */
    private void drawPreview(GuiGraphics gui, int mouseX, int mouseY) {
        // Fills the box, then draws 12 px checker cells starting 1 px inside; the parity of the
        // cell indices picks the shade, and Math.min clips the last cells to the inner edge.
        gui.fill(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF16162A);
        int cell = 12;
        for (int y = previewY + 1; y < previewY + previewH - 1; y += cell) {
            for (int x = previewX + 1; x < previewX + previewW - 1; x += cell) {
                boolean dark = (((x - previewX) / cell) + ((y - previewY) / cell)) % 2 == 0;
                gui.fill(x, y, Math.min(x + cell, previewX + previewW - 1),
                        Math.min(y + cell, previewY + previewH - 1),
                        dark ? 0xFF23233A : 0xFF2C2C47);
            }
        }
        gui.fill(previewX, previewY, previewX + previewW, previewY + 1, 0xFF2A2A4A);
        gui.fill(previewX, previewY + previewH - 1, previewX + previewW, previewY + previewH, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, "§7Preview", previewX + 4, previewY + 3, 0xFF6B7280);

        // Crosshair follows the mouse inside the preview.
        boolean hover = mouseX >= previewX && mouseX < previewX + previewW
                && mouseY >= previewY && mouseY < previewY + previewH;
        // The crosshair shifts by one eighth of the mouse's distance from the centre, so a mouse
        // 40 px right moves it 5 px. Hover is required, which keeps the shift under previewW / 16.
        int cx = previewX + previewW / 2 + (hover ? (mouseX - (previewX + previewW / 2)) / 8 : 0);
        int cy = previewY + previewH / 2 + (hover ? (mouseY - (previewY + previewH / 2)) / 8 : 0);
        // Forces the enabled flag on for the render call; finally restores the previous flag even
        // if render throws.
        boolean wasEnabled = CrosshairManager.isEnabled();
        CrosshairManager.setEnabled(true);
        try {
            CrosshairManager.render(gui, cx, cy);
        } finally {
            CrosshairManager.setEnabled(wasEnabled);
        }
    }

    /** Draws the colour swatch grid below the sliders; skipped when it would not fit. */
    private void drawSwatches(GuiGraphics gui, int mouseX, int mouseY) {
        int rowTop = swatchRowTop();
        // Skipped unless at least 60 px remain below the grid top; with rowTop 272 this needs
        // height ≥ 332.
        if (rowTop > height - 60) {
            return;
        }
        int cols = 5;
        int cell = 18;
        int gap = 4;
        int x0 = 10;
        int current = CrosshairManager.getColor();
        for (int i = 0; i < SWATCHES.length; i++) {
            int cx = x0 + (i % cols) * (cell + gap);
            int cy = rowTop + (i / cols) * (cell + gap);
            // Compares RGB only and ignores alpha, so a slider colour that equals a swatch
            // highlights that swatch.
            boolean selected = (SWATCHES[i] & 0xFFFFFF) == (current & 0xFFFFFF);
            gui.fill(cx - 1, cy - 1, cx + cell + 1, cy + cell + 1,
                    selected ? 0xFF7C3AED : 0xFF2A2A4A);
            gui.fill(cx, cy, cx + cell, cy + cell, SWATCHES[i]);
            boolean hover = mouseX >= cx && mouseX < cx + cell && mouseY >= cy && mouseY < cy + cell;
            if (hover && !selected) {
                // A translucent white wash marks hover on swatches that are not selected.
                gui.fill(cx, cy, cx + cell, cy + cell, 0x30FFFFFF);
            }
        }
        DrawStringCompat.draw(gui, font, "§7Colour swatches · RGB sliders fine-tune",
                x0 + cols * (cell + gap) + 6, rowTop + 4, 0xFF6B7280);
    }

    /**
     * A null or unparsable string returns the fallback; anything parsed is clamped into min..max.
     */
    private static int clampInt(String raw, int min, int max, int fallback) {
        if (raw == null) {
            return fallback;
        }
        try {
            return clampInt(Integer.parseInt(raw.trim()), min, max);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Accepts "RRGGBB" with or without '#' and forces alpha to 0xFF; a null, a wrong length or
     * non-hex digits all give opaque white.
     */
    private static int hexToArgb(String hex) {
        if (hex == null) {
            return 0xFFFFFFFF;
        }
        String clean = hex.trim().replace("#", "");
        if (clean.length() != 6) {
            return 0xFFFFFFFF;
        }
        try {
            return 0xFF000000 | Integer.parseInt(clean, 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFFFF;
        }
    }

    private static String argbToHex(int argb) {
        // Drops alpha and prints six uppercase digits, so 0xFF112233 becomes "#112233".
        return String.format("#%06X", argb & 0xFFFFFF);
    }

    @Override
    public void onClose() {
        saveAll();
        super.onClose();
    }
}
