// Stand-in for the game client's narration sink: takes a kind and a text.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
    void add(String kind, String text);
}
