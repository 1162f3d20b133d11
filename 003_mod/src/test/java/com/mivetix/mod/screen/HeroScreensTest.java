package com.mivetix.mod.screen;

import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Screens opened by their keys after the mod's start, drawn and keyed as the stand-in game does. */
class HeroScreensTest {

    @TempDir
    Path gameDir;

    private Minecraft start() {
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);
        FeatureRegistry.load();
        new MiveTixMod().onInitializeClient();
        return mc;
    }

    private static void press(Minecraft mc, int key) {
        mc.keyboardHandler.keyPress(1L, key, new KeyEvent(key, 0, 1, 0));
        mc.tick();
        mc.keyboardHandler.keyPress(1L, key, new KeyEvent(key, 0, 0, 0));
    }

    private static List<Drawn> frame(Minecraft mc) {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(854, 480);
        mc.screen.extractRenderState(frame, 0, 0, 0f);
        return frame.drawn();
    }

    /** The first text that reads {@code text} after its colour codes. */
    private static int indexOfText(List<Drawn> drawn, String text) {
        for (int i = 0; i < drawn.size(); i++) if (String.valueOf(drawn.get(i).text()).endsWith(text)) return i;
        return -1;
    }

    @Test
    void marketplaceDrawsItsButtonsOverItsPanels() {
        Minecraft mc = start();
        press(mc, 75); // K
        assertInstanceOf(HeroMarketplaceScreen.class, mc.screen);
        List<Drawn> drawn = frame(mc);

        int checkout = indexOfText(drawn, "Checkout");
        assertTrue(checkout >= 0);
        for (int i = checkout; i < drawn.size(); i++) {
            Drawn d = drawn.get(i);
            assertTrue(!"fill".equals(d.kind()) || d.y2() - d.y() < 100, "panel drawn over the buttons: " + d);
        }
    }

    @Test
    void voiceHeadingLeavesTheChannelButtonsClear() {
        Minecraft mc = start();
        press(mc, 86); // V
        assertInstanceOf(HeroVoiceScreen.class, mc.screen);
        List<Drawn> drawn = frame(mc);

        Drawn heading = drawn.get(indexOfText(drawn, "Voice Chat"));
        for (Drawn d : drawn) {
            boolean under = "fill".equals(d.kind()) && heading.x() >= d.x() && heading.x() < d.x2()
                    && heading.y() + 9 > d.y() && heading.y() < d.y2();
            assertTrue(!under, "heading over a button: " + d);
        }
    }

    @Test
    void leftArrowInTheWaypointListKeepsTheWaypoint() {
        Minecraft mc = start();
        WaypointManager.addWaypoint("home", 0, 64, 0, "minecraft:overworld", 0xFFFFFFFF);
        mc.setScreen(new HeroWaypointScreen());
        press(mc, 264); // Down selects the first row
        press(mc, 263); // Left

        assertNotNull(WaypointManager.getWaypoint("home"));
    }
}
