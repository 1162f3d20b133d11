/*
 * Keeps a login token, hero id, username, auto-sync flag and API base URL in memory and mirrors
 * them to a JSON file. The constructor reads the file once. After that, every setter rewrites the
 * whole file. All file access goes through resolveFile. Until it can find a path, load and save do
 * nothing and the in-memory defaults stay in effect. Credential writes and the field read in save
 * share one lock, so the token, hero id and username are written to disk as one consistent set.
 */
package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Persistent web credentials + sync preferences.
 *
 * <p>Stored as JSON at {@code config/mivetix/auth.json}, resolved lazily from the game directory
 * unless an explicit file is given.
 */
public final class AuthConfig {

    private static final Logger log = LoggerFactory.getLogger(AuthConfig.class);

    private static final String FILE_NAME = "auth.json";
    public static final String DEFAULT_BASE_URL = "https://cloud-backend.example/api";

    /**
     * Guards the credential and load writes and the field reads in save; setAutoSync and
     * setBaseUrl assign without it.
     */
    private final Object lock = new Object();
    /**
     * Null means the path comes from the game directory; once found it is cached here and reused.
     */
    private File file;

    /**
     * An empty string, not null, means "not set"; isLoggedIn treats any blank token as logged out.
     */
    private volatile String token = "";
    private volatile String heroId = "";
    private volatile String username = "";
    private volatile boolean autoSync = true;
    private volatile String baseUrl = DEFAULT_BASE_URL;

    public AuthConfig() {
        this(null);
    }

    /**
     * Passing null moves the location to the game directory. load runs right away, so a missing or
     * unreadable file leaves the defaults: logged out, autoSync on, default base URL.
     */
    public AuthConfig(File file) {
        this.file = file;
        load();
    }

    public String token() { return token; }
    public String heroId() { return heroId; }
    public String username() { return username; }
    public boolean autoSync() { return autoSync; }
    public String baseUrl() {
        // Returns the default for a blank field value, which load can store because it does not
        // apply the check that setBaseUrl does.
        return (baseUrl == null || baseUrl.isBlank()) ? DEFAULT_BASE_URL : baseUrl;
    }

    public boolean isLoggedIn() {
        return token != null && !token.isBlank();
    }

    /**
     * Each argument is trimmed and null becomes "", so (" abc ", null, "name ") stores "abc", "",
     * "name". save runs after the lock is released and takes it again to read the fields.
     */
    public void setCredentials(String token, String heroId, String username) {
        synchronized (lock) {
            this.token = token == null ? "" : token.trim();
            this.heroId = heroId == null ? "" : heroId.trim();
            this.username = username == null ? "" : username.trim();
        }
        save();
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
        save();
    }

    public void setBaseUrl(String baseUrl) {
        // Trims; null or blank input resets to the default instead of storing an empty URL.
        this.baseUrl = (baseUrl == null || baseUrl.isBlank()) ? DEFAULT_BASE_URL : baseUrl.trim();
        save();
    }

    /**
     * Only the token is cleared, so afterwards isLoggedIn is false while heroId and username keep
     * their values.
     */
    public void clearToken() {
        synchronized (lock) {
            this.token = "";
        }
        save();
    }

    /**
     * Parsing finishes before any field is assigned, so a file that fails to read or parse leaves
     * every field as it was and only logs a warning.
     */
    public void load() {
        File target = resolveFile();
        if (target == null || !target.exists()) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
            Map<String, Object> obj = Json.parseObject(text);
            synchronized (lock) {
                this.token = Json.getString(obj, "token", "");
                this.heroId = Json.getString(obj, "heroId", "");
                this.username = Json.getString(obj, "username", "");
                this.autoSync = Json.getBoolean(obj, "autoSync", true);
                this.baseUrl = Json.getString(obj, "baseUrl", DEFAULT_BASE_URL);
            }
            log.info("Loaded auth config (loggedIn={}, user={})", isLoggedIn(), username.isBlank() ? "-" : username);
        } catch (Exception e) {
            log.warn("Failed to load auth config, continuing logged out: {}", e.toString());
        }
    }

    /**
     * Writes all five fields as one JSON object in a fixed key order and creates the parent
     * directory if needed. Failures are only logged, so callers get no signal and disk may lag
     * behind memory.
     */
    public void save() {
        File target = resolveFile();
        if (target == null) {
            return;
        }
        synchronized (lock) {
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                java.util.LinkedHashMap<String, Object> obj = new java.util.LinkedHashMap<>();
                obj.put("token", token);
                obj.put("heroId", heroId);
                obj.put("username", username);
                obj.put("autoSync", autoSync);
                // Writes the raw field, not baseUrl(), so a blank value loaded from the file is
                // written back blank.
                obj.put("baseUrl", baseUrl);
                Files.write(target.toPath(), Json.write(obj).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                log.warn("Failed to save auth config: {}", e.toString());
            }
        }
    }

    public File file() {
        return resolveFile();
    }

    /**
     * An explicit file always wins. Otherwise the path is built from gameDirectory of the Minecraft
     * instance and cached in the field. It returns null while that is unavailable, which makes
     * load() and save() no-ops.
     */
    private File resolveFile() {
        if (file != null) {
            return file;
        }
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc == null || mc.gameDirectory == null) {
                return null;
            }
            File dir = new File(mc.gameDirectory, "config/mivetix");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Cached before save is called below: save calls resolveFile again, gets this field
            // back, and so does not recurse.
            file = new File(dir, FILE_NAME);
            if (!file.exists()) {
                // Create the file with the current (default) values.
                save();
            }
        } catch (Throwable t) {
            return file;
        }
        return file;
    }

    /**
     * Reports whether a token exists but never the token itself. Calling file() can trigger path
     * resolution and create the file.
     */
    public Map<String, Object> describe() {
        java.util.LinkedHashMap<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("loggedIn", isLoggedIn());
        map.put("heroId", heroId);
        map.put("username", username);
        map.put("autoSync", autoSync);
        map.put("baseUrl", baseUrl());
        map.put("file", file() != null ? file().getAbsolutePath() : "(unresolved)");
        return map;
    }
}
