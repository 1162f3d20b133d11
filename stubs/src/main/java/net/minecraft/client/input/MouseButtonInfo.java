// Stand-in for the game client's mouse button record handed to MouseHandler.onButton.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
