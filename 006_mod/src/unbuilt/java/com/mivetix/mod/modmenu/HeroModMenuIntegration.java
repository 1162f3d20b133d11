/*
 * Registers a client-only Mod Menu entry whose config button opens a new HeroModMenuScreen each
 * time; the parent screen that Mod Menu passes in is not used.
 */
package com.mivetix.mod.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class HeroModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new HeroModMenuScreen();
    }
}
