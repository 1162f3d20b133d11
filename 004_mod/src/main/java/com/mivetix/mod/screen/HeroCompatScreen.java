/*
 * Renders a full-screen status page for the running build: a header bar, then a centered card with
 * the CompatReport headline, the target and mod versions and one line per report row. Below that
 * come a footer with the JVM version and a fixed matrix line and, when there is room, a second
 * card with per-lifecycle feature counts. The report and counts are obtained once in the
 * constructor and held in final fields, so nothing is fetched again per frame. renderHero paints
 * everything back to front each frame and calls drawCatalogSection, whose position repeats the
 * first card's geometry. The Done button hands control back to the screen given to the
 * constructor.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.CompatReport;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.modmenu.LifecycleBadge;
import com.mivetix.mod.modmenu.LifecycleSummary;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Compatibility Badge tab — full-screen renderer that shows the target
 * identity, the per-axis rows and headline from {@link CompatReport}, the
 * Java runtime, the matrix reminder and a per-lifecycle banner
 * (stable / beta / experimental counts) sourced from {@link LifecycleSummary},
 * drawn with the {@link LifecycleBadge} palette.
 */
public class HeroCompatScreen extends InputCompatScreen {

    /**
     * Screen shown again on close; the no-argument constructor passes null here.
     */
    private final Screen parent;
    /**
     * Every frame reads its headline, axis flag and rows from this one object.
     */
    private final CompatReport report;
    private final LifecycleSummary.Counts counts;

    public HeroCompatScreen() {
        this(null);
    }

    public HeroCompatScreen(Screen parent) {
        super(Component.literal("Compatibility Badge"));
        this.parent = parent;
        this.report = CompatReport.fromResources(MiveTixMod.MOD_VERSION);
        this.counts = LifecycleSummary.fromRegistry();
    }

    @Override
    protected void init() {
        super.init();
        // Anchored to the bottom-right corner: width-64 plus a 56px width leaves 8px on the right,
        // and height-28 plus 20px leaves 8px below.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .pos(width - 64, height - 28).size(56, 20).build());
    }

    @Override
    public void onClose() {
        // Returns to parent through McCompat; with the no-argument constructor that is null.
        McCompat.setScreen(minecraft, parent);
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        // Painted back to front: background, then header bars, then the cards, so later fills
        // cover earlier ones.
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);
        gui.fill(0, 29, width, 30, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, Component.literal("§lCompatibility Badge"), 10, 8, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, Component.literal("§7one jar per matrix target · 1.21 through 26.3"), 10, 18, 0xFF6B7280);

        // Chooses the header accent below: green when every axis loaded, amber otherwise.
        boolean allOk = report.allAxesLoaded();

        // Card is at most 400px wide and keeps at least 15px per side on narrow screens; for width
        // 300 it is 270px wide and starts at x=15.
        int bandW = Math.min(400, width - 30);
        int bandX = width / 2 - bandW / 2;
        int bandY = 42;
        int rowH = 13;
        java.util.List<CompatReport.Row> rows = report.rows();
        // 38px covers the header and identity line, 13px per row, then 14px bottom padding; with 4
        // rows cardH is 38+52+14 = 104.
        int cardH = 38 + rows.size() * rowH + 14;

        // Outer bevel.
        gui.fill(bandX - 2, bandY - 2, bandX + bandW + 2, bandY + cardH + 2, 0xFF2A2A4A);
        // Lighter one-pixel strip along the top outer edge forms the bevel highlight; the next
        // fill paints the inner panel one pixel inside.
        gui.fill(bandX - 2, bandY - 2, bandX + bandW + 1, bandY - 1, 0xFF3A3A5A);
        gui.fill(bandX - 1, bandY - 1, bandX + bandW + 1, bandY + cardH + 1, 0xFF16162A);

        // Header — OK = green, FAIL = amber.
        int headColor = allOk ? 0xFF22C55E : 0xFFFBBF24;
        gui.fill(bandX, bandY, bandX + bandW, bandY + 24, 0xF0141426);
        gui.fill(bandX, bandY, bandX + bandW, bandY + 1, headColor);
        gui.fill(bandX, bandY + 23, bandX + bandW, bandY + 24, headColor);
        String headline = report.headline();
        int textW = font.width(headline);
        // Tinted plate behind the headline, 6px wider than the text on each side, using
        // headColor's RGB with alpha 0x30; for example 0xFF22C55E becomes 0x3022C55E.
        gui.fill(bandX + bandW / 2 - textW / 2 - 6, bandY + 6,
                bandX + bandW / 2 + textW / 2 + 6, bandY + 19,
                (headColor & 0x00FFFFFF) | 0x30000000);
        DrawStringCompat.draw(gui, font, Component.literal(headline),
                bandX + bandW / 2 - textW / 2, bandY + 8, headColor);

        // The § codes are Minecraft formatting codes that colour the version white and the rest
        // grey within one string.
        String identity = "§f" + report.targetVersion() + " §7· Hero Client v" + report.modVersion();
        int identityW = font.width(identity);
        DrawStringCompat.draw(gui, font, Component.literal(identity),
                bandX + bandW / 2 - identityW / 2, bandY + 30, 0xFFFFFFFF);

        // Row list — green dot = ok, red dot = not ok.
        int rowY = bandY + 46;
        for (CompatReport.Row row : rows) {
            String dot = row.ok() ? "§a•" : "§c•";
            DrawStringCompat.draw(gui, font, Component.literal(dot + " §7" + row.label()), bandX + 10, rowY, 0xFF9CA3AF);
            String value = row.value();
            int valueColor = row.ok() ? 0xFFFFFFFF : 0xFFEF4444;
            // Right-aligned so each value ends 10px inside the card's right edge, whatever its
            // length.
            DrawStringCompat.draw(gui, font, Component.literal(value),
                    bandX + bandW - 10 - font.width(value), rowY, valueColor);
            rowY += rowH;
        }

        // Footer — current JVM identity + matrix reminder.
        String javaLine = "§8Java " + System.getProperty("java.version", "?") + " · runtime "
                + System.getProperty("java.vm.name", "?");
        String matrixLine = "§8Matrix: 1.21 · 1.21.1-1.21.11 · 26.1-26.3 = 17 targets";
        // Footer lines sit 44px and 34px above the bottom, clear of the Done button at height-28.
        int footY = height - 44;
        DrawStringCompat.draw(gui, font, Component.literal(javaLine),
                width / 2 - font.width(javaLine) / 2, footY, 0xFF6B7280);
        DrawStringCompat.draw(gui, font, Component.literal(matrixLine),
                width / 2 - font.width(matrixLine) / 2, footY + 10, 0xFF6B7280);

        // Per-lifecycle banner: stable / beta / experimental feature counts.
        drawCatalogSection(gui);
        // Called last, so whatever it draws lands over the panels painted above.
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    /** Catalog card: per-lifecycle pill row (count + colored dot), from counts. */
    private static final int CATALOG_H = 50;

    private void drawCatalogSection(GuiGraphics gui) {
        int bandW = Math.min(400, width - 30);
        int bandX = width / 2 - bandW / 2;
        // Places this card 12px below the compatibility card, which ends at 42+38+13n+14 = 94+13n;
        // 80+13n+14+12 = 106+13n repeats that arithmetic in literals, so changing bandY, rowH or
        // padding in renderHero needs the same change here.
        int cardTop = 80 + report.rows().size() * 13 + 14 + 12;
        // Skipped when the 50px card would reach the bottom 52px kept for the footer and button;
        // with 4 rows cardTop is 158, so the section needs a height of at least 260.
        if (cardTop + CATALOG_H > height - 52) return;
        // Bevel + panel.
        gui.fill(bandX - 2, cardTop - 2, bandX + bandW + 2, cardTop + CATALOG_H + 2, 0xFF2A2A4A);
        gui.fill(bandX - 2, cardTop - 2, bandX + bandW + 1, cardTop - 1, 0xFF3A3A5A);
        gui.fill(bandX - 1, cardTop - 1, bandX + bandW + 1, cardTop + CATALOG_H + 1, 0xFF16162A);
        gui.fill(bandX, cardTop, bandX + bandW, cardTop + 18, 0xF0141426);
        gui.fill(bandX, cardTop, bandX + bandW, cardTop + 1, 0xFF7C3AED);
        gui.fill(bandX, cardTop + 17, bandX + bandW, cardTop + 18, 0xFF7C3AED);

        String headline = "About this build · " + counts.total() + " features";
        int headlineW = font.width(headline);
        DrawStringCompat.draw(gui, font, Component.literal("§d" + headline),
                bandX + bandW / 2 - headlineW / 2, cardTop + 5, 0xFFA78BFA);

        // One timestamp shared by every pill drawn in this frame.
        long now = System.currentTimeMillis();
        final String[] tiers = {"stable", "beta", "experimental"};
        int pillH = 14;
        int pillY = cardTop + 26;
        int gap = 10;
        // Pre-measure pills so the row can be centered.
        int totalW = 0;
        // Pill width is text width plus 26: 12px before the text for the dot, the rest as right
        // padding; the sum plus two 10px gaps centers the row.
        int[] widths = new int[tiers.length];
        for (int i = 0; i < tiers.length; i++) {
            String text = LifecycleBadge.label(tiers[i]) + " " + counts.countFor(tiers[i]);
            widths[i] = font.width(text) + 26;
            totalW += widths[i];
        }
        totalW += gap * (tiers.length - 1);
        int px = bandX + bandW / 2 - totalW / 2;
        for (int i = 0; i < tiers.length; i++) {
            String lifecycle = tiers[i];
            int color = LifecycleBadge.color(lifecycle);
            int count = counts.countFor(lifecycle);
            String text = LifecycleBadge.label(lifecycle) + " " + count;
            // Pill bg + bottom edge.
            gui.fill(px, pillY, px + widths[i], pillY + pillH, withAlpha(color, 0x2B));
            gui.fill(px, pillY + pillH - 1, px + widths[i], pillY + pillH, withAlpha(color, 0x70));
            int dotAlpha;
            // Only tiers LifecycleBadge reports as shipped get an animated dot, seeded by the tier
            // name's hash; the others keep a fixed 0x70 alpha.
            if (LifecycleBadge.isShipped(lifecycle)) {
                float phase = LifecycleBadge.pulsePhase(now, lifecycle.hashCode());
                dotAlpha = LifecycleBadge.pulseAlpha(phase, 0xE0, 0x70);
            } else {
                dotAlpha = 0x70;
            }
            gui.fill(px + 5, pillY + 5, px + 8, pillY + 8, withAlpha(color, dotAlpha));
            DrawStringCompat.draw(gui, font, Component.literal(text), px + 12, pillY + 3, color);
            px += widths[i] + gap;
        }
    }

    /** Replace the alpha byte of {@code argb} with {@code alpha}. */
    private static int withAlpha(int argb, int alpha) {
        // Masking keeps only the low byte of alpha before shifting; withAlpha(0xFFEF4444, 0x80)
        // gives 0x80EF4444.
        return ((alpha & 0xFF) << 24) | (argb & 0x00FFFFFF);
    }


}
