package com.mivetix.mod.cosmetics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.cosmetics.Cosmetic;
import com.mivetix.core.cosmetics.CosmeticManager;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.web.AccountService;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Cosmetics on players, called at the end of every living-entity render (PlayerCosmeticMixin).
 * Cosmetics belong to the signed-in account, so only the local player wears them: the ones
 * equipped on the server (AccountService) and the ones equipped in the local marketplace
 * (core CosmeticManager).
 */
public final class PlayerCosmeticsRenderer {

    private static final Logger log = LoggerFactory.getLogger(PlayerCosmeticsRenderer.class);

    /** The equipped set is looked up at most once a second, not on every frame. */
    private static final long REFRESH_MS = 1000L;

    private static List<String> equipped = List.of();
    private static long lastLookup;

    private PlayerCosmeticsRenderer() {}

    public static void render(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffers) {
        if (entity == null || poseStack == null || buffers == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.player != entity) return;
        long now = System.currentTimeMillis();
        if (now - lastLookup >= REFRESH_MS) {
            lastLookup = now;
            List<String> current = lookupEquipped();
            if (!current.equals(equipped)) {
                log.debug("Equipped cosmetics: {}", current);
                equipped = current;
            }
        }
        // The geometry pass (cape quad, wings, hat model from the cosmetic's modelPath) needs the
        // game's RenderType and VertexConsumer API, which the mod does not reach yet; until then
        // the equipped set is resolved here and nothing is drawn.
    }

    /** Ids equipped on the server when signed in, then those equipped locally, without repeats. */
    private static List<String> lookupEquipped() {
        Set<String> ids = new LinkedHashSet<>();
        try {
            AccountService account = AccountService.get();
            if (account.isLoggedIn()) ids.addAll(account.equippedIds());
        } catch (Throwable t) {
            log.debug("Server cosmetics skipped: {}", t.toString());
        }
        try {
            MiveTixBootstrap b = MiveTixMod.getBootstrap();
            CosmeticManager cm = b == null ? null : b.cosmetics();
            if (cm != null) {
                // Same user id rule as the marketplace that equips them.
                String name = b.player() != null ? b.player().getUsername() : null;
                String userId = name != null && !"unknown".equals(name) ? name : "local";
                for (Cosmetic c : cm.getEquippedCosmetics(userId)) ids.add(c.id());
            }
        } catch (Throwable t) {
            log.debug("Local cosmetics skipped: {}", t.toString());
        }
        ids.remove("");
        return List.copyOf(ids);
    }
}
