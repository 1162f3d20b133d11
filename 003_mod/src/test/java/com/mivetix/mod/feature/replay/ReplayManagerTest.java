/*
 * Drives the ReplayManager singleton through recording, saving, listing, loading, playback and
 * seeking. The game folder is a static temp dir that game() sets up once, so both tests share one
 * folder and one singleton.
 */
package com.mivetix.mod.feature.replay;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReplayManagerTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void game() {
        // The stand-in client; its game folder is where replays are kept.
        new Minecraft(gameDir.toFile(), 320, 240);
    }

    @Test
    void recordedTakeIsSavedListedLoadedAndPlayed() throws Exception {
        ReplayManager replay = ReplayManager.get();
        // Recording starts and stops through static calls while frames go to the instance, and
        // only frames between the two calls are kept.
        ReplayManager.startRecording();
        replay.recordFrame(1.0, 64.0, -3.5, 90f, 10f);
        replay.recordFrame(1.5, 64.0, -3.0, 92.5f, 11f);
        replay.recordFrame(2.0, 65.0, -2.5, 95f, 12f);
        ReplayManager.stopRecording();
        replay.recordFrame(9, 9, 9, 0, 0); // ignored: not recording
        assertEquals(3, replay.getFrameCount());

        // saveReplay writes into mivetix-replays under the game folder; that folder held nothing
        // before, so the listing is exactly this file.
        Path file = replay.saveReplay();
        assertEquals(gameDir.resolve("mivetix-replays"), file.getParent());
        assertEquals(List.of(file), replay.listRecordings());

        List<ReplayManager.ReplayFrame> loaded = replay.loadReplay(file);
        assertEquals(replay.getFrames(), loaded);
        replay.play(loaded, 0);
        assertEquals(3, replay.getPlaybackFrameCount());
        assertTrue(loaded.contains(replay.getCurrentFrame()));

        replay.deleteRecording(file);
        assertTrue(replay.listRecordings().isEmpty());
    }

    @Test
    void seekPicksTheLastFrameAtOrBeforeTheTimeAndClampsToTheEnd() {
        ReplayManager replay = ReplayManager.get();
        // The first field is the time in ms and the second is x, which the seek checks read back.
        List<ReplayManager.ReplayFrame> frames = List.of(
                new ReplayManager.ReplayFrame(0, 0, 0, 0, 0, 0),
                new ReplayManager.ReplayFrame(100, 1, 0, 0, 0, 0),
                new ReplayManager.ReplayFrame(200, 2, 0, 0, 0, 0));
        replay.play(frames, 0);
        replay.pause();
        // 150 ms lies between the frames at 100 and 200, so the frame at 100 with x 1.0 is chosen.
        // 5000 is past the end and clamps to the last frame at 200.
        replay.seek(150);
        assertEquals(1.0, replay.getCurrentFrame().x());
        replay.seek(5000);
        assertEquals(200, replay.getCurrentTimeMs());
        assertEquals(2.0, replay.getCurrentFrame().x());
        // Playback is stopped so the shared singleton is not left playing for other tests.
        replay.stopPlayback();
    }
}
