// Stand-in for the mod loader's client entrypoint type (the "client" entrypoint of fabric.mod.json).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
