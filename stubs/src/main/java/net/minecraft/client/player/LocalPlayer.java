// Stand-in for the game client's own player: a Player with the server connection; its messages go to the chat; holding use eats food.
package net.minecraft.client.player;

import com.mivetix.stubs.StandInGame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private int useTicks;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection, String name) {
        super(level, name);
        this.connection = connection;
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.addChatLine(message == null ? "" : message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) Minecraft.getInstance().gui.setOverlayMessage(message, false);
        else sendSystemMessage(message);
    }

    /** One tick of the use key in play: held with food in hand and room to eat, the food is eaten after 32 ticks. */
    public void tickUse(boolean useDown) {
        ItemStack held = getMainHandItem();
        FoodProperties food = held.get(DataComponents.FOOD);
        if (!useDown || food == null || getFoodData().getFoodLevel() >= 20) {
            useTicks = 0;
            return;
        }
        if (++useTicks < 32) return;
        useTicks = 0;
        // Eating here adds only nutrition; the game's eating also raises saturation.
        getFoodData().setFoodLevel(getFoodData().getFoodLevel() + food.nutrition());
        held.shrink(1);
        if (held.isEmpty()) getInventory().setItem(getInventory().getSelectedSlot(), ItemStack.EMPTY);
        StandInGame.note("player ate " + held.getDisplayName().getString() + " from hotbar slot "
                + getInventory().getSelectedSlot() + "; food " + getFoodData().getFoodLevel());
    }
}
