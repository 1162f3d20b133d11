/*
 * Builds each API request from the AuthConfig current at call time, sends it through one shared
 * HttpClient and turns the reply into an ApiResponse. Every endpoint method passes a verb, a path
 * and an optional body map to send, which joins the base URL and path, adds the bearer token when
 * signed in and logs failures without changing the outcome. login only returns the token, and the
 * caller must pass it to AuthConfig.setCredentials before later calls carry it.
 */
package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * HTTP JSON client for the Hero Studios web API.
 *
 * <p>Every call is asynchronous. The base URL ({@code baseUrl} in config/mivetix/auth.json) and
 * the bearer token are read from the {@link AuthConfig} at each call, so a sign-in or a changed URL
 * applies to the next request. A reply of any status completes the future normally with an
 * {@link ApiResponse}; only a transport failure (unreachable host, timeout) completes it
 * exceptionally.
 *
 * <p>Paths, relative to the base URL: POST /auth/login, POST /auth/logout, GET /me,
 * GET /cosmetics/owned, GET /cosmetics/catalog, POST /cosmetics/equip, GET /friends,
 * GET|PUT /profile, POST /events, POST /sessions, GET /plan, GET|POST /progress,
 * GET|PUT /sync/{type}.
 */
public final class WebApi {

	private static final Logger log = LoggerFactory.getLogger(WebApi.class);

	/**
	 * The connect limit applies to every request on the shared client. The request limit bounds
	 * each whole exchange and ends it with a timeout failure.
	 */
	private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(8);
	private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(15);

	/** The mod's client: it follows the shared AuthConfig of AccountService. */
	private static final WebApi INSTANCE = new WebApi(AccountService::authConfig);

	/**
	 * The supplier is asked on every send rather than held as a value, so the singleton follows
	 * whatever AuthConfig AccountService returns at that moment.
	 */
	private final Supplier<AuthConfig> auth;
	/**
	 * Redirects are followed under NORMAL, which follows all redirects except one from https to
	 * http.
	 */
	private final HttpClient client;

	/** A client bound to one AuthConfig (tools and tests); the mod uses {@link #get()}. */
	public WebApi(AuthConfig auth) {
		this(() -> auth);
	}

	private WebApi(Supplier<AuthConfig> auth) {
		this.auth = auth;
		this.client = HttpClient.newBuilder()
				.connectTimeout(CONNECT_TIMEOUT)
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();
	}

	public static WebApi get() {
		return INSTANCE;
	}

	// --------------------------------------------------------------------
	// Account
	// --------------------------------------------------------------------

	/** Replies {token, heroId, username}. */
	public CompletableFuture<ApiResponse> login(String identifier, String password) {
		// This is sent like any other call, so a bearer header is added if a token is already set;
		// the reply's token is not stored here.
		return send("POST", "/auth/login", body("identifier", identifier, "password", password));
	}

	public CompletableFuture<ApiResponse> logout() {
		// An empty map rather than null, so logout goes out with a JSON body and a Content-Type
		// header, unlike the GET calls.
		return send("POST", "/auth/logout", Map.of());
	}

	/** Replies {user:{username, heroId}}. */
	public CompletableFuture<ApiResponse> me() {
		return send("GET", "/me", null);
	}

	public CompletableFuture<ApiResponse> profile() {
		return send("GET", "/profile", null);
	}

	public CompletableFuture<ApiResponse> updateProfile(Map<String, Object> fields) {
		return send("PUT", "/profile", fields);
	}

	/** Replies {friends:[…]}. */
	public CompletableFuture<ApiResponse> friends() {
		return send("GET", "/friends", null);
	}

	// --------------------------------------------------------------------
	// Cosmetics
	// --------------------------------------------------------------------

	/** Replies {owned:[{id, name, type, rarity, modelPath, equipped}]}. */
	public CompletableFuture<ApiResponse> ownedCosmetics() {
		return send("GET", "/cosmetics/owned", null);
	}

	/** Replies {cosmetics:[{id, name, type, rarity}]}; needs no sign-in. */
	public CompletableFuture<ApiResponse> catalog() {
		return send("GET", "/cosmetics/catalog", null);
	}

	/** action is "equip" or "unequip". */
	public CompletableFuture<ApiResponse> setCosmetic(String id, String action) {
		return send("POST", "/cosmetics/equip", body("id", id, "action", action));
	}

	// --------------------------------------------------------------------
	// Events, sessions, plan and progress
	// --------------------------------------------------------------------

	public CompletableFuture<ApiResponse> track(Map<String, Object> event) {
		return send("POST", "/events", event);
	}

	/** A session start or end; the reply may carry {sessionId}. */
	public CompletableFuture<ApiResponse> reportSession(Map<String, Object> session) {
		return send("POST", "/sessions", session);
	}

	/** Replies {plan, planName, admin, entitlements, credits}. */
	public CompletableFuture<ApiResponse> plan() {
		return send("GET", "/plan", null);
	}

	public CompletableFuture<ApiResponse> reportProgress(String product, String key) {
		return send("POST", "/progress", body("product", product, "key", key));
	}

	/** Replies {products:{name:{milestones:[{key, done}]}}, overall:{percent}}. */
	public CompletableFuture<ApiResponse> progress() {
		return send("GET", "/progress", null);
	}

	// --------------------------------------------------------------------
	// Cloud sync
	// --------------------------------------------------------------------

	/** Replies {exists, data, updatedAt}. */
	public CompletableFuture<ApiResponse> getSync(String type) {
		return send("GET", "/sync/" + encode(type), null);
	}

	/** Stores json under type; hash is the SHA-256 of json, for the server's bookkeeping. */
	public CompletableFuture<ApiResponse> putSync(String type, String json, String hash) {
		// json is put in the map as a String under data, next to its hash, rather than parsed into
		// a nested map.
		return send("PUT", "/sync/" + encode(type), body("data", json, "hash", hash));
	}

	// --------------------------------------------------------------------
	// Transport
	// --------------------------------------------------------------------

	private CompletableFuture<ApiResponse> send(String method, String path, Map<String, Object> body) {
		// The config is read once, so the URL and the token come from the same config even if
		// AccountService switches configs during the call.
		AuthConfig config = auth.get();
		String base = config.baseUrl().trim();
		// "…/api/" and "…/api" both join to "…/api/path".
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		HttpRequest.Builder req;
		try {
			// A malformed, blank or non-http base URL throws here. It is returned as a failed
			// future, so callers see the same failure path as for a transport error.
			req = HttpRequest.newBuilder(URI.create(base + path));
		} catch (IllegalArgumentException e) {
			return CompletableFuture.failedFuture(e);
		}
		req.timeout(REQUEST_TIMEOUT)
				.header("Accept", "application/json")
				.header("User-Agent", "MiveTix-Mod");
		// Without a token the request carries no Authorization header, which is how login and
		// catalog are sent before sign-in.
		if (config.isLoggedIn()) {
			req.header("Authorization", "Bearer " + config.token());
		}
		// null means no body at all. Passing a publisher to method() works for every verb, GET
		// included.
		if (body != null) {
			req.header("Content-Type", "application/json; charset=utf-8");
			req.method(method, HttpRequest.BodyPublishers.ofString(Json.write(body), StandardCharsets.UTF_8));
		} else {
			req.method(method, HttpRequest.BodyPublishers.noBody());
		}
		// Any status becomes an ApiResponse. whenComplete only logs, and it passes the result or
		// the transport failure through unchanged.
		return client.sendAsync(req.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
				.thenApply(resp -> ApiResponse.of(resp.statusCode(), resp.body()))
				.whenComplete((res, err) -> {
					if (err != null) {
						log.debug("{} {} failed: {}", method, path, err.toString());
					} else if (!res.ok()) {
						log.debug("{} {} -> {} {}", method, path, res.status(), res.errorMessage());
					}
				});
	}

	/**
	 * The LinkedHashMap keeps k1 before k2 in the written JSON and, unlike Map.of, accepts a null
	 * value instead of throwing.
	 */
	private static Map<String, Object> body(String k1, Object v1, String k2, Object v2) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(k1, v1);
		map.put(k2, v2);
		return map;
	}

	private static String encode(String segment) {
		// URLEncoder uses form encoding, where a space becomes "+". In a path "+" is literal, so
		// it is swapped for %20, and "a b" becomes "a%20b". A "+" in the input was already encoded
		// as %2B, so only spaces are affected, and null encodes as "".
		return URLEncoder.encode(segment == null ? "" : segment, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * One reply: its HTTP status (0 for a local failure), its JSON object body (empty when the
	 * reply had none or was not an object) and an error message ("" on success).
	 */
	public static final class ApiResponse {

		private final int status;
		private final Map<String, Object> body;
		private final String errorMessage;

		private ApiResponse(int status, Map<String, Object> body, String errorMessage) {
			this.status = status;
			this.body = body;
			this.errorMessage = errorMessage;
		}

		static ApiResponse of(int status, String text) {
			Map<String, Object> body;
			try {
				// null or blank text gives an empty map. Text that Json.parseObject rejects with
				// IllegalArgumentException also gives one, so a non-JSON error page still yields a
				// usable response.
				body = text == null || text.isBlank() ? new LinkedHashMap<>() : Json.parseObject(text);
			} catch (IllegalArgumentException e) {
				body = new LinkedHashMap<>();
			}
			String error = "";
			// Integer division makes 200 to 299 count as success. A 404 with body {"error":"gone"}
			// gives "gone", since "error" is asked before "message", and a 404 with no body gives
			// "HTTP 404".
			if (status / 100 != 2) {
				// The server's own words when it gave some, else the status.
				error = Json.firstString(body, "error", "message");
				if (error == null) {
					error = "HTTP " + status;
				}
			}
			return new ApiResponse(status, body, error);
		}

		/** A reply that was never received, e.g. "Not logged in". */
		public static ApiResponse failure(String message) {
			// Status 0 makes ok() false, and a null message becomes "".
			return new ApiResponse(0, new LinkedHashMap<>(), message == null ? "" : message);
		}

		/** True for a 2xx status. */
		public boolean ok() {
			// This is the same test that of() uses, so for replies built there errorMessage is ""
			// exactly when this is true.
			return status / 100 == 2;
		}

		public int status() {
			return status;
		}

		public Map<String, Object> body() {
			return body;
		}

		public String errorMessage() {
			return errorMessage;
		}

		/** The body's value under key as text, "" when missing. */
		public String string(String key) {
			// A missing key gives "" rather than null, so callers can call isBlank directly.
			return Json.getString(body, key, "");
		}

		/** The body's array under key, empty when missing. */
		public List<Object> list(String key) {
			return Json.getList(body, key);
		}

		public boolean bool(String key, boolean def) {
			return Json.getBoolean(body, key, def);
		}

		@Override
		public String toString() {
			// The error is appended only when the reply is not ok.
			return "ApiResponse{status=" + status + (ok() ? "" : ", error=" + errorMessage) + "}";
		}
	}
}
