/*
 * Parses a few version ids, picks a performance profile from the detected hardware and tunes it,
 * then keeps two values in a config under a temporary directory. The ConfigValue handles are made
 * once and read again after save and load, so the second print shows what the reload left in the
 * config.
 */
import com.mivetix.api.config.Config;
import com.mivetix.api.config.ConfigValue;
import com.mivetix.api.performance.hardware.HardwareInfo;
import com.mivetix.api.performance.profile.PerformanceProfile;
import com.mivetix.api.version.MinecraftVersion;
import com.mivetix.core.config.ConfigManagerImpl;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The api classes with logic: version parsing, hardware detection, a performance profile picked
 * from the hardware and adjusted (values are clamped), and typed ConfigValues over a core config.
 */
public class ApiExample {

    public static void main(String[] args) throws Exception {
        // The four ids differ only in their suffix, so the printed type shows how parse treats
        // each kind of suffix.
        for (String id : new String[] {"1.21.5", "1.21-pre1", "1.20.4-rc2", "1.21.5-snapshot"}) {
            MinecraftVersion v = MinecraftVersion.parse(id);
            System.out.printf("%-16s -> %s %s, at least 1.21: %s%n", id, v, v.type(), v.isAtLeast(1, 21));
        }

        HardwareInfo hw = HardwareInfo.detect();
        System.out.println("hardware: " + hw.summary());
        // Low-end is checked first, so LOW wins if both tests hold; MEDIUM is the fallback when
        // neither does.
        PerformanceProfile profile = hw.isLowEnd() ? PerformanceProfile.LOW
                : hw.isHighEnd() ? PerformanceProfile.ULTRA : PerformanceProfile.MEDIUM;
        // 100 and 144 are only requests: the printed render distance and target fps are whatever
        // the profile's clamping leaves.
        PerformanceProfile tuned = profile.withRenderDistance(100).withTargetFps(144).withName("Tuned");
        System.out.printf("profile: %s (low-end hardware: %s) -> %s: render distance %d, target %d, max %d fps, high-end: %s%n",
                profile.name(), hw.isLowEnd(), tuned.name(), tuned.renderDistance(), tuned.targetFps(), tuned.maxFps(),
                tuned.isHighEnd());

        // A new temporary directory on each run, so no config file from an earlier run affects the
        // "before" values.
        Path dir = Files.createTempDirectory("mivetix-api-example");
        Config config = new ConfigManagerImpl(dir).create("main", "example");
        // The first print reads these handles before any set, so it shows what the new config
        // gives for each key with these values passed in.
        ConfigValue<Integer> distance = ConfigValue.of(config, "renderDistance", profile.renderDistance());
        // The enum form also takes the class, since the type parameter alone is not available at
        // run time.
        ConfigValue<MinecraftVersion.VersionType> channel =
                ConfigValue.of(config, "channel", MinecraftVersion.VersionType.RELEASE, MinecraftVersion.VersionType.class);
        System.out.println("config before: renderDistance=" + distance.get() + ", channel=" + channel.get());
        distance.set(tuned.renderDistance());
        channel.set(MinecraftVersion.VersionType.SNAPSHOT);
        // The values are saved and then loaded back, so the next print shows them after the
        // reload.
        config.save();
        config.load();
        System.out.println("config after save and load: renderDistance=" + distance.get() + ", channel=" + channel.get());
    }
}
