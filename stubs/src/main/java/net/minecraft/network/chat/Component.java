// Stand-in for the game's chat text: a literal string.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) { return new Literal(text == null ? "" : text); }

    record Literal(String text) implements Component {
        @Override
        public String getString() { return text; }

        @Override
        public String toString() { return text; }
    }
}
