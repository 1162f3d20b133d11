// Stand-in for the game client's narratable GUI element.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    /**
     * This is an empty default here, while the game's is abstract.
     */
    default void updateNarration(NarrationElementOutput output) {}
}
