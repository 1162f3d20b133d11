/*
 * Shows a macro list and a status line that are held only in this screen's fields. The buttons
 * change those fields directly: Record, Play and Stop set the status text, Delete drops the last
 * name, New Macro appends one, and Close clears the current screen. The renderer reads both fields
 * every frame, so list changes appear without rebuilding the widgets.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Macro manager screen listing macros with record, play, stop, delete and new buttons.
 */
@Environment(EnvType.CLIENT)
public class HeroMacroScreen extends class_437 {

    /**
     * Starts with three sample names and lives only as long as this screen instance.
     */
    private final List<String> macros = new ArrayList<>(List.of("AutoSmelter", "AutoFarm", "PvPCombo"));
    /**
     * The renderer compares this to the exact button strings to pick a colour prefix, so those
     * texts must stay identical.
     */
    private String status = "Idle";

    public HeroMacroScreen() {
        super(class_2561.method_43470("Macro Manager"));
    }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        // Action buttons are 60 px wide with 10 px gaps, placed around the centre from cx-130 to
        // cx+140.
        int cx = this.field_22789 / 2;

        // Action buttons
        method_37063(class_4185.method_46430(class_2561.method_43470("Record"), button -> {
            status = "Recording...";
        }).method_46433(cx - 130, this.field_22790 - 40).method_46437(60, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Play"), button -> {
            status = "Playing...";
        }).method_46433(cx - 60, this.field_22790 - 40).method_46437(60, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Stop"), button -> {
            status = "Idle";
        }).method_46433(cx + 10, this.field_22790 - 40).method_46437(60, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), button -> {
            // Always removes the last entry and does nothing on an empty list.
            if (!macros.isEmpty()) macros.remove(macros.size() - 1);
        }).method_46433(cx + 80, this.field_22790 - 40).method_46437(60, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("New Macro"), button -> {
            // Numbered from the current size: with three names the new one is NewMacro4, and after
            // one delete the next add produces NewMacro4 again.
            macros.add("NewMacro" + (macros.size() + 1));
        }).method_46433(10, this.field_22790 - 40).method_46437(80, 20).method_46431());

        // Close button
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), button -> mc.method_1507(null))
                .method_46433(this.field_22789 - 60, 5)
                .method_46437(50, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 gui, int mouseX, int mouseY, float delta) {
        // Superclass rendering runs first, so the text below is drawn over it.
        super.method_25394(gui, mouseX, mouseY, delta);

        class_327 font = class_310.method_1551().field_1772;
        int y = 40;

        DrawStringCompat.draw(gui, font, class_2561.method_43470("Macro Manager"), 10, y, 0x000000);
        y += 16;

        // Recording... gets §c, Playing... gets §e, and any other status gets §7.
        String statusColor = "Recording...".equals(status) ? "§c" : "Playing...".equals(status) ? "§e" : "§7";
        DrawStringCompat.draw(gui, font, class_2561.method_43470(statusColor + "Status: " + status), 10, y, 0x000000);
        y += 14;

        // Macro list
        for (String macro : macros) {
            DrawStringCompat.draw(gui, font, class_2561.method_43470("§f" + macro), 20, y, 0x000000);
            // Each name takes 12 px; with three names the list starts at y 70 and ends at y 106.
            y += 12;
        }

        // With an empty list this placeholder sits at y and the warning below moves 16 px further
        // down; otherwise the warning starts 4 px below the last name.
        if (macros.isEmpty()) {
            DrawStringCompat.draw(gui, font, class_2561.method_43470("§7No macros defined"), 20, y, 0x000000);
        }

        // Warning text
        DrawStringCompat.draw(gui, font, class_2561.method_43470("§7Some macros may trigger anti-cheat"), 10, macros.isEmpty() ? y + 16 : y + 4, 0x000000);
    }
}
