package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Client-only screen. All state lives in fields, so rebuildWidgets() recreates the buttons without
 * losing channel, mute, connection or volume.
 */
@Environment(EnvType.CLIENT)
public class HeroVoiceScreen extends InputCompatScreen {

    private final List<String> channels = List.of("General", "Party", "Guild");
    private String currentChannel = "General";
    private boolean micMuted = false;
    private boolean speakerMuted = false;
    private boolean connected = false;
    private int volume = 80;

    public HeroVoiceScreen() {
        super(Component.literal("Voice Chat"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        int cx = this.width / 2;
        int y = 40;

        // The ▶ marker is set when the widgets are built. The click handler only assigns
        // currentChannel and does not rebuild.
        for (int i = 0; i < channels.size(); i++) {
            String ch = channels.get(i);
            boolean active = ch.equals(currentChannel);
            // idx is copied per iteration but not read; the lambda captures ch instead.
            int idx = i;
            addRenderableWidget(Button.builder(
                Component.literal((active ? "§a▶ " : "  ") + ch),
                btn -> currentChannel = ch
            ).pos(10 + i * 90, y).size(85, 20).build());
        }
        y += 30;

        addRenderableWidget(Button.builder(
            Component.literal("Mic: " + (micMuted ? "§cMuted" : "§aUnmuted")),
            btn -> { micMuted = !micMuted; btn.setMessage(Component.literal("Mic: " + (micMuted ? "§cMuted" : "§aUnmuted"))); }
        ).pos(10, y).size(100, 20).build());

        addRenderableWidget(Button.builder(
            Component.literal("Speaker: " + (speakerMuted ? "§cMuted" : "§aUnmuted")),
            btn -> { speakerMuted = !speakerMuted; btn.setMessage(Component.literal("Speaker: " + (speakerMuted ? "§cMuted" : "§aUnmuted"))); }
        ).pos(120, y).size(120, 20).build());
        y += 30;

        addRenderableWidget(Button.builder(
            Component.literal("Volume: " + volume + "%"),
            btn -> {
                // Clicking the label also raises volume, capped at 100. The label is updated in
                // place rather than by a rebuild.
                volume = Math.min(100, volume + 10);
                btn.setMessage(Component.literal("Volume: " + volume + "%"));
            }
        ).pos(10, y).size(90, 20).build());

        // - and + rebuild so the label shows the new value. Steps of 10 stay within 0..100: 80 →
        // 90 → 100 → 100.
        addRenderableWidget(Button.builder(
            Component.literal("-"),
            btn -> { volume = Math.max(0, volume - 10); rebuildWidgets(); }
        ).pos(110, y).size(30, 20).build());

        addRenderableWidget(Button.builder(
            Component.literal("+"),
            btn -> { volume = Math.min(100, volume + 10); rebuildWidgets(); }
        ).pos(145, y).size(30, 20).build());

        addRenderableWidget(Button.builder(
            Component.literal(connected ? "§cDisconnect" : "§aConnect"),
            btn -> { connected = !connected; btn.setMessage(Component.literal(connected ? "§cDisconnect" : "§aConnect")); }
        ).pos(cx - 40, this.height - 40).size(80, 20).build());

        // Passing a null screen closes this screen back to the game.
        addRenderableWidget(Button.builder(Component.literal("Close"), btn -> McCompat.setScreen(mc, null))
            .pos(this.width - 60, 5).size(50, 20).build());
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        // The superclass draws first, so the title below is drawn over it.
        renderSuperHero(gui, mouseX, mouseY, delta);
        Font font = Minecraft.getInstance().font;
        int y = 40;

        DrawStringCompat.draw(gui, font, Component.literal("§6Voice Chat"), 10, y, 0x000000);
        y += 16;
    }

}
