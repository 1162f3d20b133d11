/*
 * Applies the mod's mixins, enables freelook at sensitivity 2 and then holds and releases Left
 * Alt. It checks where mouse movement goes in each state. While the key is held, the turn moves
 * only the freelook target and camera. After release, the player turns and the camera follows the
 * player again.
 */
package com.mivetix.mod.feature.freelook;

import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.stubs.Mixins;

import java.nio.file.Path;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Freelook's hand-off of the mouse turn, with the mod's mixins applied as the game applies them. */
class FreelookTurnTest {

    @TempDir
    Path gameDir;

    @Test
    void heldFreelookTurnsTheCameraByTheSensitivityAndNotThePlayer() {
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);
        // Without the mixin config, turnPlayer and camera.setup would not pass through freelook.
        Mixins.loadConfig(FreelookTurnTest.class.getClassLoader(), "mivetix.mixins.json");
        FeatureRegistry.load();
        new MiveTixMod().onInitializeClient();
        FeatureRegistry.setEnabled("freelook", true);
        // Sensitivity is read when the turn happens, so setting it after start still takes effect.
        SettingsManager.get().setString(SettingsManager.KEY_FREELOOK_SENSITIVITY, "2.0");
        Camera camera = mc.gameRenderer.getMainCamera();

        // Left Alt held over a tick, then the mouse moves right and up.
        mc.keyboardHandler.keyPress(1L, 342, new KeyEvent(342, 0, 1, 0));
        mc.tick();
        // For example, 100 × 0.15 × 2 = 30 degrees of yaw and -50 × 0.15 × 2 = -15 degrees of
        // pitch go to the freelook target.
        mc.mouseHandler.turnPlayer(100, -50);
        // Setting up the camera is where it takes the freelook yaw instead of the player's.
        camera.setup(mc.level, mc.player, false, false, 0f);

        assertEquals(0f, mc.player.getYRot());
        assertEquals(0f, mc.player.getXRot());
        // 0.15 degree per unit, times the sensitivity 2.
        assertEquals(30f, FreelookFeature.getTargetYaw(), 1e-4);
        assertEquals(-15f, FreelookFeature.getTargetPitch(), 1e-4);
        assertEquals(FreelookFeature.getCameraYaw(), camera.getYRot());

        // Released: the mouse turns the player again and the camera follows it.
        mc.keyboardHandler.keyPress(1L, 342, new KeyEvent(342, 0, 0, 0));
        mc.tick();
        // After release the sensitivity no longer applies: 100 × 0.15 = 15 degrees of yaw on the
        // player, and the camera matches it.
        mc.mouseHandler.turnPlayer(100, 0);
        camera.setup(mc.level, mc.player, false, false, 0f);

        assertEquals(15f, mc.player.getYRot(), 1e-4);
        assertEquals(15f, camera.getYRot(), 1e-4);
    }
}
