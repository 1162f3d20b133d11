// Stand-in for the game client's key event record handed to KeyboardHandler.keyPress: action 1 is a press, 0 a release.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int action, int modifiers) {}
