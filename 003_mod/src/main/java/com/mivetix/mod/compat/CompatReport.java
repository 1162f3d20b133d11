/*
 * Builds a compatibility report once from the running client. It checks the target version
 * reported by McCompat, reads fabric.mod.json, the mixin config and the English language file from
 * the class path, and compares the Java feature version with 17. Each check becomes a Row with a
 * label, a display value and a pass flag, all collected in fromResources. rows(), allAxesLoaded()
 * and headline() only read that fixed list afterwards. JSON that cannot be read is logged and
 * treated like a missing file.
 */
package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The compatibility badge: what this jar was built for and whether the files it needs at run
 * time are on the class path. One row per axis: build target, mod metadata, mixin config,
 * language file, Java runtime.
 */
public final class CompatReport {

    private static final Logger log = LoggerFactory.getLogger(CompatReport.class);

    /** Oldest Java the mod is compiled for. */
    private static final int MIN_JAVA = 17;

    /**
     * One line of the badge; a row with ok false makes the whole report fail.
     */
    public record Row(String label, String value, boolean ok) {}

    private final String targetVersion;
    private final String modVersion;
    private final List<Row> rows;

    private CompatReport(String targetVersion, String modVersion, List<Row> rows) {
        this.targetVersion = targetVersion;
        this.modVersion = modVersion;
        // Copied into an unmodifiable list, so rows() can hand it out as is.
        this.rows = List.copyOf(rows);
    }

    /** Reads the bundled resources once; a missing or unreadable file makes its row fail. */
    public static CompatReport fromResources(String modVersion) {
        ClassLoader cl = CompatReport.class.getClassLoader();
        List<Row> rows = new ArrayList<>();

        String target = McCompat.mcVersionName();
        // The target passes unless McCompat reports "unknown".
        boolean targetOk = !"unknown".equals(target);
        rows.add(new Row("Build target", targetOk ? "Minecraft " + target : "mivetix-target.txt missing", targetOk));

        Map<String, Object> meta = readJson(cl, "fabric.mod.json");
        String id = meta == null ? "" : Json.getString(meta, "id", "");
        // Passes only when the id is exactly "mivetix"; a missing file gives an empty id and
        // fails.
        boolean metaOk = "mivetix".equals(id);
        rows.add(new Row("Mod metadata",
                meta == null ? "fabric.mod.json missing" : metaOk ? id + " " + Json.getString(meta, "version", "?") : "unexpected id '" + id + "'",
                metaOk));

        // Mixin classes are looked up as .class resources: loading them would trip Mixin's guard.
        Map<String, Object> mixins = readJson(cl, "mivetix.mixins.json");
        int declared = 0;
        int present = 0;
        if (mixins != null) {
            String pkg = Json.getString(mixins, "package", "");
            for (String side : new String[] { "mixins", "client" }) {
                List<Object> names = Json.getList(mixins, side);
                if (names == null) continue;
                for (Object n : names) {
                    declared++;
                    // Example: package "a.b" and entry "C" give a.b.C, which is looked up as
                    // a/b/C.class. An empty package uses the entry name alone.
                    String path = (pkg.isEmpty() ? "" : pkg + ".") + n;
                    if (cl.getResource(path.replace('.', '/') + ".class") != null) present++;
                }
            }
        }
        // A config that declares no mixins also fails. Example: 3 of 4 classes found shows "3/4
        // mixins" and fails.
        boolean mixinsOk = mixins != null && declared > 0 && present == declared;
        rows.add(new Row("Mixin config",
                mixins == null ? "mivetix.mixins.json missing" : present + "/" + declared + " mixins",
                mixinsOk));

        Map<String, Object> lang = readJson(cl, "assets/mivetix/lang/en_us.json");
        // An empty JSON object counts as present but fails the check.
        rows.add(new Row("Language", lang == null ? "en_us.json missing" : lang.size() + " keys", lang != null && !lang.isEmpty()));

        // feature() is the major version, e.g. 21 for Java 21.0.2, which gives "Java 21 (needs
        // 17+)" and a pass.
        int java = Runtime.version().feature();
        rows.add(new Row("Java runtime", "Java " + java + " (needs " + MIN_JAVA + "+)", java >= MIN_JAVA));

        // A null mod version is shown as "?".
        return new CompatReport(target, modVersion == null ? "?" : modVersion, rows);
    }

    public List<Row> rows() {
        return rows;
    }

    public boolean allAxesLoaded() {
        for (Row r : rows) if (!r.ok()) return false;
        return true;
    }

    /** "COMPATIBLE · 5/5 axes loaded" or "CHECK BUILD · 2 of 5 axes missing". */
    public String headline() {
        // With five rows and two failing, the result is "CHECK BUILD · 2 of 5 axes missing".
        int failed = 0;
        for (Row r : rows) if (!r.ok()) failed++;
        return failed == 0
                ? "COMPATIBLE · " + rows.size() + "/" + rows.size() + " axes loaded"
                : "CHECK BUILD · " + failed + " of " + rows.size() + " axes missing";
    }

    public String targetVersion() {
        return targetVersion;
    }

    public String modVersion() {
        return modVersion;
    }

    private static Map<String, Object> readJson(ClassLoader cl, String resource) {
        // An absent resource gives a null stream; try-with-resources skips closing a null, and the
        // method returns null.
        try (InputStream in = cl.getResourceAsStream(resource)) {
            if (in == null) return null;
            return Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Throwable t) {
            log.warn("Could not read {}: {}", resource, t.toString());
            return null;
        }
    }
}
