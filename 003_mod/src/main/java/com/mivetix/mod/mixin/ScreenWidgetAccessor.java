package com.mivetix.mod.mixin;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenWidgetAccessor {
  /**
   * Exposes Screen's protected addRenderableWidget. The mivetix$ prefix keeps the name from
   * clashing with other mixins.
   */
  @Invoker("addRenderableWidget")
  <T extends GuiEventListener & Renderable & NarratableEntry>
      T mivetix$addRenderableWidget(T widget);
}
