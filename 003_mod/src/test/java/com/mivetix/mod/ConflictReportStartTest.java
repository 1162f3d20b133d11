/*
 * Checks that starting the client with another client mod's descriptor visible on the context
 * class loader posts exactly one chat warning. The warning names that mod and its id. The test
 * builds the descriptor in a temporary game folder before the entrypoint runs.
 */
package com.mivetix.mod;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** An incompatible client mod beside this one, reported once in chat at the start. */
class ConflictReportStartTest {

    @TempDir
    Path gameDir;

    @Test
    void incompatibleModOnTheClassPathIsReportedInChat() throws Exception {
        // A folder holding only a fabric.mod.json acts as a second mod, because it becomes a class
        // path root through the URLClassLoader set below.
        Path otherMod = Files.createDirectories(gameDir.resolve("other-mod"));
        Files.writeString(otherMod.resolve("fabric.mod.json"),
                "{\"id\": \"lunar-client\", \"name\": \"Lunar\", \"version\": \"1.0\"}");
        // The stand-in loader reads the context class loader once per JVM (this class gets its own).
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {otherMod.toUri().toURL()},
                Thread.currentThread().getContextClassLoader()));
        // The game object must exist before the entrypoint, which writes its warning into this
        // game's chat.
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);

        // The conflict check runs during onInitializeClient. The chat lines are read right after
        // it, with no tick in between.
        new MiveTixMod().onInitializeClient();

        // "lunar-client" matches both the "lunar" and the "lunar-client" entry.
        assertEquals(1, mc.gui.takeNewChatLines().stream()
                .filter(line -> line.contains("Incompatible mod detected: Lunar (lunar-client)")).count());
    }
}
