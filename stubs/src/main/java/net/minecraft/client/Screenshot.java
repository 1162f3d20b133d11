// Stand-in for the game's screenshot writer: writes a small blank PNG where the game would,
// <gameDirectory>/screenshots/<name>, and reports back.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public final class Screenshot {

    private Screenshot() {}

    public static void grab(File gameDirectory, String name, Object target, Consumer<Object> messageReceiver) {
        File dir = new File(gameDirectory, "screenshots");
        dir.mkdirs();
        // The target is ignored: a blank 16 by 9 image is saved instead of the game's frame.
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        try {
            ImageIO.write(image, "png", new File(dir, name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        messageReceiver.accept("Saved screenshot as " + name);
    }
}
