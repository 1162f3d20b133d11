/*
 * Gives Mod Menu a config screen factory that ignores the parent screen and opens a new
 * HeroModMenuScreen.
 */
package com.mivetix.mod.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class HeroModMenuIntegration implements ModMenuApi {
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new HeroModMenuScreen();
    }
}
