// Stand-in for the mod-menu API: a mod's "modmenu" entrypoint gives its config screen factory.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
