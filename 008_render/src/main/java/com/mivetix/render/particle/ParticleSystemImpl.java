package com.mivetix.render.particle;

import com.mivetix.api.render.particle.ParticleSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Particle system.
 *
 * <p>Manages up to {@link #DEFAULT_MAX_PARTICLES} particles (configurable
 * up to 100,000). Supports particle reduction via level-based culling,
 * lifetime management, gravity, collision detection, and frustum
 * culling.</p>
 *
 * <p>When the active particle count reaches the limit, the particle
 * with the shortest remaining lifetime is removed to make room.</p>
 */
public class ParticleSystemImpl implements ParticleSystem {

    /* Maximum particles (default). */
    private static final int DEFAULT_MAX_PARTICLES = 10_000;

    /* Gravity acceleration (m/s^2). */
    private static final float GRAVITY_CONSTANT = 9.81f;

    /* Ground plane Y-coordinate for collision. */
    private static final float GROUND_Y = 0.0f;

    /* Frustum culling margin (world units). */
    private static final float FRUSTUM_MARGIN = 16.0f;

    /** Emission distribution pattern for burst spawning. */
    public enum Distribution {
        /** All particles emitted from a single point. */
        POINT,
        /** Particles distributed in a sphere volume. */
        SPHERE,
        /** Particles distributed in a bounding box volume. */
        BOX,
        /** Particles emitted in a cone pattern. */
        CONE,
        /** Particles emitted within a horizontal disc. */
        CIRCLE
    }

    /* Active particle pool. */
    private final List<ActiveParticle> particles;

    /* Maximum particle count. */
    private int maxParticles;

    /* Particle reduction level (0 = no reduction, 5 = max reduction). */
    private int reductionLevel;

    /* Current active particle count. */
    private int activeCount;

    /* Total emit calls, including those skipped by reduction. */
    private long emittedCount;

    /* Total particles that have died or been evicted. */
    private long deadCount;

    /* Frustum bounds for culling. */
    private float frustumMinX = Float.NaN;
    private float frustumMaxX = Float.NaN;
    private float frustumMinY = Float.NaN;
    private float frustumMaxY = Float.NaN;
    private float frustumMinZ = Float.NaN;
    private float frustumMaxZ = Float.NaN;

    /* Frustum culling enabled. */
    private boolean frustumCullingEnabled = true;

    /**
     * Internal mutable particle state. Tracks current position,
     * velocity, and remaining lifetime during simulation.
     */
    private static final class ActiveParticle {
        /**
         * The template is kept so the gravity, collision and texture flags can be read on every
         * update and snapshot.
         */
        final Particle template;
        double x, y, z;
        double vx, vy, vz;
        float lifetime;
        float initialLifetime;
        float size;
        float initialSize;
        int color;
        int alpha;

        ActiveParticle(Particle p) {
            this.template = p;
            this.x = p.x();
            this.y = p.y();
            this.z = p.z();
            this.vx = p.vx();
            this.vy = p.vy();
            this.vz = p.vz();
            this.lifetime = p.lifetime();
            this.initialLifetime = p.lifetime();
            this.size = p.size();
            this.initialSize = p.size();
            this.color = p.color();
            // The spawn alpha comes from the top byte of the ARGB color, so 0x80FFFFFF gives 128.
            // It is kept apart from color so the end-of-life fade scales from the original alpha
            // rather than from an already faded one.
            this.alpha = (p.color() >> 24) & 0xFF;
        }
    }

    /**
     * Creates an empty particle system with default capacity.
     */
    public ParticleSystemImpl() {
        this.particles = new ArrayList<>();
        this.maxParticles = DEFAULT_MAX_PARTICLES;
        this.reductionLevel = 0;
        this.activeCount = 0;
        this.emittedCount = 0;
        this.deadCount = 0;
    }

    @Override
    public void emit(Particle particle) {
        if (particle == null) {
            return;
        }

        /*
         * Apply reduction culling: skip particles at a ratio
         * determined by reductionLevel. Level N means every
         * (N+1)th particle is kept.
         */
        int reductionDivisor = reductionLevel + 1;
        // With divisor N+1, only calls whose running count is a multiple of the divisor are kept.
        // At level 2 the divisor is 3, so counts 0, 3, 6 are kept and 1, 2, 4, 5 are dropped.
        // Skipped calls still advance emittedCount, so the pattern continues across calls. Level 0
        // keeps every particle.
        if ((emittedCount % reductionDivisor) != 0) {
            emittedCount++;
            return;
        }
        emittedCount++;

        /*
         * Respect max particle limit. If we are at capacity,
         * remove the oldest particle to make room.
         */
        if (particles.size() >= maxParticles) {
            /* Remove the particle with the shortest remaining lifetime. */
            ActiveParticle oldest = findOldest();
            // maxParticles is never below 1, so at capacity the list is non-empty and a victim is
            // always found.
            if (oldest != null) {
                // ActiveParticle does not override equals, so this removes that exact instance.
                particles.remove(oldest);
                deadCount++;
            }
        }

        particles.add(new ActiveParticle(particle));
        activeCount = particles.size();
    }

    public void emitBurst(Distribution distribution, Particle base,
                          int count, double param1, double param2, double param3) {
        // A count of zero or less emits nothing. Each generated particle still goes through
        // reduction, so at level 1 a burst adds only about half of count.
        for (int i = 0; i < count; i++) {
            Particle p = distribute(distribution, base,
                                     param1, param2, param3);
            emit(p);
        }
    }

    /**
     * Generates a particle position based on the distribution type.
     *
     * @param distribution emission pattern.
     * @param base         base particle template.
     * @param param1       distribution-specific parameter 1.
     * @param param2       distribution-specific parameter 2.
     * @param param3       distribution-specific parameter 3.
     * @return positioned particle.
     */
    private Particle distribute(Distribution distribution, Particle base,
                                 double param1, double param2, double param3) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // The switch has no default branch, so a null distribution throws NullPointerException.
        return switch (distribution) {
            // No copy is made: every particle in a POINT burst is built from the same base
            // template.
            case POINT -> base;
            case SPHERE -> {
                double theta = 2.0 * Math.PI * rng.nextDouble();
                // acos of a uniform value in [-1, 1) gives directions spread evenly over the
                // sphere. The cube root of the radius gives even density through the volume,
                // because volume grows with r cubed. About half the points land within 0.794 times
                // param1.
                double phi = Math.acos(2.0 * rng.nextDouble() - 1.0);
                double r = param1 * Math.cbrt(rng.nextDouble());
                double dx = r * Math.sin(phi) * Math.cos(theta);
                double dy = r * Math.sin(phi) * Math.sin(theta);
                double dz = r * Math.cos(phi);
                yield base.withPosition(base.x() + dx,
                                         base.y() + dy, base.z() + dz);
            }
            case BOX -> {
                // The three params are half-extents, so the box spans plus or minus param on each
                // axis around the base position.
                double dx = (rng.nextDouble() - 0.5) * 2.0 * param1;
                double dy = (rng.nextDouble() - 0.5) * 2.0 * param2;
                double dz = (rng.nextDouble() - 0.5) * 2.0 * param3;
                yield base.withPosition(base.x() + dx,
                                         base.y() + dy, base.z() + dz);
            }
            case CONE -> {
                double angle = 2.0 * Math.PI * rng.nextDouble();
                // param1 is the cone height and param2 the radius at the top. The radius grows
                // linearly from zero at the base position, so the cone opens upward. A param1 of 0
                // gives 0/0, which makes the offsets NaN.
                double height = rng.nextDouble() * param1;
                double radius = (height / param1) * param2;
                double dx = radius * Math.cos(angle);
                double dz = radius * Math.sin(angle);
                yield base.withPosition(base.x() + dx,
                                         base.y() + height, base.z() + dz);
            }
            case CIRCLE -> {
                double angle = 2.0 * Math.PI * rng.nextDouble();
                // The square root spreads points evenly by area over the disc. Y is left at the
                // base height.
                double r = param1 * Math.sqrt(rng.nextDouble());
                double dx = r * Math.cos(angle);
                double dz = r * Math.sin(angle);
                yield base.withPosition(base.x() + dx,
                                         base.y(), base.z() + dz);
            }
        };
    }

    @Override
    public void update(float deltaTime) {
        /* Clamp deltaTime to avoid large simulation steps. */
        float dt = Math.min(deltaTime, 0.1f);

        Iterator<ActiveParticle> iter = particles.iterator();
        while (iter.hasNext()) {
            ActiveParticle p = iter.next();

            /* Decrement lifetime. */
            p.lifetime -= dt;

            /* Remove dead particles. */
            if (p.lifetime <= 0.0f) {
                // Dead particles are dropped before any motion is applied, so a particle never
                // moves on the step it expires.
                iter.remove();
                deadCount++;
                activeCount = particles.size();
                continue;
            }

            /* Apply drag. */
            float drag = 0.2f;
            // Drag scales velocity by 1 - 0.2·dt each step. At dt 0.05 the factor is 0.99.
            p.vx *= (1.0f - dt * drag);
            p.vy *= (1.0f - dt * drag);
            p.vz *= (1.0f - dt * drag);

            /* Apply gravity if enabled. */
            if (p.template.gravity()) {
                // Gravity is added after drag, so this step's gravity is not damped.
                p.vy -= GRAVITY_CONSTANT * dt;
            }

            /* Update position. */
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            p.z += p.vz * dt;

            /* Collision detection with ground plane. */
            if (p.template.collision() && p.y <= GROUND_Y) {
                p.y = GROUND_Y;
                // The check runs after the position step: y is snapped to the ground and vertical
                // speed is reflected and halved, so vy -4 becomes 2.
                p.vy = -p.vy * 0.5;  /* Bounce with damping. */

                /* Stop bouncing if velocity is very low. */
                if (Math.abs(p.vy) < 0.1f) {
                    // Below 0.1 the particle comes to rest instead of bouncing forever with ever
                    // smaller hops.
                    p.vy = 0.0;
                }
            }

            /* Fade out near end of life. */
            float lifeRatio = p.lifetime / p.initialLifetime;
            if (lifeRatio < 0.2f) {
                // The fade covers the last 20% of life and is linear. At a ratio of 0.1, a spawn
                // alpha of 200 becomes 100.
                int fadeAlpha = (int) (p.alpha * (lifeRatio / 0.2f));
                fadeAlpha = Math.max(0, Math.min(255, fadeAlpha));
                p.color = (fadeAlpha << 24) | (p.color & 0x00FFFFFF);
            }

            /* Shrink near end of life. */
            float sizeMultiplier = 0.5f + (lifeRatio * 0.5f);
            // Size shrinks linearly from full at spawn to half at death. A ratio of 0.5 gives 0.75
            // times the initial size.
            p.size = p.initialSize * sizeMultiplier;
        }

        activeCount = particles.size();
    }

    @Override
    public void render() {
        /*
         * When frustum culling is enabled, particles are tested
         * against the frustum bounds; no draw submission happens here.
         */
        if (frustumCullingEnabled) {
            for (ActiveParticle p : particles) {
                if (isOutsideFrustum(p)) {
                    continue;
                }
            }
        }
    }

    @Override
    public int getActiveCount() {
        return activeCount;
    }

    @Override
    public int getMaxParticles() {
        return maxParticles;
    }

    @Override
    public void setMaxParticles(int max) {
        // Values outside 1..100,000 are ignored and leave the limit unchanged.
        if (max > 0 && max <= 100_000) {
            this.maxParticles = max;

            /* Remove excess particles if over new limit. */
            while (particles.size() > max) {
                // When the limit shrinks, particles with the least remaining life are evicted one
                // at a time, and each eviction counts as dead.
                ActiveParticle oldest = findOldest();
                if (oldest != null) {
                    particles.remove(oldest);
                    deadCount++;
                }
            }
            activeCount = particles.size();
        }
    }

    @Override
    public void clear() {
        particles.clear();
        activeCount = 0;
    }

    @Override
    public void setReductionLevel(int level) {
        // Levels are clamped to 0..5, so a request for 9 becomes 5, which keeps one emit call in
        // six.
        this.reductionLevel = Math.max(0, Math.min(5, level));
    }

    public int getReductionLevel() {
        return reductionLevel;
    }

    public long getEmittedCount() {
        return emittedCount;
    }

    public long getDeadCount() {
        return deadCount;
    }

    /**
     * Enables or disables frustum culling.
     *
     * @param enabled true to enable frustum culling.
     */
    public void setFrustumCullingEnabled(boolean enabled) {
        this.frustumCullingEnabled = enabled;
    }

    /**
     * Returns whether frustum culling is enabled.
     *
     * @return true if frustum culling is active.
     */
    public boolean isFrustumCullingEnabled() {
        return frustumCullingEnabled;
    }

    /**
     * Sets the frustum bounds for particle culling, widened by
     * {@link #FRUSTUM_MARGIN} on every side.
     *
     * @param minX min frustum X.
     * @param maxX max frustum X.
     * @param minY min frustum Y.
     * @param maxY max frustum Y.
     * @param minZ min frustum Z.
     * @param maxZ max frustum Z.
     */
    public void updateFrustum(float minX, float maxX,
                               float minY, float maxY,
                               float minZ, float maxZ) {
        // The bounds are widened by the margin so particles near the edge are not culled. A minX
        // of 0 is stored as -16.
        this.frustumMinX = minX - FRUSTUM_MARGIN;
        this.frustumMaxX = maxX + FRUSTUM_MARGIN;
        this.frustumMinY = minY - FRUSTUM_MARGIN;
        this.frustumMaxY = maxY + FRUSTUM_MARGIN;
        this.frustumMinZ = minZ - FRUSTUM_MARGIN;
        this.frustumMaxZ = maxZ + FRUSTUM_MARGIN;
    }

    /**
     * Clears frustum bounds, effectively disabling per-system culling.
     */
    public void clearFrustum() {
        this.frustumMinX = Float.NaN;
        this.frustumMaxX = Float.NaN;
        this.frustumMinY = Float.NaN;
        this.frustumMaxY = Float.NaN;
        this.frustumMinZ = Float.NaN;
        this.frustumMaxZ = Float.NaN;
    }

    /**
     * Checks if a particle is outside the frustum bounds.
     *
     * @param p particle to check.
     * @return true if the particle should be culled.
     */
    private boolean isOutsideFrustum(ActiveParticle p) {
        // updateFrustum and clearFrustum always write all six bounds together, so checking minX
        // alone is enough to tell whether bounds are set.
        if (Float.isNaN(frustumMinX)) {
            return false;
        }
        // The comparisons are strict, so a particle exactly on the widened boundary counts as
        // inside.
        return p.x < frustumMinX || p.x > frustumMaxX
            || p.y < frustumMinY || p.y > frustumMaxY
            || p.z < frustumMinZ || p.z > frustumMaxZ;
    }

    /**
     * Finds the oldest (lowest remaining lifetime) particle.
     *
     * @return oldest particle, or null if empty.
     */
    private ActiveParticle findOldest() {
        ActiveParticle oldest = null;
        float minLifetime = Float.MAX_VALUE;
        for (ActiveParticle p : particles) {
            // The strict comparison keeps the first match in list order on ties, which is the
            // earliest added of the tied particles.
            if (p.lifetime < minLifetime) {
                minLifetime = p.lifetime;
                oldest = p;
            }
        }
        return oldest;
    }

    /**
     * Returns a copy of all active particle states.
     *
     * @return list of particle snapshots.
     */
    public List<Particle> snapshotParticles() {
        List<Particle> snapshot = new ArrayList<>(particles.size());
        for (ActiveParticle ap : particles) {
            // Each snapshot carries the current simulated state: the remaining lifetime, the
            // shrunk size and the faded color, not the spawn values.
            snapshot.add(new Particle(
                ap.x, ap.y, ap.z,
                ap.vx, ap.vy, ap.vz,
                ap.lifetime, ap.size, ap.color,
                ap.template.texture(),
                ap.template.gravity(),
                ap.template.collision()
            ));
        }
        return snapshot;
    }
}
