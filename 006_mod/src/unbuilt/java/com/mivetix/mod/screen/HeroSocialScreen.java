/*
 * Shows a four-tab social screen whose buttons are rebuilt from activeTab. method_25426 creates
 * the tab row, a close button and, on the Friends tab only, an add-friend button, and switchTab
 * runs it again so the marker moves to the chosen tab. renderHero draws the base screen, then
 * reports whether the active tab's bootstrap subsystem is present, listing friend names when it
 * is.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public class HeroSocialScreen extends InputCompatScreen {

    /**
     * Must equal one of the tabs entries, because both the button marker and the render switch
     * compare against those exact strings; any other value marks no button and draws no tab body.
     */
    private String activeTab = "Friends";
    private final String[] tabs = {"Friends", "Guilds", "Parties", "Voice"};

    public HeroSocialScreen() { super(class_2561.method_43470("Social Hub")); }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        int cx = field_22789 / 2;
        // Tabs sit 80 pixels apart with 75-pixel buttons, which leaves a 5-pixel gap; the fourth
        // tab starts at x = 10 + 3 * 80 = 250.
        for (int i = 0; i < tabs.length; i++) {
            int idx = i; String tab = tabs[i];
            boolean active = tab.equals(activeTab);
            method_37063(class_4185.method_46430(class_2561.method_43470((active ? "\u00c2\u00a7a\u00e2\u0096\u00b6 " : "  ") + tab),
                btn -> switchTab(tab)).method_46433(10 + i * 80, 10).method_46437(75, 20).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn -> mc.method_1507(null))
            .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());

        if ("Friends".equals(activeTab)) {
            method_37063(class_4185.method_46430(class_2561.method_43470("+ Add Friend"), btn -> {})
                .method_46433(cx - 50, field_22790 - 40).method_46437(100, 20).method_46431());
        }
    }

    /**
     * Calls method_37067 before running method_25426 again, so the tab buttons are rebuilt with
     * the marker on the new tab.
     */
    private void switchTab(String tab) { activeTab = tab; method_37067(); method_25426(); }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        class_327 font = class_310.method_1551().field_1772;
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        // Each tab body starts with a heading at y = 40, then moves down 16 pixels, and 12 more
        // for each text line after it.
        int y = 40; int lineH = 12;
        switch (activeTab) {
            case "Friends" -> {
                DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a76Friends"), 10, y, 0); y += 16;
                if (b.friends() != null) {
                    var friends = b.friends().getFriends();
                    if (friends == null || friends.isEmpty()) DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a77No friends online"), 20, y, 0);
                    else for (var f : friends) { DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a7a" + f), 20, y, 0); y += lineH; }
                } else DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a7cFriend system unavailable"), 20, y, 0);
                // With two friends, the names draw at 56 and 68 and y reaches 80; this step moves
                // it to 92.
                y += lineH;
            }
            case "Guilds" -> {
                DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a76Guilds"), 10, y, 0); y += 16;
                if (b.guilds() != null) { DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a77Guild system: \u00a7aOnline"), 20, y, 0);
                } else DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a7cGuild system unavailable"), 20, y, 0);
            }
            case "Parties" -> {
                DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a76Parties"), 10, y, 0); y += 16;
                if (b.parties() != null) { DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a77Party system: \u00a7aOnline"), 20, y, 0);
                } else DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a7cParty system unavailable"), 20, y, 0);
            }
            case "Voice" -> {
                DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a76Voice Chat"), 10, y, 0); y += 16;
                if (b.voice() != null) { DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a77Voice system: \u00a7aOnline"), 20, y, 0);
                } else DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a7cVoice system unavailable"), 20, y, 0);
            }
        }
        if (b.presence() != null) {}
        // The footer draws one line below the current y, so its position follows the tab content:
        // 104 after two friends, 68 on the other tabs.
        DrawStringCompat.draw(gui, font, class_2561.method_43470("\u00a76Social Hub"), 10, y + lineH, 0); y += 16;
    }
}
