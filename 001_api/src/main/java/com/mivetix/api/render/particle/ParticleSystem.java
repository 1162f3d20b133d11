package com.mivetix.api.render.particle;

/**
 * Advanced particle system with physics simulation and GPU optimization.
 *
 * <p>The particle system supports:
 * <ul>
 *   <li>Physics-based movement with gravity and collision</li>
 *   <li>Particle lifetime and fade effects</li>
 *   <li>GPU-accelerated particle updates (when available)</li>
 *   <li>Automatic particle pooling and reuse</li>
 *   <li>Color, size, and lifetime interpolation</li>
 * </ul>
 */
public interface ParticleSystem {

    /**
     * Emits a particle into the system.
     *
     * @param particle The particle to emit
     */
    void emit(Particle particle);

    /**
     * Updates all particles in the system.
     *
     * @param deltaTime Time since last frame (seconds)
     */
    void update(float deltaTime);

    /**
     * Renders all particles.
     */
    void render();

    /**
     * Returns the current particle count.
     *
     * @return The active particle count
     */
    int getActiveCount();

    /**
     * Returns the maximum particles allowed.
     *
     * @return The maximum count
     */
    int getMaxParticles();

    /**
     * Sets the maximum particles allowed.
     *
     * @param max The maximum count
     */
    void setMaxParticles(int max);

    /**
     * Clears all particles.
     */
    void clear();

    /**
     * Sets the particle reduction level.
     *
     * @param level Reduction level [0-3]
     */
    void setReductionLevel(int level);

    // ===== Particle =====

    /**
     * A single particle instance.
     */
    record Particle(
            double x, double y, double z,
            double vx, double vy, double vz,
            float lifetime,
            float size,
            int color,
            String texture,
            boolean gravity,
            boolean collision
    ) {
        /**
         * Returns a particle with updated lifetime.
         */
        public Particle withLifetime(float newLifetime) {
            // Records are immutable, so this returns a new particle and leaves the original alone.
            // A particle with lifetime 2.0 gives a copy at 1.5 from withLifetime(1.5f), while the
            // original still reads 2.0. Callers must keep the returned value.
            return new Particle(x, y, z, vx, vy, vz, newLifetime, size, color, texture, gravity, collision);
        }

        /**
         * Returns a particle with updated position.
         */
        public Particle withPosition(double newX, double newY, double newZ) {
            // Only the position changes. Velocity, lifetime, size, colour, texture and flags are
            // carried over unchanged into the new instance.
            return new Particle(newX, newY, newZ, vx, vy, vz, lifetime, size, color, texture, gravity, collision);
        }

        /**
         * Returns a particle with updated velocity.
         */
        public Particle withVelocity(double newVx, double newVy, double newVz) {
            // Only the velocity changes. The position stays as it is, so moving a particle and
            // changing its velocity takes two calls, each on the result of the one before.
            return new Particle(x, y, z, newVx, newVy, newVz, lifetime, size, color, texture, gravity, collision);
        }
    }
}
