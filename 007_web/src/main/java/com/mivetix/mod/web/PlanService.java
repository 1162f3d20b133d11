package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The mod's plan lookup and plan-progress reporter.
 *
 * <ul>
 *   <li>It fetches the account's plan, caches it, and exposes {@link
 *       #isPro()}, the {@link #agentCredits()} budget and the
 *       {@link #entitlement(String, Object)} flags.</li>
 *   <li>{@link #report(String)} posts plan-progress milestones for the
 *       signed-in account; signed out, it makes no call.</li>
 * </ul>
 *
 * Fetches are async and never throw into gameplay. Until the first fetch
 * completes the plan reads as free.
 */
public final class PlanService {

	private static final Logger log = LoggerFactory.getLogger(PlanService.class);

	/** The progress product this mod reports into. */
	public static final String PRODUCT = "hero-client";

	/** Re-fetch the plan on demand once the cached one is older than this. */
	private static final long PLAN_REFRESH_MS = 5 * 60_000L;

	/**
	 * Volatile is required for the double-checked creation in init() and report().
	 */
	private static volatile PlanService instance;

	private final WebApi api;
	private final AccountService accounts;

	/**
	 * Empty until the first successful fetch. Until then every reader falls back to free and to
	 * its defaults.
	 */
	private final AtomicReference<Map<String, Object>> planCache = new AtomicReference<>(Map.of());
	/**
	 * Zero makes the first plan() call treat the cache as stale.
	 */
	private volatile long planFetchedAtMs = 0L;
	private final AtomicReference<String> lastStatus = new AtomicReference<>("");

	/** Milestones already reported, so repeated actions don't fire duplicates. */
	private final java.util.Set<String> acked = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<>());

	private PlanService(WebApi api, AccountService accounts) {
		this.api = api;
		this.accounts = accounts;
	}

	public static PlanService init() {
		if (instance == null) {
			synchronized (PlanService.class) {
				if (instance == null) {
					instance = new PlanService(WebApi.get(), AccountService.get());
				}
			}
		}
		return instance;
	}

	public static PlanService get() {
		PlanService local = instance;
		return local != null ? local : init();
	}

	// --------------------------------------------------------------------
	// Plan
	// --------------------------------------------------------------------

	/** Re-fetch the plan from the website. Safe to call anytime; async. */
	public CompletableFuture<Map<String, Object>> refreshPlan() {
		lastStatus.set("Checking plan...");
		// out always completes normally, with the new body or the previous cache. The outer catch
		// covers api.plan() throwing before it returns a future.
		CompletableFuture<Map<String, Object>> out = new CompletableFuture<>();
		try {
			api.plan().whenComplete((res, err) -> {
				try {
					if (err != null) {
						lastStatus.set("Plan check failed (offline?)");
						out.complete(planCache.get());
						return;
					}
					// A failed response leaves planFetchedAtMs unchanged, so the next plan() call
					// tries again.
					if (res == null || !res.ok()) {
						lastStatus.set(res != null ? res.errorMessage() : "Plan unavailable");
						out.complete(planCache.get());
						return;
					}
					Map<String, Object> body = res.body();
					planCache.set(body);
					planFetchedAtMs = System.currentTimeMillis();
					lastStatus.set("");
					out.complete(body);
				} catch (Throwable t) {
					log.warn("Plan refresh failed: {}", t.toString());
					out.complete(planCache.get());
				}
			});
		} catch (Throwable t) {
			log.warn("Plan refresh threw: {}", t.toString());
			out.complete(planCache.get());
		}
		return out;
	}

	/** The last-fetched plan snapshot (empty until the first fetch completes). */
	public Map<String, Object> plan() {
		Map<String, Object> cached = planCache.get();
		// Opportunistic refresh when the cache is empty or stale — keeps
		// callers non-blocking while still converging on the server's truth.
		long age = System.currentTimeMillis() - planFetchedAtMs;
		// With PLAN_REFRESH_MS at 300000, a cache fetched at t is refetched on a call after
		// t+300000. Nothing tracks an in-flight fetch, so each call in this state starts one.
		if ((cached.isEmpty() || age > PLAN_REFRESH_MS)) {
			refreshPlan();
		}
		// Returns the snapshot read before the refresh. The new plan is visible only on later
		// calls.
		return cached;
	}

	public String planId() {
		Object p = plan().get("plan");
		String s = p == null ? "free" : String.valueOf(p);
		// Only "pro" and "enterprise" pass through. Any other value reads as "free".
		return (s.equals("pro") || s.equals("enterprise")) ? s : "free";
	}

	public String planName() {
		Object n = plan().get("planName");
		return n == null ? "Free" : String.valueOf(n);
	}

	/** True on an admin account; {@link #isPro()} treats it like Pro. */
	public boolean isAdmin() {
		// Only a boolean true counts. A string "true" does not.
		return Boolean.TRUE.equals(plan().get("admin"));
	}

	/** Pro (or higher / admin) = any optional-feature gate opens. */
	public boolean isPro() {
		// Checked first, so an admin is Pro whatever the plan id says.
		if (isAdmin()) {
			return true;
		}
		String id = planId();
		return id.equals("pro") || id.equals("enterprise");
	}

	/** A server-synced entitlement flag, defaulting when the key is absent. */
	@SuppressWarnings("unchecked")
	public Object entitlement(String key, Object fallback) {
		Object ent = plan().get("entitlements");
		// A missing or non-object entitlements field, or a key mapped to null, yields the
		// fallback.
		if (ent instanceof Map<?, ?> m) {
			Object v = m.get(key);
			return v != null ? v : fallback;
		}
		return fallback;
	}

	/** True when a boolean entitlement is granted by the current plan. */
	public boolean has(String key) {
		return Boolean.TRUE.equals(entitlement(key, Boolean.FALSE));
	}

	/** The plan's agent credit budget. */
	public double agentCredits() {
		// Accepts a number or a numeric string, so "12.5" gives 12.5. A missing or unparseable
		// value gives 5.0.
		Object c = plan().get("credits");
		if (c instanceof Number n) {
			return n.doubleValue();
		}
		try {
			return c == null ? 5.0 : Double.parseDouble(String.valueOf(c));
		} catch (NumberFormatException e) {
			return 5.0;
		}
	}

	/** Status string for the Account menu ("" when fine). */
	public String lastStatus() {
		return lastStatus.get();
	}

	// --------------------------------------------------------------------
	// Progress reporting
	// --------------------------------------------------------------------

	/**
	 * Report a plan-progress milestone. No-ops (no call at all) when signed
	 * out. Dedupes per account so repeated actions report once.
	 *
	 * <p>Never throws into gameplay: any exception resolves to a no-op.
	 */
	public static void report(String key) {
		// Null or empty keys return before any instance is created.
		if (key == null || key.isEmpty()) {
			return;
		}
		try {
			PlanService svc = instance;
			if (svc == null) {
				// Lazily materialize so callers never need to init first.
				synchronized (PlanService.class) {
					if (instance == null) {
						instance = new PlanService(WebApi.get(), AccountService.get());
					}
					svc = instance;
				}
			}
			svc.report0(key);
		} catch (Throwable t) {
			// Throwable, not Exception — nothing may reach gameplay.
			// Progress is best-effort by design.
			log.debug("Progress '{}' suppressed ({}: {})", key,
					t.getClass().getSimpleName(), t.getMessage());
		}
	}

	private void report0(String key) {
			// Checked before heroId, so signed-out reports make no call and leave acked unchanged.
			if (!accounts.isLoggedIn()) {
				return; // signed out: report nothing, no call
			}
			String heroId = accounts.heroId();
			if (heroId == null || heroId.isEmpty()) {
				return;
			}
			// The format is heroId + ":" + key, e.g. "h1:account_linked". progressReport builds
			// acked entries the same way.
			String dedupe = heroId + ":" + key;
			if (acked.contains(dedupe)) {
				return;
			}
			try {
				api.reportProgress(PRODUCT, key).whenComplete((res, err) -> {
					try {
						// Transport errors are not acked, so the milestone is sent again on the
						// next action.
						if (err != null) {
							log.debug("Progress '{}' not reported (offline): {}", key, err.toString());
							return;
						}
						if (res != null && res.ok()) {
							acked.add(dedupe);
							log.info("Milestone recorded: {}/{}", PRODUCT, key);
						} else if (res != null) {
							// A 4xx won't succeed on retry, so dedupe it; a 5xx
							// is transient, so the milestone retries on the next
							// action.
							if (res.status() >= 400 && res.status() < 500) {
								acked.add(dedupe);
							}
							log.debug("Progress '{}' rejected: {}", key, res.errorMessage());
						}
					} catch (Throwable t) {
						log.debug("Progress ack handling failed: {}", t.toString());
					}
				});
			} catch (Throwable t) {
				log.debug("Progress report threw: {}", t.toString());
			}
	}

	/**
	 * Fetch the server's current progress state. Completes with the raw
	 * report body, or an empty map on failure. Milestones already done are
	 * marked as acked.
	 */
	public CompletableFuture<Map<String, Object>> progressReport() {
		CompletableFuture<Map<String, Object>> out = new CompletableFuture<>();
		try {
			api.progress().whenComplete((res, err) -> {
				// Any failure completes with an empty map, never exceptionally.
				if (err != null || res == null || !res.ok()) {
					out.complete(Map.of());
					return;
				}
				Map<String, Object> body = res.body();
				try {
					Object products = body.get("products");
					if (products instanceof Map<?, ?> pm) {
						Object mine = pm.get(PRODUCT);
						if (mine instanceof Map<?, ?> m) {
							Object milestones = m.get("milestones");
							if (milestones instanceof java.util.List<?> list) {
								// Milestones already done on the server are acked under the same
								// heroId:key form, so report() skips them.
								String id = accounts.heroId();
								if (id != null) {
									for (Object o : list) {
										if (o instanceof Map<?, ?> ms &&
												(Boolean.TRUE.equals(ms.get("done"))) && ms.get("key") != null) {
											acked.add(id + ":" + ms.get("key"));
										}
									}
								}
							}
						}
					}
				} catch (Throwable ignored) {
					// optional bookkeeping
				}
				out.complete(body);
			});
		} catch (Throwable t) {
			out.complete(Map.of());
		}
		return out;
	}

	/** Overall progress percent from a progressReport() body, 0 if unknown. */
	public static int overallPercent(Map<String, Object> report) {
		// Expects {"overall": {"percent": n}}. A fractional percent is truncated, e.g. 42.9 gives
		// 42.
		Object overall = report.get("overall");
		if (overall instanceof Map<?, ?> m && m.get("percent") instanceof Number n) {
			return n.intValue();
		}
		return 0;
	}
}
