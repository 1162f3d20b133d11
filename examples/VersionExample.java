/*
 * Shows adapter lookup by version. 1.21.4 has three 1.21 adapters to choose from, so priority
 * decides. 1.20.1 matches only the 1.20.4 vanilla adapter, through its major.minor. 1.19.2 matches
 * none and prints "no adapter".
 */
import com.mivetix.api.version.MinecraftVersion;
import com.mivetix.version.adapter.FabricAdapter;
import com.mivetix.version.adapter.NeoForgeAdapter;
import com.mivetix.version.adapter.VanillaAdapter;
import com.mivetix.version.container.VersionContainerImpl;

import java.util.List;

/**
 * Registers adapters for two game lines in a VersionContainerImpl, then looks up the adapter that
 * serves each of a few versions: the highest-priority adapter whose major.minor matches.
 */
public class VersionExample {

    public static void main(String[] args) {
        VersionContainerImpl versions = new VersionContainerImpl();
        MinecraftVersion v121 = MinecraftVersion.parse("1.21");
        versions.register(new VanillaAdapter(MinecraftVersion.parse("1.20.4"), 1));
        versions.register(new VanillaAdapter(v121, 1));
        // The NeoForge and Fabric adapters take a loader version string instead of an explicit
        // priority, so their priority comes from the adapter class and is shown in the printout.
        versions.register(new NeoForgeAdapter(v121, "21.1.77"));
        versions.register(new FabricAdapter(v121, "0.16.9"));

        for (String wanted : List.of("1.21.4", "1.20.1", "1.19.2")) {
            System.out.println(wanted + " -> " + versions.findAdapter(wanted)
                    .map(a -> a.getClass().getSimpleName() + " for " + a.supportedVersion() + ", priority " + a.priority())
                    .orElse("no adapter"));
        }
        // No adapter names 1.21.4 exactly; the print shows what currentVersion reports for it,
        // next to the registered versions.
        versions.setCurrent(MinecraftVersion.parse("1.21.4"));
        System.out.println("supported: " + versions.supportedVersions() + ", current: " + versions.currentVersion());
    }
}
