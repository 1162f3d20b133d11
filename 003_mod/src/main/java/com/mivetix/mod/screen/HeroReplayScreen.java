/*
 * Drives a replay session through ReplayManager from a client-side screen. The upper button row
 * starts or stops recording and saves, loads, deletes or refreshes saved files. The lower row
 * plays, pauses, stops and steps one second back or forward, and a press or drag on the timeline
 * bar seeks. Each action calls the manager, sets the status text and usually calls rebuildWidgets,
 * so init runs again and the recording button matches the current state. The mouse handlers share
 * the scrubbing flag and the selected row index with renderHero, which redraws the header, status,
 * timeline, camera frame and file list every frame from the manager's live values.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Replay Studio — record/play/pause/seek replays, save/load files.
 */
@Environment(EnvType.CLIENT)
public class HeroReplayScreen extends InputCompatScreen {

    /**
     * All recording, playback, seeking and file operations go through this one manager instance,
     * and the renderer reads its live counters every frame.
     */
    private final ReplayManager replay = ReplayManager.get();
    private final List<Path> savedRecordings = new ArrayList<>(); // populated by refreshRecordings()
    /**
     * True only between a left press on the timeline and the matching release, so drags that start
     * elsewhere never seek.
     */
    private boolean scrubbing;
    /**
     * Index into savedRecordings of the highlighted row, or -1 for none; load and delete fall back
     * to the first file when it is -1 or out of range.
     */
    private int selectedRecording = -1;
    /**
     * While empty, the status line shows "Ready".
     */
    private String status = "";

    public HeroReplayScreen() {
        super(Component.literal("Replay Studio"));
        // Fills the list before the first render so the browser shows existing files as soon as
        // the screen opens.
        refreshRecordings();
    }

    // ── Layout ──────────────────────────────────────────────────────────────

    private static final int TIMELINE_Y = 92;
    /**
     * Top of the first file row; onPress and the render loop both use a 12-pixel row pitch from
     * here, so clicks map to the drawn rows.
     */
    private static final int LIST_TOP = 154;

    // ── File list ────────────────────────────────────────────────────────────

    private void refreshRecordings() {
        // Clearing first prevents duplicate entries when this runs again after save, delete or
        // Refresh.
        savedRecordings.clear();
        savedRecordings.addAll(replay.listRecordings());
    }

    // ── Controls (buttons anchored at bottom) ────────────────────────────────

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        // Two button rows anchored to the bottom, playback controls 40 px up and file controls 62
        // px up, so they follow window resizes when init runs again.
        int by = height - 40;
        int by2 = height - 62;

        // Read once per init, so the label changes only when rebuildWidgets runs after a toggle.
        boolean recording = replay.isRecording();

        addRenderableWidget(Button.builder(Component.literal(recording ? "§c§l● Recording..." : "§aStart Recording"),
                b -> toggleRecording()).pos(10, by2).size(110, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§eSave"), b -> saveReplay())
                .pos(126, by2).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§bLoad"), b -> loadSelectedRecording())
                .pos(192, by2).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§cDelete"), b -> deleteSelectedRecording())
                .pos(258, by2).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§7Refresh"), b -> {
            refreshRecordings();
            rebuildWidgets();
        }).pos(324, by2).size(60, 20).build());

        addRenderableWidget(Button.builder(Component.literal("§aPlay"), b -> play())
                .pos(10, by).size(55, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§ePause"), b -> pause())
                .pos(70, by).size(55, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§cStop"), b -> stopPlayback())
                .pos(130, by).size(55, 20).build());
        // Offsets are in milliseconds, so these buttons move the playhead one second either way
        // from getCurrentTimeMs.
        addRenderableWidget(Button.builder(Component.literal("§8◀ Back"), b -> seekBy(-1000))
                .pos(190, by).size(55, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Fwd §8▶"), b -> seekBy(1000))
                .pos(250, by).size(55, 20).build());
        // Passing null as the screen closes this one and returns to the game.
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> McCompat.setScreen(mc, null))
                .pos(width - 60, 5).size(50, 20).build());
    }

    // ── Actions ─────────────────────────────────────────────────────────────

    private void toggleRecording() {
        // Stopping reports the frame count and duration the manager holds after stopRecording; a
        // duration of 65432 ms, for example, shows as "1:05.43".
        if (replay.isRecording()) {
            replay.stopRecording();
            status = "Recorded " + replay.getFrameCount() + " frames";
            NotificationManager.success("Replay stopped · " + replay.getFrameCount()
                    + " frames · " + formatMs(replay.getDurationMs()));
        } else {
            replay.startRecording();
            status = "Recording...";
            NotificationManager.info("Replay recording started · frames stream in while you play");
        }
        // Runs init again so the first button switches between "Start Recording" and the red
        // recording label.
        rebuildWidgets();
    }

    private void play() {
        // Refuses only when both the recorded buffer and the playback buffer are empty; either one
        // alone is enough to proceed.
        if (replay.getFrameCount() == 0 && replay.getPlaybackFrameCount() == 0) {
            NotificationManager.warning("Nothing to play · record or load a replay first");
            return;
        }
        // A paused session continues through resume; otherwise play() is called.
        if (replay.isPaused()) {
            replay.resume();
        } else {
            replay.play();
        }
        status = "Playing";
        rebuildWidgets();
    }

    private void pause() {
        replay.pause();
        // Reads the playhead right after pausing so the status shows where it stopped.
        status = "Paused at " + formatMs(replay.getCurrentTimeMs());
        rebuildWidgets();
    }

    private void stopPlayback() {
        replay.stopPlayback();
        status = "Stopped";
        rebuildWidgets();
    }

    private void seekBy(long deltaMs) {
        // Adds the offset to the current time and hands the raw sum to seek, even when it is
        // negative or past the duration; this method does no clamping itself.
        replay.seek(replay.getCurrentTimeMs() + deltaMs);
    }

    private void saveReplay() {
        // Checks getFrameCount only, not the playback count that play() also accepts.
        if (replay.getFrameCount() == 0) {
            NotificationManager.warning("No frames to save · record something first");
            return;
        }
        try {
            Path file = replay.saveReplay();
            // Reloads the list so the new file appears in the browser right away.
            refreshRecordings();
            NotificationManager.success("Replay saved: " + file.getFileName());
            rebuildWidgets();
        } catch (Exception e) {
            // Any exception from saveReplay becomes an error notification, and the list and
            // widgets are left as they were.
            NotificationManager.error("Save failed: " + e.getMessage());
        }
    }

    private void loadSelectedRecording() {
        Path file = null;
        // A valid selection wins; with no selection or a stale index the first listed file is
        // used, and only an empty list gives up.
        if (selectedRecording >= 0 && selectedRecording < savedRecordings.size()) {
            file = savedRecordings.get(selectedRecording);
        } else if (!savedRecordings.isEmpty()) {
            file = savedRecordings.get(0);
        }
        if (file == null) {
            NotificationManager.warning("No saved replays found");
            return;
        }
        try {
            List<ReplayManager.ReplayFrame> frames = replay.loadReplay(file);
            // Hands the loaded frames straight to play with 0 as the second argument, so loading
            // leads directly into playback.
            replay.play(frames, 0);
            status = "Loaded " + frames.size() + " frames from " + file.getFileName();
            NotificationManager.success("Loaded " + file.getFileName() + " (" + frames.size() + " frames)");
            rebuildWidgets();
        } catch (Exception e) {
            NotificationManager.error("Load failed: " + e.getMessage());
        }
    }

    private void deleteSelectedRecording() {
        Path file = null;
        // Same choice as loading: with nothing selected, the first file in the list is the one
        // deleted.
        if (selectedRecording >= 0 && selectedRecording < savedRecordings.size()) {
            file = savedRecordings.get(selectedRecording);
        } else if (!savedRecordings.isEmpty()) {
            file = savedRecordings.get(0);
        }
        if (file == null) {
            NotificationManager.warning("No saved replays to delete");
            return;
        }
        try {
            replay.deleteRecording(file);
            NotificationManager.info("Deleted " + file.getFileName());
            // Reset before refreshing because the old index may now point past the end or at a
            // different file.
            selectedRecording = -1;
            refreshRecordings();
            rebuildWidgets();
        } catch (Exception e) {
            NotificationManager.error("Delete failed: " + e.getMessage());
        }
    }

    // ── Input ───────────────────────────────────────────────────────────────

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only the left button (0) selects or scrubs.
        if (button != 0) return;

        // Timeline hits are checked first and start a scrub; the file list is tested only when the
        // press missed the bar.
        if (isOnTimeline(mouseX, mouseY)) {
            scrubbing = true;
            scrubTo(mouseX);
            return;
        }

        // File list selection
        for (int i = 0; i < savedRecordings.size(); i++) {
            // Row i spans 12 px from LIST_TOP; with LIST_TOP 154, row 2 covers y 178 up to but not
            // including 190.
            int y = LIST_TOP + i * 12;
            // A click outside every row leaves the current selection unchanged.
            if (mouseY >= y && mouseY < y + 12 && mouseX >= 10 && mouseX < width - 10) {
                selectedRecording = i;
                return;
            }
        }
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Keeps seeking while the held press moves, even off the bar; scrubTo clamps the position
        // to the bar's ends.
        if (scrubbing && button == 0) {
            scrubTo(mouseX);
        }
    }

    @Override
    protected void onRelease(double mouseX, double mouseY, int button) {
        if (scrubbing && button == 0) {
            // Seeks once more at the release point before clearing the flag, so the final position
            // matches where the button was let go.
            scrubTo(mouseX);
            scrubbing = false;
        }
    }

    private boolean isOnTimeline(double mouseX, double mouseY) {
        int x0 = timelineX0();
        int w = timelineWidth();
        // The hit box is taller than the 4-pixel bar, from 4 px above its top to 8 px below,
        // matching the marker drawn in renderHero.
        return mouseX >= x0 && mouseX <= x0 + w && mouseY >= TIMELINE_Y - 4 && mouseY <= TIMELINE_Y + 8;
    }

    private void scrubTo(double mouseX) {
        long duration = replay.getDurationMs();
        // With no positive duration there is nothing to map onto, so clicks and drags do nothing.
        if (duration <= 0) return;
        // Maps the pointer to a fraction of the bar: at width 400 the bar starts at x 10 and is
        // 380 px wide, so mouseX 200 gives 0.5 and, for a 10000 ms replay, seeks to 5000 ms.
        double frac = (mouseX - timelineX0()) / timelineWidth();
        // Clamping to 0..1 pins drags past either end to the start or the end.
        frac = Math.max(0, Math.min(1, frac));
        replay.seek((long) (frac * duration));
        status = "Scrubbing · " + formatMs(replay.getCurrentTimeMs());
    }

    private int timelineX0() { return 10; }
    /**
     * Leaves a 10-pixel margin on each side, matching timelineX0.
     */
    private int timelineWidth() { return width - 20; }

    // ── Render ──────────────────────────────────────────────────────────────

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);

        Font font = Minecraft.getInstance().font;

        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7Replay Studio · " + replay.getDirectory(),
                10, 16, 0xFF6B7280);

        // ── Recording status banner ──
        boolean recording = replay.isRecording();
        int statusY = 42 - 4;
        if (recording) {
            // Flips every 400 ms of wall-clock time, giving a blinking red dot while recording.
            boolean blink = (System.currentTimeMillis() / 400) % 2 == 0;
            gui.fill(10, statusY + 2, 18, statusY + 10, blink ? 0xFFEF4444 : 0xFF7A1F1F);
        }
        // While recording, the stored status text is not shown; only the red label appears.
        DrawStringCompat.draw(gui, font,
                (recording ? "§cRECORDING · " : "§7Status: §f") +
                    (recording ? "" : (status.isEmpty() ? "Ready" : status)),
                24, statusY, recording ? 0xFFEF4444 : 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font,
                "§7Frames: §f" + replay.getFrameCount()
                        + "   §7Duration: §f" + formatMs(replay.getDurationMs())
                        + "   §7Playback: §f" + replay.getPlaybackFrameCount() + " frames",
                24, statusY + 12, 0xFF9CA3AF);

        // ── Timeline slider ──
        int x0 = timelineX0();
        int w = timelineWidth();
        gui.fill(x0, TIMELINE_Y, x0 + w, TIMELINE_Y + 4, 0xFF1E1E35);
        long duration = replay.getDurationMs();
        long position = replay.getCurrentTimeMs();
        if (duration > 0) {
            // The filled length is the elapsed share of the bar, capped at full width; 2500 of
            // 10000 ms on 380 px fills 95 px, and the marker is drawn at that x.
            int filled = (int) (w * Math.min(1.0, (double) position / duration));
            gui.fill(x0, TIMELINE_Y, x0 + filled, TIMELINE_Y + 4, 0xFF7C3AED);
            int markerX = x0 + filled;
            gui.fill(markerX - 1, TIMELINE_Y - 4, markerX + 1, TIMELINE_Y + 8, 0xFFA78BFA);

            // Recorded frame ticks for current session
            List<ReplayManager.ReplayFrame> frames = replay.getFrames();
            // Thins the ticks: 600 frames give a step of 10 (60 ticks), while 100 frames give a
            // step of 1 and a tick for each frame.
            int step = Math.max(1, frames.size() / 60);
            for (int i = 0; i < frames.size(); i += step) {
                // Each tick is placed by its timestamp relative to getDurationMs, so a frame
                // stamped 5000 ms in a 10000 ms replay lands mid-bar.
                int fx = x0 + (int) ((double) (w * frames.get(i).timestamp()) / duration);
                gui.fill(fx, TIMELINE_Y + 4, fx + 1, TIMELINE_Y + 6, 0xFF6B7280);
            }
        }
        DrawStringCompat.draw(gui, font,
                "§8" + formatMs(position) + " / " + formatMs(duration)
                        + (duration > 0 ? "  · drag to scrub" : ""),
                x0, TIMELINE_Y + 9, 0xFF6B7280);

        // When this is null, a hint replaces the position line.
        ReplayManager.ReplayFrame frame = replay.getCurrentFrame();
        int camY = TIMELINE_Y + 24;
        gui.fill(0, camY, width, camY + 24, 0xFF16162A);
        DrawStringCompat.draw(gui, font, "§6Camera", 10, camY + 3, 0xFFB0B0C0);
        if (frame != null) {
            DrawStringCompat.draw(gui, font,
                    "§7Pos: §f" + String.format("%.2f, %.2f, %.2f", frame.x(), frame.y(), frame.z())
                            + "   §7Yaw: §f" + String.format("%.1f", frame.yaw())
                            + "   §7Pitch: §f" + String.format("%.1f", frame.pitch())
                            + "   §7t: §f" + frame.timestamp() + "ms",
                    10, camY + 13, 0xFFFFFFFF);
        } else {
            DrawStringCompat.draw(gui, font,
                    "§7No frame data · record or load a replay", 10, camY + 13, 0xFF6B7280);
        }

        // ── Saved replay file browser ──
        int listTitleY = LIST_TOP - 12;
        // The title sits one row above LIST_TOP, so the first file row is drawn at LIST_TOP, where
        // onPress expects it.
        DrawStringCompat.draw(gui, font,
                "§6Saved Replays (" + savedRecordings.size() + ")", 10, listTitleY, 0xFFB0B0C0);
        if (savedRecordings.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§7None saved yet · record and press Save",
                    10, listTitleY + 12, 0xFF6B7280);
            // Nothing below the empty-list hint is drawn.
            return;
        }

        int y = listTitleY + 12;
        for (int i = 0; i < savedRecordings.size(); i++) {
            Path file = savedRecordings.get(i);
            int rowY = y + i * 12;
            if (i == selectedRecording) {
                gui.fill(8, rowY - 1, width - 8, rowY + 10, 0xFF252545);
            }
            String name = file.getFileName().toString();
            DrawStringCompat.draw(gui, font,
                    (i == selectedRecording ? "§b> " : "§7- ") + "§f" + name,
                    10, rowY, i == selectedRecording ? 0xFFA78BFA : 0xFFFFFFFF);
            // Stops drawing once a row lies more than 70 px above... below the point 70 px above
            // the bottom, keeping the list clear of the button rows; later rows are not rendered.
            if (rowY > height - 70) break;
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private static String formatMs(long ms) {
        // Formats as minutes:seconds.hundredths; 65432 ms gives 65 s and reads "1:05.43".
        long s = ms / 1000;
        return String.format("%d:%02d.%02d", s / 60, s % 60, (ms % 1000) / 10);
    }

}
