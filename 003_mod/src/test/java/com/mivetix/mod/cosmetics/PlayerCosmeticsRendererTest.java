/*
 * Renders the local player through the game's living entity renderer with the cosmetic mixin
 * applied. It records each quad the cosmetic code emits as a text line holding the texture and
 * four corners. Worn categories each give one quad at a fixed body position. Other categories draw
 * nothing, and unequipping takes effect on the next render.
 */
package com.mivetix.mod.cosmetics;

import com.mivetix.core.cosmetics.Cosmetic;
import com.mivetix.core.cosmetics.CosmeticManager;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.stubs.Mixins;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** The player's equipped cosmetics drawn where the game renders the player, through PlayerCosmeticMixin. */
class PlayerCosmeticsRendererTest {

    @TempDir
    Path gameDir;

    /**
     * Each render type gets a consumer named after its texture that appends to quads, so the
     * returned list holds every emitted quad in draw order.
     */
    private static List<String> renderPlayer(Minecraft mc) {
        List<String> quads = new ArrayList<>();
        MultiBufferSource buffers = type -> new VertexConsumer(type.texture().toString(), quads);
        new LivingEntityRenderer().render(mc.player, mc.player.getYRot(), 0f, new PoseStack(), buffers, 0xF000F0);
        return quads;
    }

    @Test
    void equippedCapeAndHatAreEachOneQuadPlacedByType() {
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);
        // The mixin config must load before any render, or the renderer has no cosmetic hook.
        Mixins.loadConfig(PlayerCosmeticsRendererTest.class.getClassLoader(), "mivetix.mixins.json");
        FeatureRegistry.load();
        new MiveTixMod().onInitializeClient();
        CosmeticManager cm = MiveTixMod.getBootstrap().cosmetics();
        // The local player's user id, as the marketplace equips for it.
        String user = MiveTixMod.getBootstrap().player().getUsername();
        // The three cosmetics fall into Cape, Hats and Themes. Only the first two are worn on the
        // body.
        cm.getRegistry().register(new Cosmetic("cape_classic", "Classic Cape", "Cape", "Common", "", true, false));
        cm.getRegistry().register(new Cosmetic("hat_crown", "Royal Crown", "Hats", "Epic", "", true, false));
        cm.getRegistry().register(new Cosmetic("theme_neon", "Neon Theme", "Themes", "Common", "", true, false));
        // All three are equipped for the same user id that the renderer looks up for the local
        // player.
        for (String id : List.of("cape_classic", "hat_crown", "theme_neon")) cm.equipCosmetic(user, id);

        // Yaw 0 faces +z: the cape stands behind the back (-z), the hat lies above the head; a theme is not worn.
        assertEquals(List.of(
                "quad mivetix:textures/cosmetics/cape.png (0.30,1.40,-0.16) (0.30,0.50,-0.16) (-0.30,0.50,-0.16) (-0.30,1.40,-0.16)",
                "quad mivetix:textures/cosmetics/hat.png (0.32,1.85,-0.32) (0.32,1.85,0.32) (-0.32,1.85,0.32) (-0.32,1.85,-0.32)"),
                renderPlayer(mc));
        // The texture named in the quads is packaged as a resource under assets/mivetix.
        assertNotNull(PlayerCosmeticsRendererTest.class.getResource("/assets/mivetix/textures/cosmetics/cape.png"));

        // Unequipped, the cape is gone on the next frame.
        cm.unequipCosmetic(user, "cape_classic");
        // This shows that the renderer reads the equipped set on every render rather than keeping
        // a cached copy.
        assertEquals(List.of("quad mivetix:textures/cosmetics/hat.png (0.32,1.85,-0.32) (0.32,1.85,0.32) (-0.32,1.85,0.32) (-0.32,1.85,-0.32)"),
                renderPlayer(mc));
    }
}
