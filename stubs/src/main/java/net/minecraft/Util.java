// Stand-in for the game's Util: getPlatform().openUri only prints the address it was asked to open.
package net.minecraft;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {}

    public static OS getPlatform() { return PLATFORM; }

    /** The host platform; the stand-in opens nothing and says what it would open. */
    public static final class OS {
        public void openUri(String uri) {
            com.mivetix.stubs.StandInGame.note("open uri " + uri);
        }
    }
}
