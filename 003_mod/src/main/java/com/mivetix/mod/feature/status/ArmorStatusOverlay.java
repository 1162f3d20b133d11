package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * ArmorStatusOverlay — shows the total armor points the player is currently wearing
 * plus each worn piece's remaining durability, so you can see at a glance which pieces
 * are about to break.
 *
 * <p>It reads the worn head/chest/legs/feet item stacks of {@link Minecraft#player} and
 * uses {@link McCompat#armorDefense} for the armor value. Slots with no armor are
 * skipped. All text draws go through {@link DrawStringCompat}.
 */
public class ArmorStatusOverlay {

    private static final Logger log = LoggerFactory.getLogger(ArmorStatusOverlay.class);

    private static boolean enabled = false;

    /** Whether the overlay should be drawn. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Enable/disable the overlay. */
    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("ArmorStatus {}", value ? "enabled" : "disabled");
    }

    /** Toggle from the keybind. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Read the worn armor stacks and draw the armor total + durability breakdown at
     * (x, y). Skipped for any slot that is an empty stack.
     */
    public static void render(GuiGraphics gui, int x, int y) {
        // Nothing is read or drawn while disabled or before a player exists.
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Font font = mc.font;

        // Iterate the worn armor slots (head/chest/legs/feet) — skip mainhand/offhand.
        List<EquipmentSlot> armorSlots = List.of(
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

        // Sum of McCompat.armorDefense over the worn pieces. It feeds both summary lines.
        int totalArmor = 0;
        // Aggregate durability across the worn pieces: sum(remaining) / sum(max).
        int sumRemaining = 0;
        int sumMax = 0;

        for (EquipmentSlot slot : armorSlots) {
            ItemStack stack = mc.player.getItemBySlot(slot);
            // Empty slots add nothing to the armor total or the durability sums, and get no row
            // below.
            if (stack.isEmpty()) continue;

            totalArmor += McCompat.armorDefense(stack);

            // Item durability: damageValue is the damage taken so far; max - damage is what's left.
            if (stack.isDamaged()) {
                // Remaining is max minus damage taken. For example, max 363 with 100 damage leaves
                // 263.
                sumRemaining += stack.getMaxDamage() - stack.getDamageValue();
                sumMax += stack.getMaxDamage();
            } else if (stack.getMaxDamage() > 0) {
                // Undamaged armor still has full durability — count it toward the max so the
                // total reflects the whole set.
                sumRemaining += stack.getMaxDamage();
                // Items whose max damage is 0 fall through both branches and stay out of the sums.
                // With armor worn, sumMax can still be 0.
                sumMax += stack.getMaxDamage();
            }
        }

        // ---- Per-piece durability rows (each worn piece: label, color-coded remaining/max, mini bar) ----
        int rowY = y + 22;
        // Rows start 22 px below y, under the two summary lines drawn at y and y+10.
        for (EquipmentSlot slot : armorSlots) {
            ItemStack stack = mc.player.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            String piece = switch (slot) {
                case HEAD -> "Helmet";
                case CHEST -> "Chestplate";
                case LEGS -> "Leggings";
                case FEET -> "Boots";
                // Never reached, since armorSlots holds only the four armor slots.
                default -> "";
            };
            int maxDur = stack.getMaxDamage();
            // With no durability (max 0), the row shows "0/0" in white and gets no bar.
            int remain = maxDur > 0 ? maxDur - stack.getDamageValue() : 0;
            double pct = maxDur > 0 ? (remain / (double) maxDur) : 1.0;
            String color = maxDur <= 0 ? ChatFormatting.WHITE.toString()
                    : pct > 0.5 ? ChatFormatting.GREEN.toString()
                    : pct > 0.25 ? ChatFormatting.YELLOW.toString()
                    : ChatFormatting.RED.toString();
            // Label: "Piece remaining/max".
            DrawStringCompat.draw(gui, font, color + piece + ChatFormatting.GRAY + " " + remain + "/" + maxDur,
                    x, rowY, 0xFFFFFFFF);
            // mini durability bar for this piece
            if (maxDur > 0) {
                int barW = 60;
                // Bar width scales with the fraction left: 60 px × 0.5 = 30 px. The long from
                // Math.round is cast back to int.
                int filled = (int) Math.round(barW * pct);
                int barColor = pct > 0.5 ? 0xFF55FF55 : pct > 0.25 ? 0xFFFFFF55 : 0xFFFF5555;
                gui.fill(x, rowY + 9, x + barW, rowY + 12, 0xFF202020);
                // The dark background is always drawn, so a fully worn piece shows an empty track.
                if (filled > 0) gui.fill(x, rowY + 9, x + filled, rowY + 12, barColor);
                // A row with a bar takes 16 px (text, then the bar at +9..+12). A row without one
                // takes 12 px.
                rowY += 16;
            } else {
                rowY += 12;
            }
        }

        // ---- Armor total and overall durability (when any worn piece has durability) ----
        if (sumMax > 0) {
            // Integer percent, truncated. For example, 263 of 363 gives 72.
            int pct = sumRemaining * 100 / sumMax;
            String durColor = pct > 50 ? ChatFormatting.GREEN.toString()
                    : pct > 25 ? ChatFormatting.YELLOW.toString()
                    : ChatFormatting.RED.toString();
            // Integer halving drops the remainder: 15 gives 7.
            int halfHearts = totalArmor / 2;
            String heldSlashTot = ChatFormatting.GRAY + "" + halfHearts + " "
                    + ChatFormatting.GRAY + "pts";
            String heldLbl = ChatFormatting.GRAY + "Armor: "
                    + ChatFormatting.WHITE + totalArmor
                    + " (" + heldSlashTot + ")";
            // The armor total goes on y and the aggregate remaining/max on y+10, above the rows.
            DrawStringCompat.draw(gui, font, heldLbl, x, y, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, font, durColor + sumRemaining + ChatFormatting.GRAY + "/" + sumMax, x, y + 10, 0xFFFFFFFF);
        } else {
            // No piece with durability — just the total.
            DrawStringCompat.draw(gui, font, ChatFormatting.GRAY + "Armor: "
                    + ChatFormatting.WHITE + totalArmor, x, y, 0xFFFFFFFF);
        }
    }
}
