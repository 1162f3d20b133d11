// Stand-in for the mod's web services (account, cosmetics, plan, progress, telemetry, cloud sync, update feed) on localhost; not the real backend.
package com.mivetix.stubs.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * A small HTTP server that answers every call of the mod's WebApi and UpdateChecker.
 *
 * <p>Sign-in accepts the accounts of standin-accounts.properties (username=password) and
 * refuses any other pair. The plan answers free for everyone; only {@link #setPlanForTest} sets
 * another. Telemetry, sessions and progress are recorded in memory. The cloud-sync store keeps what
 * is put and returns it. The update feed serves the release document file it was given, read at
 * each request. All state lives in memory and ends with the process.
 *
 * <p>Start: {@code java -cp stubs.jar:gson.jar com.mivetix.stubs.web.StandInWebServer
 * [--port 8787] [--release release.json]} (or -Dmivetix.web.port / -Dmivetix.web.release).
 * The mod's base URL is then {@code http://localhost:8787/api}, the update feed
 * {@code http://localhost:8787/api/mod/updates}.
 */
public final class StandInWebServer {

    public static final int DEFAULT_PORT = 8787;
    /** The update feed path, as in the mod's default update URL. */
    public static final String UPDATE_PATH = "/api/mod/updates";

    private static final String[][] CATALOG = {
        {"cape_classic", "Classic Cape", "cape", "common"},
        {"cape_hero", "Hero Cape", "cape", "rare"},
        {"wings_dragon", "Dragon Wings", "wings", "epic"},
        {"aura_fire", "Fire Aura", "aura", "rare"},
        {"hat_crown", "Royal Crown", "hat", "epic"},
    };
    /** Every account starts owning these catalog entries, none equipped. */
    private static final List<String> STARTER_OWNED = List.of("cape_classic", "aura_fire");
    /** The milestones the mod reports, for the overall percent. */
    private static final List<String> MILESTONES = List.of("account_linked", "opened_mod_menu", "screenshot_taken",
            "zoom_used", "fullbright_used", "cosmetic_equipped", "hud_customised");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer http;
    private final Path releaseDocument;
    private volatile boolean verbose;

    // All state is guarded by this object's lock.
    private final Map<String, String> passwords = new LinkedHashMap<>();          // lower-case name -> password
    private final Map<String, String> names = new LinkedHashMap<>();              // lower-case name -> name as listed
    private final Map<String, String> tokens = new LinkedHashMap<>();             // token -> name
    private final Map<String, Map<String, Map<String, Object>>> owned = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final Map<String, String> plans = new LinkedHashMap<>();
    private final Map<String, Set<String>> progress = new LinkedHashMap<>();      // name -> product/key
    private final Map<String, Map<String, Object>> syncStore = new LinkedHashMap<>(); // name/type -> record
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final List<Map<String, Object>> sessions = new ArrayList<>();

    /**
     * @param port            the port on localhost (0 picks a free one)
     * @param releaseDocument the update document to serve, or null for none (404)
     */
    public StandInWebServer(int port, Path releaseDocument) throws IOException {
        this.releaseDocument = releaseDocument;
        loadAccounts();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("mivetix.web.port", DEFAULT_PORT);
        String release = System.getProperty("mivetix.web.release");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--release" -> release = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]
                        + " (use --port N, --release FILE)");
            }
        }
        StandInWebServer server = new StandInWebServer(port, release == null ? null : Path.of(release));
        server.verbose = true;
        server.start();
        System.out.println("Stand-in web server on " + server.baseUrl() + " (accounts: " + server.accountNames()
                + "); update feed " + server.updateUrl() + (release == null ? " (no release document given)" : " serves " + release));
        System.out.println("Point the mod at it: \"baseUrl\": \"" + server.baseUrl() + "\" in <gameDir>/config/mivetix/auth.json");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for auth.json "baseUrl". */
    public String baseUrl() {
        return "http://localhost:" + port() + "/api";
    }

    /** The update check URL. */
    public String updateUrl() {
        return "http://localhost:" + port() + UPDATE_PATH;
    }

    /** For tests only: the plan id ("free", "pro", ...) that the account's plan reply carries from now on. */
    public synchronized void setPlanForTest(String username, String planId) {
        plans.put(username.toLowerCase(), planId);
    }

    /** The telemetry events received so far. */
    public synchronized List<Map<String, Object>> events() {
        return List.copyOf(events);
    }

    /** The session reports received so far. */
    public synchronized List<Map<String, Object>> sessions() {
        return List.copyOf(sessions);
    }

    /** The "product/key" milestones recorded for the account. */
    public synchronized Set<String> progressOf(String username) {
        return Set.copyOf(progress.getOrDefault(username.toLowerCase(), Set.of()));
    }

    /** The JSON text stored for the account under the sync type, or null. */
    public synchronized String syncData(String username, String type) {
        Map<String, Object> record = syncStore.get(username.toLowerCase() + "/" + type);
        return record == null ? null : (String) record.get("data");
    }

    private synchronized List<String> accountNames() {
        return List.copyOf(names.values());
    }

    private void loadAccounts() throws IOException {
        Properties props = new Properties();
        try (InputStream in = StandInWebServer.class.getResourceAsStream("/standin-accounts.properties")) {
            if (in == null) {
                throw new IOException("standin-accounts.properties is not on the class path");
            }
            props.load(in);
        }
        for (String name : props.stringPropertyNames()) {
            passwords.put(name.toLowerCase(), props.getProperty(name));
            names.put(name.toLowerCase(), name);
        }
    }

    // --------------------------------------------------------------------
    // Routing
    // --------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status;
        Object reply;
        try {
            Map<String, Object> body = readBody(ex);
            Object[] result = route(method, path, body, user(ex));
            status = (Integer) result[0];
            reply = result[1];
        } catch (RuntimeException e) {
            status = 400;
            reply = error("Bad request: " + e.getMessage());
        }
        if (verbose) {
            System.out.println(method + " " + path + " -> " + status);
        }
        // The release document is passed through as its own text.
        byte[] bytes = (reply instanceof String s ? s : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns {status, reply}; user is the signed-in account name or null. */
    private synchronized Object[] route(String method, String path, Map<String, Object> body, String user) throws IOException {
        String route = method + " " + path;
        // Calls that need no sign-in.
        switch (route) {
            case "POST /api/auth/login" -> {
                return login(str(body, "identifier"), str(body, "password"));
            }
            case "GET /api/cosmetics/catalog" -> {
                List<Map<String, Object>> items = new ArrayList<>();
                for (String[] c : CATALOG) {
                    items.add(cosmetic(c));
                }
                return ok(Map.of("cosmetics", items));
            }
            case "GET " + UPDATE_PATH -> {
                if (releaseDocument == null || !Files.isRegularFile(releaseDocument)) {
                    return new Object[] {404, error("No release document")};
                }
                return new Object[] {200, Files.readString(releaseDocument, StandardCharsets.UTF_8)};
            }
            case "POST /api/events" -> {
                // Telemetry is recorded signed in or not.
                events.add(body);
                return ok(Map.of("ok", true));
            }
            default -> { }
        }
        if (!path.startsWith("/api/") || !knownSignedInPath(path)) {
            return new Object[] {404, error("Not found: " + method + " " + path)};
        }
        if (user == null) {
            return new Object[] {401, error("Not signed in")};
        }
        String key = user.toLowerCase();
        switch (route) {
            case "POST /api/auth/logout" -> {
                tokens.values().removeIf(user::equals);
                return ok(Map.of("ok", true));
            }
            case "GET /api/me" -> {
                return ok(Map.of("user", userInfo(user)));
            }
            case "GET /api/profile" -> {
                Map<String, Object> profile = new LinkedHashMap<>(userInfo(user));
                profile.putAll(profiles.getOrDefault(key, Map.of()));
                return ok(Map.of("user", profile));
            }
            case "PUT /api/profile" -> {
                profiles.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(body);
                return ok(Map.of("ok", true));
            }
            case "GET /api/friends" -> {
                return ok(Map.of("friends", List.of()));
            }
            case "GET /api/cosmetics/owned" -> {
                return ok(Map.of("owned", new ArrayList<>(ownedOf(key).values())));
            }
            case "POST /api/cosmetics/equip" -> {
                return equip(key, str(body, "id"), "equip".equals(str(body, "action")));
            }
            case "POST /api/sessions" -> {
                sessions.add(body);
                String id = str(body, "sessionId");
                return ok(Map.of("sessionId", id.isEmpty() ? UUID.randomUUID().toString() : id));
            }
            case "GET /api/plan" -> {
                return ok(plan(plans.getOrDefault(key, "free")));
            }
            case "POST /api/progress" -> {
                progress.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(str(body, "product") + "/" + str(body, "key"));
                return ok(Map.of("ok", true));
            }
            case "GET /api/progress" -> {
                return ok(progressReport(key));
            }
            default -> { }
        }
        if (!path.startsWith("/api/sync/") || !(method.equals("GET") || method.equals("PUT"))) {
            return new Object[] {405, error("Method not allowed: " + method + " " + path)};
        }
        // GET or PUT /api/sync/{type}
        String type = path.substring("/api/sync/".length());
        if (method.equals("GET")) {
            Map<String, Object> record = syncStore.get(key + "/" + type);
            return ok(record == null ? Map.of("exists", false) : record);
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("exists", true);
        record.put("data", body.get("data") instanceof String s ? s : gson.toJson(body.get("data")));
        record.put("hash", str(body, "hash"));
        record.put("updatedAt", Instant.now().toString());
        syncStore.put(key + "/" + type, record);
        return ok(Map.of("ok", true, "updatedAt", record.get("updatedAt")));
    }

    private static boolean knownSignedInPath(String path) {
        return List.of("/api/auth/logout", "/api/me", "/api/profile", "/api/friends", "/api/cosmetics/owned",
                "/api/cosmetics/equip", "/api/sessions", "/api/plan", "/api/progress").contains(path)
                || (path.startsWith("/api/sync/") && path.length() > "/api/sync/".length());
    }

    // --------------------------------------------------------------------
    // Answers
    // --------------------------------------------------------------------

    private Object[] login(String identifier, String password) {
        String key = identifier.trim().toLowerCase();
        String expected = passwords.get(key);
        if (expected == null || !expected.equals(password)) {
            return new Object[] {401, error("Invalid username or password")};
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, names.get(key));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("token", token);
        reply.putAll(userInfo(names.get(key)));
        return ok(reply);
    }

    private Object[] equip(String key, String id, boolean equip) {
        Map<String, Object> item = ownedOf(key).get(id);
        if (item == null) {
            return new Object[] {404, error("Cosmetic not in owned list: " + id)};
        }
        if (equip) {
            // One equipped cosmetic per type.
            for (Map<String, Object> other : ownedOf(key).values()) {
                if (other.get("type").equals(item.get("type"))) {
                    other.put("equipped", false);
                }
            }
        }
        item.put("equipped", equip);
        return ok(Map.of("ok", true));
    }

    private Map<String, Map<String, Object>> ownedOf(String key) {
        return owned.computeIfAbsent(key, k -> {
            Map<String, Map<String, Object>> items = new LinkedHashMap<>();
            for (String[] c : CATALOG) {
                if (STARTER_OWNED.contains(c[0])) {
                    Map<String, Object> item = cosmetic(c);
                    item.put("modelPath", "");
                    item.put("equipped", false);
                    items.put(c[0], item);
                }
            }
            return items;
        });
    }

    private static Map<String, Object> plan(String planId) {
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("plan", planId);
        plan.put("planName", planId.isEmpty() ? "" : Character.toUpperCase(planId.charAt(0)) + planId.substring(1));
        plan.put("admin", false);
        plan.put("entitlements", Map.of());
        plan.put("credits", 0);
        return plan;
    }

    private Map<String, Object> progressReport(String key) {
        Set<String> done = progress.getOrDefault(key, Set.of());
        List<Map<String, Object>> milestones = new ArrayList<>();
        int count = 0;
        for (String m : MILESTONES) {
            boolean isDone = done.contains("hero-client/" + m);
            count += isDone ? 1 : 0;
            milestones.add(Map.of("key", m, "done", isDone));
        }
        return Map.of("products", Map.of("hero-client", Map.of("milestones", milestones)),
                "overall", Map.of("percent", count * 100 / MILESTONES.size()));
    }

    private static Map<String, Object> userInfo(String name) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("heroId", "hero-" + name.toLowerCase());
        user.put("username", name);
        return user;
    }

    private static Map<String, Object> cosmetic(String[] c) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", c[0]);
        item.put("name", c[1]);
        item.put("type", c[2]);
        item.put("rarity", c[3]);
        return item;
    }

    // --------------------------------------------------------------------
    // Helpers
    // --------------------------------------------------------------------

    private synchronized String user(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(header.substring("Bearer ".length()).trim());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> map = gson.fromJson(text, Map.class);
        return map == null ? new LinkedHashMap<>() : map;
    }

    private static String str(Map<String, Object> body, String key) {
        Object v = body.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static Object[] ok(Object reply) {
        return new Object[] {200, reply};
    }

    private static Map<String, Object> error(String message) {
        return Map.of("error", message);
    }
}
