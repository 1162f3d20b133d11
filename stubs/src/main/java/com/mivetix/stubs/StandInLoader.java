// Stand-in for the mod loader: finds each fabric.mod.json on the classpath and gives its mods, entrypoints and mixin configs.
package com.mivetix.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class StandInLoader implements FabricLoader {
    /** One mod read from its fabric.mod.json. */
    public record Mod(String id, String name, String version, Map<String, List<String>> entrypoints,
                      List<String> mixinConfigs, URL source) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() { return this; }

        @Override
        public String getId() { return id; }

        @Override
        public String getName() { return name; }
    }

    private static StandInLoader instance;
    private final ClassLoader classLoader;
    private final List<Mod> mods = new ArrayList<>();

    private StandInLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
        try {
            Enumeration<URL> files = classLoader.getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    mods.add(read(json, url));
                } catch (Exception e) {
                    // A malformed fabric.mod.json is only noted here and skipped, while Fabric
                    // Loader stops the launch with an error.
                    StandInGame.note("unreadable fabric.mod.json at " + url + ": " + e);
                }
            }
        } catch (Exception e) {
            StandInGame.note("classpath scan for fabric.mod.json failed: " + e);
        }
    }

    /** The loader of this run; it reads the classpath on first use. */
    public static synchronized StandInLoader get() {
        if (instance == null) {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            instance = new StandInLoader(cl != null ? cl : StandInLoader.class.getClassLoader());
        }
        return instance;
    }

    private static Mod read(JsonObject json, URL source) {
        // A missing id or version falls back to "?" in this stub, while Fabric Loader rejects a
        // fabric.mod.json that lacks either.
        String id = string(json, "id", "?");
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints") && json.get("entrypoints").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                // Each entry is "com.x.Y" or {"value": "com.x.Y"}.
                for (JsonElement v : e.getValue().isJsonArray() ? e.getValue().getAsJsonArray()
                        : List.of(e.getValue())) {
                    classes.add(v.isJsonObject() ? string(v.getAsJsonObject(), "value", "") : v.getAsString());
                }
                entrypoints.put(e.getKey(), classes);
            }
        }
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins") && json.get("mixins").isJsonArray()) {
            for (JsonElement v : json.getAsJsonArray("mixins")) {
                mixins.add(v.isJsonObject() ? string(v.getAsJsonObject(), "config", "") : v.getAsString());
            }
        }
        return new Mod(id, string(json, "name", id), string(json, "version", "?"), entrypoints, mixins, source);
    }

    private static String string(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }

    public ClassLoader getClassLoader() { return classLoader; }

    public List<Mod> mods() { return List.copyOf(mods); }

    @Override
    public Collection<ModContainer> getAllMods() { return List.copyOf(mods); }

    /** Each mod's entrypoint class names under this key, as "modId class". */
    public List<String[]> entrypoints(String key) {
        List<String[]> found = new ArrayList<>();
        for (Mod m : mods) {
            for (String c : m.entrypoints().getOrDefault(key, List.of())) found.add(new String[] {m.id(), c});
        }
        return found;
    }

    /** A new instance of an entrypoint class, checked against the type its key expects. */
    public <T> T instantiate(String className, Class<T> type) throws ReflectiveOperationException {
        Class<?> c = Class.forName(className, true, classLoader);
        if (!type.isAssignableFrom(c)) {
            throw new ClassCastException(className + " does not implement " + type.getName());
        }
        // Only a no-argument constructor is used, while Fabric's default language adapter also
        // accepts "Class::field" and "Class::method" entrypoints.
        return type.cast(c.getDeclaredConstructor().newInstance());
    }
}
