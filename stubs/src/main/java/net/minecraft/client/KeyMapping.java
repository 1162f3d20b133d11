// Stand-in for the game client's key binding: counts clicks (consumeClick) and keeps isDown.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
    }

    public boolean isDown() { return down; }

    /** True once per press not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public InputConstants.Key getDefaultKey() { return defaultKey; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public void setDown(boolean down) { this.down = down; }

    /** One press of this mapping's key: one more click to consume. */
    public void click() { clickCount++; }

    public boolean matches(InputConstants.Key other) { return key.equals(other); }

    /** Rebuilds the game's key lookup; here each press is matched against the live keys, so nothing is kept to rebuild. */
    public static void resetMapping() {}
}
