/*
 * Keeps one shared account session for the mod. A lazily built instance pairs an AuthConfig
 * holding the credentials with a WebApi for server calls, and holds snapshots of the profile,
 * owned cosmetics, catalog and friends that callers read without blocking. Login stores the
 * credentials and then starts the profile and owned-cosmetic refreshes. The owned refresh mirrors
 * items into the local cosmetic manager before the cloud pull runs. Equip and unequip change local
 * state first, call the server, then re-fetch the owned list so the server's answer settles the
 * final state. Failures land in the status and fetch-error strings instead of being thrown.
 */
package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.cosmetics.Cosmetic;
import com.mivetix.mod.json.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

// Client-side account layer: tracks the signed-in Hero Studios user, their
// owned cosmetics, their equipped set, and exposes the catalog + equip calls.
public final class AccountService {

	private static final Logger log = LoggerFactory.getLogger(AccountService.class);

	/**
	 * Written only inside the synchronized init and read without a lock by get, so volatile makes
	 * a finished instance visible to other threads.
	 */
	private static volatile AccountService instance;
	private static volatile AuthConfig sharedAuth;

	private final AuthConfig auth;
	private final WebApi api;

	/**
	 * Each cache is swapped whole for a new List.of or List.copyOf list rather than edited, so a
	 * reader never sees a half-filled list; each stays empty until its first successful fetch.
	 */
	private final AtomicReference<List<Map<String, Object>>> ownedCache = new AtomicReference<>(List.of());
	private final AtomicReference<List<Map<String, Object>>> catalogCache = new AtomicReference<>(List.of());
	private final AtomicReference<List<Map<String, Object>>> friendsCache = new AtomicReference<>(List.of());
	private final AtomicReference<Map<String, Object>> userCache = new AtomicReference<>(Map.of());
	private final AtomicReference<String> lastStatus = new AtomicReference<>("Offline");
	/** Why the last account, owned or catalog fetch failed; "" when none has failed since the last clear. */
	private final AtomicReference<String> fetchError = new AtomicReference<>("");

	// Mod-session tracking.
	private volatile String sessionId = "";
	/**
	 * Set by reportSessionStart and read by reportSessionEnd to compute durationMs.
	 */
	private volatile long sessionStartMs;

	private AccountService(AuthConfig auth) {
		this.auth = auth;
		this.api = WebApi.get();
	}

	/**
	 * Synchronized, so two threads calling this for the first time get the same instance.
	 */
	public static synchronized AccountService init() {
		if (instance != null) {
			return instance;
		}
		instance = new AccountService(authConfig());
		return instance;
	}

	/**
	 * The fast path reads the volatile field without locking and takes the lock in init only while
	 * no instance exists yet.
	 */
	public static AccountService get() {
		AccountService local = instance;
		return local != null ? local : init();
	}

	public static AuthConfig authConfig() {
		AuthConfig local = sharedAuth;
		return local != null ? local : (sharedAuth = new AuthConfig());
	}

	public WebApi api() {
		return api;
	}

	public AuthConfig auth() {
		return auth;
	}

	public boolean isLoggedIn() {
		return auth.isLoggedIn();
	}

	public String username() {
		return auth.username();
	}

	public String heroId() {
		return auth.heroId();
	}

	public String lastStatus() {
		return lastStatus.get();
	}

	public String lastFetchError() {
		return fetchError.get();
	}

	public void clearFetchError() {
		fetchError.set("");
	}

	/**
	 * Log into Hero Studios. On success the returned token, heroId and username
	 * are stored, then the profile, owned cosmetics and cloud stores are pulled.
	 */
	public CompletableFuture<WebApi.ApiResponse> login(String identifier, String password) {
		// Set before the request goes out, so the status reads "Signing in..." while it is
		// pending.
		lastStatus.set("Signing in...");
		return api.login(identifier, password).whenComplete((res, err) -> {
			// A null res means the call failed with an exception, so the message is taken from err
			// instead.
			if (res == null || !res.ok()) {
				String message = res != null ? res.errorMessage() : String.valueOf(err);
				lastStatus.set("Login failed: " + message);
				log.warn("Login failed: {}", message);
				return;
			}
			String token = res.string("token");
			String heroId = res.string("heroId");
			String username = res.string("username");
			// A successful reply without a token still counts as a failure, and the stored
			// credentials stay as they were.
			if (token.isBlank()) {
				lastStatus.set("Login failed: empty token");
				return;
			}
			// Credentials are stored before the follow-up fetches because each of those returns
			// early when auth.isLoggedIn() is false.
			auth.setCredentials(token, heroId, username);
			lastStatus.set("Signed in as " + username);
			// Signing in is a milestone.
			PlanService.report("account_linked");
			log.info("Logged in to Hero Studios as {} ({})", username, heroId);
			// Not chained: the profile refresh runs alongside the owned refresh, and the future
			// returned by login does not wait for either.
			refreshMe();
			// Pull the owned cosmetics, then the cloud stores.
			refreshOwned().thenRun(() -> com.mivetix.mod.web.CloudSyncService.get().initialPull());
			track("mod_login", username);
		});
	}

	public CompletableFuture<Void> logout() {
		lastStatus.set("Signing out...");
		// Only tell the backend we're signing out if we actually have a session;
		// the local state is cleared either way.
		CompletableFuture<?> server = auth.isLoggedIn()
				? api.logout().exceptionally(t -> null)
				: CompletableFuture.completedFuture(null);
		// The server failure was mapped to null above, so local state is cleared whether or not
		// the logout call succeeded; thenApply then reduces the result to Void.
		return server.whenComplete((res, err) -> {
			auth.clearToken();
			ownedCache.set(List.of());
			userCache.set(Map.of());
			lastStatus.set("Signed out");
			log.info("Logged out of Hero Studios");
			track("mod_logout", "");
		}).thenApply(x -> null);
	}

	public CompletableFuture<WebApi.ApiResponse> refreshMe() {
		if (!auth.isLoggedIn()) {
			lastStatus.set("Not logged in");
			return CompletableFuture.completedFuture(WebApi.ApiResponse.failure("Not logged in"));
		}
		return api.me().whenComplete((res, err) -> {
			if (res == null || !res.ok()) {
				// Only 401 or 403 drop the token. Network errors and other statuses keep it, so a
				// later refresh can retry with the same session.
				if (res != null && (res.status() == 401 || res.status() == 403)) {
					log.warn("Stored token rejected by server; clearing it");
					auth.clearToken();
					lastStatus.set("Session expired — please sign in again");
				} else {
					lastStatus.set("Could not reach Hero Studios");
				}
				// For example, an unreachable server gives "Account: " followed by the exception
				// message, via describe.
				fetchError.set("Account: " + describe(res, err));
				return;
			}
			Map<String, Object> user = Json.getObject(res.body(), "user");
			userCache.set(user);
			// Missing fields fall back to the stored name and id.
			String name = Json.getString(user, "username", auth.username());
			String heroId = Json.getString(user, "heroId", auth.heroId());
			// The credentials are rewritten, with the same token, only when at least one of the
			// two is non-blank.
			if (!name.isBlank() || !heroId.isBlank()) {
				auth.setCredentials(auth.token(), heroId, name);
			}
			lastStatus.set("Signed in as " + name);
		});
	}

	public Map<String, Object> currentUser() {
		return userCache.get();
	}

	/** Fetches owned cosmetics from the server, then mirrors them into the local CosmeticManager. */
	public CompletableFuture<List<Map<String, Object>>> refreshOwned() {
		if (!auth.isLoggedIn()) {
			ownedCache.set(List.of());
			return CompletableFuture.completedFuture(List.of());
		}
		return api.ownedCosmetics().thenApply(res -> {
			if (res == null || !res.ok()) {
				fetchError.set("Owned cosmetics: " + describe(res, null));
				return ownedCache.get();
			}
			List<Map<String, Object>> owned = new ArrayList<>();
			// Entries that are not JSON objects are skipped; for example, [{"id":"a"}, "x"] yields
			// one item.
			for (Object item : res.list("owned")) {
				if (item instanceof Map<?, ?> map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> obj = (Map<String, Object>) map;
					owned.add(obj);
				}
			}
			// The new snapshot is published before mirroring, so readers see it even if the mirror
			// step fails.
			ownedCache.set(List.copyOf(owned));
			applyLocalCosmetics(owned);
			return ownedCache.get();
		}).exceptionally(t -> {
			// On failure keep the current snapshot instead of throwing.
			fetchError.set("Owned cosmetics: " + describe(null, t));
			return ownedCache.get();
		});
	}

	public List<Map<String, Object>> ownedCosmetics() {
		return ownedCache.get();
	}

	public List<Map<String, Object>> catalog() {
		return catalogCache.get();
	}

	public CompletableFuture<List<Map<String, Object>>> refreshCatalog() {
		// Unlike the owned and friends fetches, this one does not require a signed-in account.
		return api.catalog().thenApply(res -> {
			if (res == null || !res.ok()) {
				fetchError.set("Catalog: " + describe(res, null));
				return catalogCache.get();
			}
			List<Map<String, Object>> items = new ArrayList<>();
			for (Object item : res.list("cosmetics")) {
				if (item instanceof Map<?, ?> map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> obj = (Map<String, Object>) map;
					items.add(obj);
				}
			}
			catalogCache.set(List.copyOf(items));
			return catalogCache.get();
		}).exceptionally(t -> {
			fetchError.set("Catalog: " + describe(null, t));
			return catalogCache.get();
		});
	}

	public CompletableFuture<Boolean> equip(String cosmeticId) {
		if (!auth.isLoggedIn()) {
			lastStatus.set("Sign in to equip cosmetics");
			return CompletableFuture.completedFuture(false);
		}
		// Optimistic change. The refreshOwned after the call rewrites each owned item's equipped
		// flag from the server, which reverts this change when the server rejects it, provided
		// that refresh succeeds.
		applyEquipLocally(cosmeticId, true);
		return api.setCosmetic(cosmeticId, "equip").thenCompose(res -> {
			if (res == null || !res.ok()) {
				lastStatus.set("Equip failed: " + (res != null ? res.errorMessage() : "no response"));
				// The result is false whatever the refresh returns; the refresh only resyncs
				// state.
				return refreshOwned().thenApply(x -> false);
			}
			track("cosmetic_equipped", cosmeticId);
			PlanService.report("cosmetic_equipped");
			return refreshOwned().thenApply(x -> true);
		}).exceptionallyCompose(t -> refreshOwned().thenApply(x -> false));
	}

	public CompletableFuture<Boolean> unequip(String cosmeticId) {
		if (!auth.isLoggedIn()) {
			return CompletableFuture.completedFuture(false);
		}
		applyEquipLocally(cosmeticId, false);
		return api.setCosmetic(cosmeticId, "unequip").thenCompose(res -> {
			if (res == null || !res.ok()) {
				lastStatus.set("Unequip failed: " + (res != null ? res.errorMessage() : "no response"));
				return refreshOwned().thenApply(x -> false);
			}
			return refreshOwned().thenApply(x -> true);
		}).exceptionallyCompose(t -> refreshOwned().thenApply(x -> false));
	}

	/** IDs of cosmetics the server says are currently equipped. */
	public List<String> equippedIds() {
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> item : ownedCache.get()) {
			// An equipped item that has no id adds an empty string to the result.
			if (Json.getBoolean(item, "equipped", false)) {
				ids.add(Json.getString(item, "id", ""));
			}
		}
		return ids;
	}

	public List<String> equippedByType(String type) {
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> item : ownedCache.get()) {
			// The type match ignores case, so "Cape" matches "cape".
			if (Json.getBoolean(item, "equipped", false) && type.equalsIgnoreCase(Json.getString(item, "type", ""))) {
				ids.add(Json.getString(item, "id", ""));
			}
		}
		return ids;
	}

	/**
	 * Results are ARGB ints with full alpha in the top byte. Lower-casing makes "EPIC" match
	 * "epic", and null or unknown rarities take the default branch.
	 */
	public static int colorForRarity(String rarity) {
		return switch (rarity == null ? "" : rarity.toLowerCase()) {
			case "mythic" -> 0xFFEF4444;
			case "legendary" -> 0xFFF59E0B;
			case "epic" -> 0xFFA855F7;
			case "rare" -> 0xFF3B82F6;
			case "common" -> 0xFF9CA3AF;
			default -> 0xFF22C55E;
		};
	}

	/** Fetch the profile page data in one call. */
	public CompletableFuture<WebApi.ApiResponse> fetchProfile() {
		return api.profile();
	}

	/** Cached friends list, populated by {@link #refreshFriends()} or {@link #cacheFriends(Object)}. */
	public List<Map<String, Object>> friends() {
		return friendsCache.get();
	}

	public void cacheFriends(Object friends) {
		List<Map<String, Object>> list = new ArrayList<>();
		// Accepts either raw JSON text or an already-parsed list. Unparseable text or any other
		// type leaves the cache empty.
		if (friends instanceof String s) {
			try {
				friends = com.mivetix.mod.json.Json.parse(s);
			} catch (Exception ignored) {
				friends = List.of();
			}
		}
		// For example, parsed text [{"name":"a"}, 3] caches one friend.
		if (friends instanceof List<?> raw) {
			for (Object item : raw) {
				if (item instanceof Map<?, ?> map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> obj = (Map<String, Object>) map;
					list.add(obj);
				}
			}
		}
		friendsCache.set(List.copyOf(list));
	}

	/** Fetch the friends list and cache it. */
	public CompletableFuture<List<Map<String, Object>>> refreshFriends() {
		if (!auth.isLoggedIn()) {
			friendsCache.set(List.of());
			return CompletableFuture.completedFuture(List.of());
		}
		return api.friends().thenApply(res -> {
			if (res == null || !res.ok()) {
				// A failed fetch keeps the previous list and, unlike the other fetches, does not
				// set fetchError.
				return friendsCache.get();
			}
			cacheFriends(res.list("friends"));
			return friendsCache.get();
		}).exceptionally(t -> friendsCache.get());
	}

	/** Edit the account's profile fields. */
	public CompletableFuture<WebApi.ApiResponse> updateProfile(Map<String, Object> fields) {
		return api.updateProfile(fields);
	}

	// --------------------------------------------------------------------
	// Website-tracked events
	// --------------------------------------------------------------------

	/**
	 * Report a mod event to the website's tracking. Fire-and-forget; never
	 * breaks gameplay. Skipped entirely when telemetry is disabled in settings.
	 */
	public void track(String event, String detail) {
		try {
			// Checked inside the try, and the outer catch covers body building and the api call
			// too, so tracking cannot throw to the caller.
			if (!telemetryEnabled()) {
				return;
			}
			Map<String, Object> body = new java.util.LinkedHashMap<>();
			body.put("type", "mod_event");
			body.put("event", event == null ? "" : event);
			body.put("detail", detail == null ? "" : detail);
			body.put("version", com.mivetix.mod.MiveTixMod.MOD_VERSION);
			// The returned future is ignored; the outcome is neither awaited nor logged.
			api.track(body);
		} catch (Throwable t) {
			log.debug("Track skipped: {}", t.toString());
		}
	}

	private static boolean telemetryEnabled() {
		try {
			return com.mivetix.mod.config.SettingsManager.get().getBoolean("general.telemetry", true);
		} catch (Throwable t) {
			// Settings failures read as enabled.
			return true; // default-on if settings aren't up yet
		}
	}

	// --------------------------------------------------------------------
	// Mod-session tracking
	// --------------------------------------------------------------------

	public String sessionId() {
		return sessionId;
	}

	/** Tell the website this player is now online with the mod. */
	public void reportSessionStart() {
		if (!auth.isLoggedIn()) {
			return;
		}
		// Taken before the request so that the session duration counts from the start call.
		sessionStartMs = System.currentTimeMillis();
		// Client-generated id; replaced by the server's id if it returns one.
		java.util.Map<String, Object> body = new java.util.LinkedHashMap<>();
		body.put("action", "start");
		body.put("modVersion", com.mivetix.mod.MiveTixMod.MOD_VERSION);
		// Generated locally before sending. The callback may replace it with the server's id
		// later, so sessionId() can change after this method returns.
		sessionId = java.util.UUID.randomUUID().toString();
		body.put("sessionId", sessionId);
		api.reportSession(body).whenComplete((res, err) -> {
			if (res != null && res.ok()) {
				String serverId = res.string("sessionId");
				if (!serverId.isBlank()) {
					sessionId = serverId;
				}
				log.debug("Mod session reported: {}", sessionId);
			}
		});
	}

	/** Mark the session ended with its duration. */
	public void reportSessionEnd() {
		// Without a recorded start there is nothing to end, so no request is sent.
		if (!auth.isLoggedIn() || sessionId.isBlank()) {
			return;
		}
		java.util.Map<String, Object> body = new java.util.LinkedHashMap<>();
		body.put("action", "end");
		body.put("sessionId", sessionId);
		// For example, a start at 1,000,000 ms and an end at 1,060,000 ms report 60000.
		body.put("durationMs", System.currentTimeMillis() - sessionStartMs);
		body.put("modVersion", com.mivetix.mod.MiveTixMod.MOD_VERSION);
		api.reportSession(body);
	}

	/**
	 * Mirror the owned set into the local CosmeticManager: registers unknown
	 * cosmetics, unlocks them and applies their equipped state.
	 */
	private void applyLocalCosmetics(List<Map<String, Object>> owned) {
		try {
			com.mivetix.mod.MiveTixBootstrap bootstrap = com.mivetix.mod.MiveTixMod.getBootstrap();
			com.mivetix.core.cosmetics.CosmeticManager cm = bootstrap == null ? null : bootstrap.cosmetics();
			if (cm == null) {
				return;
			}
			// A blank heroId falls back to the "local" user key, the same as applyEquipLocally.
			String userId = auth.heroId().isBlank() ? "local" : auth.heroId();
			for (Map<String, Object> item : owned) {
				String id = Json.getString(item, "id", "");
				if (id.isBlank()) {
					continue;
				}
				// Missing fields default to the id as name, "cape" as type and "common" as rarity.
				String name = Json.getString(item, "name", id);
				String type = Json.getString(item, "type", "cape");
				String rarity = Json.getString(item, "rarity", "common");
				String modelPath = Json.getString(item, "modelPath", "");
				boolean equipped = Json.getBoolean(item, "equipped", false);

				com.mivetix.core.cosmetics.CosmeticRegistry registry = cm.getRegistry();
				// Only unknown ids are registered; existing registry entries keep their current
				// definitions.
				if (registry.get(id) == null) {
					registry.register(new Cosmetic(id, name, type, rarity, modelPath, true, false));
				}
				// Every listed item is unlocked, then its equipped flag is applied. Cosmetics
				// absent from the list are not touched here.
				cm.unlockCosmetic(userId, id);
				if (equipped) {
					cm.equipCosmetic(userId, id);
				} else {
					cm.unequipCosmetic(userId, id);
				}
			}
		} catch (Throwable t) {
			// Any failure is swallowed so the owned refresh still completes with the new list.
			log.debug("Local cosmetic mirror skipped: {}", t.toString());
		}
	}

	/** Short reason for a failed call: the server's message, else the exception, else "no response". */
	private static String describe(WebApi.ApiResponse res, Throwable err) {
		if (res != null) {
			return res.errorMessage();
		}
		// An exception with a null message falls back to its toString; with no response and no
		// exception the result is "no response".
		return err != null ? String.valueOf(err.getMessage() != null ? err.getMessage() : err) : "no response";
	}

	/**
	 * Changes only local state; equip and unequip send the server call and resync afterwards.
	 */
	private void applyEquipLocally(String cosmeticId, boolean equipped) {
		try {
			com.mivetix.mod.MiveTixBootstrap bootstrap = com.mivetix.mod.MiveTixMod.getBootstrap();
			com.mivetix.core.cosmetics.CosmeticManager cm = bootstrap == null ? null : bootstrap.cosmetics();
			if (cm == null) {
				return;
			}
			String userId = auth.heroId().isBlank() ? "local" : auth.heroId();
			if (equipped) {
				cm.equipCosmetic(userId, cosmeticId);
			} else {
				cm.unequipCosmetic(userId, cosmeticId);
			}
		} catch (Throwable t) {
			log.debug("Optimistic equip skipped: {}", t.toString());
		}
	}
}
