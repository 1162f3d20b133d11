// Stand-in for the game's chat colour codes: each constant prints as its § code.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'), GRAY('7');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    public char getChar() { return code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
