/*
 * Draws the signed-in account's equipped cosmetics on the local player every frame. render drops
 * every entity except the local player, refreshes the equipped map from lookupEquipped, and for
 * each cosmetic type picks a Placement that drawQuad renders as one full-bright quad turned with
 * the player's yaw under the current pose. The static equipped map is shared across frames and
 * replaced only when the lookup differs, which is also when the change is logged. Types without a
 * placement, including ids whose type is unknown, draw nothing.
 */
package com.mivetix.mod.cosmetics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.cosmetics.Cosmetic;
import com.mivetix.core.cosmetics.CosmeticManager;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.web.AccountService;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Cosmetics on players, called at the end of every living-entity render (PlayerCosmeticMixin).
 * Cosmetics belong to the signed-in account, so only the local player wears them: the ones
 * equipped on the server (AccountService) and the ones equipped in the local marketplace
 * (core CosmeticManager). Each one is drawn as one flat textured quad, placed by its type.
 */
public final class PlayerCosmeticsRenderer {

    private static final Logger log = LoggerFactory.getLogger(PlayerCosmeticsRenderer.class);

    /** Equipped cosmetic ids with their types, in equip order. */
    private static Map<String, String> equipped = Map.of();

    private PlayerCosmeticsRenderer() {}

    public static void render(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffers) {
        if (entity == null || poseStack == null || buffers == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Identity check: only the local player object passes, so other players and mobs draw
        // nothing.
        if (mc == null || mc.player == null || mc.player != entity) return;
        // Looked up each frame (both sources are in memory), so an equip or unequip shows on the
        // next frame.
        Map<String, String> current = lookupEquipped();
        if (!current.equals(equipped)) {
            log.debug("Equipped cosmetics: {}", current.keySet());
            equipped = current;
        }
        // Each equipped id draws one quad, and the texture comes from its type, not its id.
        for (String type : equipped.values()) {
            Placement p = placement(type);
            if (p != null) drawQuad(entity, poseStack, buffers, p);
        }
    }

    /**
     * Where a cosmetic's quad sits, in blocks from the player's feet: its centre up and behind,
     * its half width and half height; a flat quad lies level, the others stand facing backwards.
     */
    private record Placement(String texture, float up, float back, float halfWidth, float halfHeight,
                             boolean flat) {}

    /** The placement for a cosmetic type (as the marketplace tabs match it); null for types not worn (themes). */
    private static Placement placement(String type) {
        // Matched by prefix after lowercasing, so "Cape", "capes" and "wings_gold" all match. A
        // null or empty type returns null.
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (t.startsWith("cape")) return new Placement("cape", 0.95f, 0.16f, 0.30f, 0.45f, false);
        if (t.startsWith("wing")) return new Placement("wings", 1.20f, 0.13f, 0.80f, 0.40f, false);
        // The hat lies flat 1.85 above the origin. The trail lies flat just above the ground, with
        // its centre 0.60 behind.
        if (t.startsWith("hat")) return new Placement("hat", 1.85f, 0f, 0.32f, 0.32f, true);
        if (t.startsWith("aura")) return new Placement("aura", 0.90f, 0f, 0.60f, 1.00f, false);
        if (t.startsWith("trail")) return new Placement("trail", 0.02f, 0.60f, 0.30f, 0.60f, true);
        return null;
    }

    /** One quad turned with the player's yaw, through the pose stack into the texture's buffer. */
    private static void drawQuad(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffers, Placement p) {
        double yaw = Math.toRadians(entity.getYRot());
        // The player's right and back, level; yaw 0 faces +z.
        float rx = (float) -Math.cos(yaw);
        float rz = (float) -Math.sin(yaw);
        float bx = (float) Math.sin(yaw);
        float bz = (float) -Math.cos(yaw);
        // The quad's second edge runs backwards when it lies flat, else up.
        float ex = p.flat() ? bx : 0f;
        float ey = p.flat() ? 0f : 1f;
        float ez = p.flat() ? bz : 0f;
        // The push and pop bracket the translate, so the caller's pose is unchanged afterwards.
        poseStack.pushPose();
        // Moves to the quad's centre. Example: a cape at yaw 0 is centred at (0, 0.95, -0.16) from
        // the pose origin.
        poseStack.translate(bx * p.back(), p.up(), bz * p.back());
        PoseStack.Pose pose = poseStack.last();
        // The texture path is built from the placement name, e.g. textures/cosmetics/cape.png in
        // the mivetix namespace. The no-cull render type shows the quad from both sides.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(Identifier.fromNamespaceAndPath(
                "mivetix", "textures/cosmetics/" + p.texture() + ".png")));
        // Corners in texture order: (-1,1) top left, (-1,-1), (1,-1), (1,1).
        float[][] corners = {{-1f, 1f, 0f, 0f}, {-1f, -1f, 0f, 1f}, {1f, -1f, 1f, 1f}, {1f, 1f, 1f, 0f}};
        for (float[] c : corners) {
            // Example: the cape's top-left corner has s = -0.30 and t = 0.45. At yaw 0 it lands at
            // (0.30, 0.45, 0) from the centre.
            float s = c[0] * p.halfWidth();
            float t = c[1] * p.halfHeight();
            // The packed light of the entity is not handed on, so the quad is drawn full bright.
            vc.addVertex(pose, s * rx + t * ex, t * ey, s * rz + t * ez).setColor(0xFFFFFFFF).setUv(c[2], c[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(pose, p.flat() ? 0f : bx, p.flat() ? 1f : 0f, p.flat() ? 0f : bz);
        }
        poseStack.popPose();
    }

    /**
     * Ids equipped on the server when signed in, then those equipped locally, without repeats,
     * each with its type from the catalogue (where the server's owned cosmetics are mirrored).
     */
    private static Map<String, String> lookupEquipped() {
        // A LinkedHashSet keeps server ids first and drops a local id that is already equipped on
        // the server.
        Set<String> ids = new LinkedHashSet<>();
        CosmeticManager cm = null;
        try {
            AccountService account = AccountService.get();
            // When signed out, no server ids are added. A failure leaves the set as it was.
            if (account.isLoggedIn()) ids.addAll(account.equippedIds());
        } catch (Throwable t) {
            log.debug("Server cosmetics skipped: {}", t.toString());
        }
        try {
            MiveTixBootstrap b = MiveTixMod.getBootstrap();
            // cm is kept for the type lookup below. Without a bootstrap or its cosmetics it stays
            // null, and every id then maps to an empty type.
            cm = b == null ? null : b.cosmetics();
            if (cm != null) {
                // Same user id rule as the marketplace that equips them.
                String name = b.player() != null ? b.player().getUsername() : null;
                // A missing player or the name "unknown" falls back to the user id "local".
                String userId = name != null && !"unknown".equals(name) ? name : "local";
                for (Cosmetic c : cm.getEquippedCosmetics(userId)) ids.add(c.id());
            }
        } catch (Throwable t) {
            log.debug("Local cosmetics skipped: {}", t.toString());
        }
        // An empty id is dropped, whichever source gave it.
        ids.remove("");
        Map<String, String> types = new LinkedHashMap<>();
        for (String id : ids) {
            Cosmetic c = cm == null ? null : cm.getRegistry().get(id);
            // Ids missing from the catalogue get "", which placement turns into null, so they are
            // not drawn.
            types.put(id, c == null || c.type() == null ? "" : c.type());
        }
        return types;
    }
}
