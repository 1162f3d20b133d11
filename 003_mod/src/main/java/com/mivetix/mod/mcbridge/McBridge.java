package com.mivetix.mod.mcbridge;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Isolates Minecraft API calls whose signatures change between versions. Shared code calls only
 * these methods. */
public final class McBridge {

  /**
   * Static-only holder; never instantiated.
   */
  private McBridge() {}

  /** Opens the screen, or closes the open one when screen is null. */
  public static void openScreen(Object mc, Object screen) {
    if (mc instanceof Minecraft minecraft && (screen == null || screen instanceof Screen)) {
      minecraft.setScreen((Screen) screen);
    }
  }

  /** True if a (custom) screen is currently open. */
  public static boolean screenOpen(Object mc) {
    // Anything that is not a Minecraft instance, null included, counts as no screen open.
    if (mc instanceof Minecraft minecraft) {
      return minecraft.screen != null;
    }
    return false;
  }

  /** Overworld clock time in ticks. */
  public static long dayTime(Object level) {
    // Null or non-Level input yields 0 instead of throwing.
    if (level instanceof Level world) {
      return world.getOverworldClockTime();
    }
    return 0;
  }

  /** Add a chat / system message. */
  public static void chatMessage(Object player, Component message, boolean overlay) {
    // Targets that are not a Player get nothing, silently.
    if (player instanceof Player localPlayer) {
      localPlayer.sendSystemMessage(message);
    }
  }

  /** The registry holder for an item stack's type. */
  public static Holder<Item> itemHolder(ItemStack stack) {
    return stack.typeHolder();
  }

  /** Append a button to the title screen via Fabric's {@code Screens} API (version-guarded: the
   * widget list is named differently by version). */
  @SuppressWarnings({ "unchecked" })
  public static void addTitleScreenButton(Object titleScreen, Object button) {
    try {
      // Fabric's Screens API is resolved reflectively, so a missing class lands in the outer
      // catch.
      Class<?> screens = Class.forName("net.fabricmc.fabric.api.client.screen.v1.Screens");
      Method method = null;
      try {
        // Try getWidgets first and fall back to getButtons. If neither exists, the outer catch
        // swallows it and no button is added.
        method = screens.getMethod("getWidgets", Screen.class);
      } catch (NoSuchMethodException e) {
        method = screens.getMethod("getButtons", Screen.class);
      }
      // Static call (null receiver); the returned list is modified in place.
      List<Object> list = (List<Object>) method.invoke(null, titleScreen);
      if (list != null) {
        list.add(button);
      }
    } catch (Throwable ignored) {
    }
  }
}
