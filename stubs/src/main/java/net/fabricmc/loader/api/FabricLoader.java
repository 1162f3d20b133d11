// Stand-in for the mod loader: the mods found on the classpath (their fabric.mod.json files).
package net.fabricmc.loader.api;

import java.util.Collection;

public interface FabricLoader {
    static FabricLoader getInstance() { return com.mivetix.stubs.StandInLoader.get(); }

    Collection<ModContainer> getAllMods();
}
