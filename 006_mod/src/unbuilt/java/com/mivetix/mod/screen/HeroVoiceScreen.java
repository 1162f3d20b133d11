/*
 * Shows a voice-chat panel whose channel, mute, connection and volume choices live only in this
 * screen's fields. method_25426 reads those fields to label each button. Each handler changes a
 * field, then either relabels its own button through method_25355 or calls method_41843.
 * renderHero draws the base screen and a heading.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public class HeroVoiceScreen extends InputCompatScreen {

    /**
     * The list order fixes button placement: each channel button starts 90 pixels after the
     * previous one, at 10, 100 and 190.
     */
    private final List<String> channels = List.of("General", "Party", "Guild");
    private String currentChannel = "General";
    private boolean micMuted = false;
    private boolean speakerMuted = false;
    private boolean connected = false;
    /**
     * The handlers keep this within 0..100. It starts at 80 and moves in steps of 10, so it stays
     * a multiple of 10: from 80, two presses of plus give 90 and then 100, and further presses
     * leave it at 100.
     */
    private int volume = 80;

    public HeroVoiceScreen() { super(class_2561.method_43470("Voice Chat")); }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        int cx = field_22789 / 2;
        for (int i = 0; i < channels.size(); i++) {
            String ch = channels.get(i); boolean active = ch.equals(currentChannel); final int idx = i;
            // The active channel's label gets a leading marker. The handler calls method_41843
            // instead of relabelling one button, because the marker has to move between buttons.
            method_37063(class_4185.method_46430(class_2561.method_43470((active ? "\u00c2\u00a7a\u00e2\u0096\u00b6 " : "  ") + ch),
                btn -> { currentChannel = ch; method_41843(); }).method_46433(10 + i * 90, 40).method_46437(85, 20).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Mic: " + (micMuted ? "\u00c2\u00a7cMuted" : "\u00c2\u00a7aUnmuted")),
            btn -> { micMuted = !micMuted; btn.method_25355(class_2561.method_43470("Mic: " + (micMuted ? "\u00c2\u00a7cMuted" : "\u00c2\u00a7aUnmuted"))); })
            .method_46433(10, 70).method_46437(100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Speaker: " + (speakerMuted ? "\u00c2\u00a7cMuted" : "\u00c2\u00a7aUnmuted")),
            btn -> { speakerMuted = !speakerMuted; btn.method_25355(class_2561.method_43470("Speaker: " + (speakerMuted ? "\u00c2\u00a7cMuted" : "\u00c2\u00a7aUnmuted"))); })
            .method_46433(120, 70).method_46437(120, 20).method_46431());
        // This button only raises the volume, the same as plus; lowering it goes through the minus
        // button to its right.
        method_37063(class_4185.method_46430(class_2561.method_43470("Volume: " + volume + "%"), btn -> {
            volume = Math.min(100, volume + 10);
            btn.method_25355(class_2561.method_43470("Volume: " + volume + "%"));
        }).method_46433(10, 100).method_46437(90, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("-"), btn -> { volume = Math.max(0, volume - 10); method_41843(); })
            .method_46433(110, 100).method_46437(30, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("+"), btn -> { volume = Math.min(100, volume + 10); method_41843(); })
            .method_46433(145, 100).method_46437(30, 20).method_46431());
        // Starts 40 pixels left of the middle with width 80, so it is centred, and sits 40 pixels
        // above the bottom edge.
        method_37063(class_4185.method_46430(class_2561.method_43470(connected ? "\u00c2\u00a7cDisconnect" : "\u00c2\u00a7aConnect"),
            btn -> { connected = !connected; btn.method_25355(class_2561.method_43470(connected ? "\u00c2\u00a7cDisconnect" : "\u00c2\u00a7aConnect")); })
            .method_46433(cx - 40, field_22790 - 40).method_46437(80, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn -> mc.method_1507(null))
            .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        var font = class_310.method_1551().field_1772;
        int y = 40;
        DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a76Voice Chat"), 10, 24, 0); y += 16;
    }
}
