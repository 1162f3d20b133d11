// Stand-in for the game client's input key constants: a Key is a type (keyboard or mouse) and a GLFW code, with a display name.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    /** The keyboard key with this GLFW code. */
    public static Key getKey(int keyCode, int scanCode) { return Type.KEYSYM.getOrCreate(keyCode); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        /**
         * The label is a fixed English string built from the code in this stub, e.g. 290 gives
         * "F1" and mouse value 0 gives "Button 1"; the game's Key takes its name from translations
         * and, for keyboard keys, from the keyboard layout.
         */
        public Component getDisplayName() { return Component.literal(label()); }

        private String label() {
            if (type == Type.MOUSE) return "Button " + (value + 1);
            int v = value;
            if (v >= 65 && v <= 90) return String.valueOf((char) v);
            if (v >= 48 && v <= 57) return String.valueOf((char) v);
            if (v >= 290 && v <= 314) return "F" + (v - 289);
            if (v >= 320 && v <= 329) return "Keypad " + (v - 320);
            return switch (v) {
                case -1 -> "Not bound";
                case 32 -> "Space";
                case 39 -> "'";
                case 44 -> ",";
                case 45 -> "-";
                case 46 -> ".";
                case 47 -> "/";
                case 59 -> ";";
                case 61 -> "=";
                case 91 -> "[";
                case 92 -> "\\";
                case 93 -> "]";
                case 96 -> "`";
                case 256 -> "Escape";
                case 257 -> "Enter";
                case 258 -> "Tab";
                case 259 -> "Backspace";
                case 260 -> "Insert";
                case 261 -> "Delete";
                case 262 -> "Right Arrow";
                case 263 -> "Left Arrow";
                case 264 -> "Down Arrow";
                case 265 -> "Up Arrow";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                case 342 -> "Left Alt";
                case 344 -> "Right Shift";
                case 345 -> "Right Control";
                case 346 -> "Right Alt";
                default -> "Key " + v;
            };
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() { return Objects.hash(type, value); }

        @Override
        public String toString() { return type + ":" + value; }
    }
}
