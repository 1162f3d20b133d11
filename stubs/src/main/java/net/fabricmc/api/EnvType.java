// Stand-in for the mod loader's side marker: client or server.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
