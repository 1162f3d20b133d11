/*
 * Keybind editor screen that reuses HeroKeybindScreen and passes the parent screen through.
 */
package com.mivetix.mod.screen;

import net.minecraft.client.gui.screens.Screen;

public class HeroKeybindEditorScreen extends HeroKeybindScreen {
    public HeroKeybindEditorScreen(Screen parent) {
        super(parent);
    }
}
