package com.mivetix.mod.feature.replay;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Manages replay recording state and the list of recordings.
 *
 * <p>A recording is the player's camera (position, yaw, pitch) sampled once per client tick,
 * with times relative to the start of the take. Takes are saved as text files in
 * {@code <game>/mivetix-replays} and played back on a wall clock: the current frame is the last
 * one at or before the playback time, so nothing has to tick playback.</p>
 */
public class ReplayManager {
    private static final Logger log = LoggerFactory.getLogger(ReplayManager.class);
    private static final List<String> recordings = new ArrayList<>();
    private static boolean recording = false;
    private static String status = "Ready";
    private static long startTime = 0;
    public static void startRecording() { get().newTake(); recording=true; status="Recording..."; startTime=System.currentTimeMillis(); String n="Recording "+(recordings.size()+1); recordings.add(0,n); log.info("Started recording: {}",n); }
    public static void stopRecording() { if(!recording) return; recording=false; long d=(System.currentTimeMillis()-startTime)/1000; status="Ready ("+d+"s)"; log.info("Stopped recording ({}s)",d); }
    public static void deleteRecording(int i) { if(i>=0&&i<recordings.size()){String n=recordings.remove(i);log.info("Deleted recording: {}",n);} }
    public static boolean isRecording(){return recording;} public static String getStatus(){return status;}
    public static List<String> getRecordings(){return List.copyOf(recordings);}

    /** One camera sample; {@code timestamp} is ms since the start of the take. */
    public record ReplayFrame(long timestamp, double x, double y, double z, float yaw, float pitch) {}

    /** 30 minutes at 20 ticks a second; a take stops by itself when it reaches this. */
    private static final int MAX_FRAMES = 36_000;
    private static final String HEADER = "MIVETIX-REPLAY 1";
    private static final String EXT = ".mvr";
    private static final DateTimeFormatter FILE_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");
    private static final ReplayManager INSTANCE = new ReplayManager();

    private final List<ReplayFrame> frames = new ArrayList<>();
    private List<ReplayFrame> playback = List.of();
    private boolean playing;
    private boolean paused;
    /** Playback time when playback last started, resumed or seeked. */
    private long positionMs;
    /** Wall clock at that moment. */
    private long resumedAt;

    public static ReplayManager get() { return INSTANCE; }

    /** Clears the previous take and ends any playback, so the timeline shows the new take. */
    private synchronized void newTake() {
        frames.clear();
        playback = List.of();
        playing = false;
        paused = false;
        positionMs = 0;
    }

    /** Appends a camera sample while recording; ignored otherwise. */
    public synchronized void recordFrame(double x, double y, double z, float yaw, float pitch) {
        if (!recording) return;
        if (frames.size() >= MAX_FRAMES) {
            log.warn("Replay reached {} frames; recording stopped", MAX_FRAMES);
            stopRecording();
            return;
        }
        frames.add(new ReplayFrame(System.currentTimeMillis() - startTime, x, y, z, yaw, pitch));
    }

    /** Frames of the current (or last) take. */
    public synchronized int getFrameCount() { return frames.size(); }

    /** Frames loaded for playback. */
    public synchronized int getPlaybackFrameCount() { return playback.size(); }

    /**
     * Length of the timeline: the playback list once something is played or loaded, the running
     * time while recording, else the last take.
     */
    public synchronized long getDurationMs() {
        if (!playback.isEmpty()) return playback.get(playback.size() - 1).timestamp();
        if (recording) return System.currentTimeMillis() - startTime;
        return frames.isEmpty() ? 0 : frames.get(frames.size() - 1).timestamp();
    }

    /** The frames on the timeline: the playback list if there is one, else the take. */
    public synchronized List<ReplayFrame> getFrames() {
        return List.copyOf(playback.isEmpty() ? frames : playback);
    }

    /** Plays the loaded replay again, or the last take when nothing is loaded. */
    public synchronized void play() {
        play(playback.isEmpty() ? List.copyOf(frames) : playback, 0);
    }

    /** Starts playback of {@code list} at frame {@code startIndex} (clamped into range). */
    public synchronized void play(List<ReplayFrame> list, int startIndex) {
        if (list == null || list.isEmpty()) {
            log.info("Nothing to play");
            return;
        }
        playback = List.copyOf(list);
        int i = Math.max(0, Math.min(startIndex, playback.size() - 1));
        positionMs = playback.get(i).timestamp();
        resumedAt = System.currentTimeMillis();
        playing = true;
        paused = false;
        log.info("Playing replay: {} frames from frame {}", playback.size(), i);
    }

    public synchronized void pause() {
        if (!playing || paused) return;
        positionMs = getCurrentTimeMs();
        paused = true;
    }

    public synchronized void resume() {
        if (!paused) return;
        paused = false;
        resumedAt = System.currentTimeMillis();
    }

    public synchronized boolean isPaused() { return paused; }

    /** Ends playback and rewinds; the loaded frames stay for the next play(). */
    public synchronized void stopPlayback() {
        playing = false;
        paused = false;
        positionMs = 0;
    }

    /** Moves the playback time, kept within 0..duration. */
    public synchronized void seek(long ms) {
        positionMs = Math.max(0, Math.min(ms, getDurationMs()));
        resumedAt = System.currentTimeMillis();
    }

    /** Playback time in ms; it advances with the wall clock while playing and stops at the end. */
    public synchronized long getCurrentTimeMs() {
        if (!playing || paused) return positionMs;
        return Math.min(getDurationMs(), positionMs + System.currentTimeMillis() - resumedAt);
    }

    /**
     * The camera at the current time: the newest frame while recording, else the last frame at or
     * before the playback time. Null when there are no frames.
     */
    public synchronized ReplayFrame getCurrentFrame() {
        if (recording) return frames.isEmpty() ? null : frames.get(frames.size() - 1);
        List<ReplayFrame> source = playback.isEmpty() ? frames : playback;
        if (source.isEmpty()) return null;
        long t = getCurrentTimeMs();
        // Binary search for the last frame with timestamp <= t; before the first frame, the first.
        int lo = 0, hi = source.size() - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (source.get(mid).timestamp() <= t) lo = mid; else hi = mid - 1;
        }
        return source.get(lo);
    }

    /** {@code <game>/mivetix-replays}; created on the first save. */
    public Path getDirectory() {
        File base = new File(".");
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gameDirectory != null) base = mc.gameDirectory;
        } catch (Throwable ignored) {
            // No game instance yet: relative to the working directory.
        }
        return new File(base, "mivetix-replays").toPath();
    }

    /** Writes the current take to a new file named after the current time. */
    public Path saveReplay() throws IOException {
        List<ReplayFrame> take;
        synchronized (this) {
            take = List.copyOf(frames);
        }
        if (take.isEmpty()) throw new IOException("No frames recorded");
        Path dir = getDirectory();
        Files.createDirectories(dir);
        String stamp = LocalDateTime.now().format(FILE_STAMP);
        Path file = dir.resolve("replay_" + stamp + EXT);
        // Two saves in the same second get _2, _3, ...
        for (int n = 2; Files.exists(file); n++) file = dir.resolve("replay_" + stamp + "_" + n + EXT);
        StringBuilder sb = new StringBuilder(HEADER).append('\n');
        for (ReplayFrame f : take) {
            // One frame per line: "t x y z yaw pitch"; append(double) is locale-independent.
            sb.append(f.timestamp()).append(' ').append(f.x()).append(' ').append(f.y()).append(' ')
                    .append(f.z()).append(' ').append(f.yaw()).append(' ').append(f.pitch()).append('\n');
        }
        Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        log.info("Saved replay {} ({} frames)", file.getFileName(), take.size());
        return file;
    }

    /** Reads a file written by {@link #saveReplay()}; it does not start playback. */
    public List<ReplayFrame> loadReplay(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        if (lines.isEmpty() || !HEADER.equals(lines.get(0).trim())) {
            throw new IOException("Not a MiveTix replay: " + file.getFileName());
        }
        List<ReplayFrame> out = new ArrayList<>();
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty()) continue;
            String[] p = line.split("\\s+");
            try {
                if (p.length != 6) throw new NumberFormatException(p.length + " fields");
                out.add(new ReplayFrame(Long.parseLong(p[0]), Double.parseDouble(p[1]),
                        Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                        Float.parseFloat(p[4]), Float.parseFloat(p[5])));
            } catch (NumberFormatException e) {
                throw new IOException("Bad frame on line " + (i + 1) + " of " + file.getFileName() + ": " + e.getMessage());
            }
        }
        log.info("Loaded replay {} ({} frames)", file.getFileName(), out.size());
        return out;
    }

    /** Saved replay files, newest first; empty when the folder does not exist yet. */
    public List<Path> listRecordings() {
        Path dir = getDirectory();
        List<Path> files = new ArrayList<>();
        if (!Files.isDirectory(dir)) return files;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*" + EXT)) {
            for (Path f : stream) files.add(f);
        } catch (IOException e) {
            log.warn("Could not list replays in {}", dir, e);
        }
        // Names carry the save time, so reverse name order is newest first.
        files.sort(Comparator.comparing((Path f) -> f.getFileName().toString()).reversed());
        return files;
    }

    /** Deletes a saved replay; only files inside the replay folder are touched. */
    public void deleteRecording(Path file) throws IOException {
        Path dir = getDirectory().toAbsolutePath().normalize();
        Path target = file.toAbsolutePath().normalize();
        if (!dir.equals(target.getParent())) throw new IOException("Not a replay file: " + file);
        Files.deleteIfExists(target);
        log.info("Deleted replay {}", target.getFileName());
    }
}
