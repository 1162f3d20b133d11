/*
 * Holds up to 16 lights in an insertion-ordered map. A directional sun light is created in the
 * constructor and re-inserted under the same id whenever it changes. lightList is a copy of the
 * map's values. It is rebuilt after every change, and computeLightContribution and getAllLights
 * read from it. tick advances a looping day clock and derives the sun's direction, colour and
 * intensity from the base angles and colour. setSkyLight sets those base values directly.
 */
package com.mivetix.render.lighting;

import com.mivetix.api.render.lighting.LightingEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LightingEngineImpl implements LightingEngine {

    /**
     * The cap includes the directional light.
     */
    private static final int MAX_LIGHTS = 16;
    private static final float DEFAULT_AMBIENT_R = 0.15f;
    private static final float DEFAULT_AMBIENT_G = 0.15f;
    private static final float DEFAULT_AMBIENT_B = 0.15f;
    private static final float DEFAULT_SUN_R = 1.0f;
    private static final float DEFAULT_SUN_G = 0.95f;
    private static final float DEFAULT_SUN_B = 0.8f;
    private static final float DEFAULT_SUN_ANGLE_HORIZ = 60.0f;  // Direction in degrees (horizontal plane)
    private static final float DEFAULT_SUN_ANGLE_VERTIC = 45.0f; // Elevation in degrees (vertical)
    /**
     * Length of one day in tick delta units; dayTime wraps modulo this value.
     */
    private static final float DAY_CYCLE_DURATION = 24000.0f;

    /**
     * Insertion order makes the first POINT light found during eviction the oldest one. Re-putting
     * an existing id keeps its original slot.
     */
    private final Map<Long, Light> lights = new LinkedHashMap<>();
    private final List<Light> lightList = new ArrayList<>(MAX_LIGHTS);
    private Light directionalLight;
    private float ambientR = DEFAULT_AMBIENT_R;
    private float ambientG = DEFAULT_AMBIENT_G;
    private float ambientB = DEFAULT_AMBIENT_B;
    private int shadowQuality = 1;
    private float dayTime = 0;
    private float dayCycleSpeed = 1.0f;
    private float sunAngleHoriz = DEFAULT_SUN_ANGLE_HORIZ;
    private float sunAngleVertic = DEFAULT_SUN_ANGLE_VERTIC;
    private float sunR = DEFAULT_SUN_R;
    private float sunG = DEFAULT_SUN_G;
    private float sunB = DEFAULT_SUN_B;

    /**
     * Static, so ids stay unique across every instance. Numbering starts at 1.
     */
    private static final AtomicLong LIGHT_ID_GEN = new AtomicLong(1);

    public LightingEngineImpl() {
        // With the default angles (60 horizontal, 45 vertical), the sun sits at about (353.6,
        // 707.1, 612.4).
        directionalLight = new Light(
            LIGHT_ID_GEN.getAndIncrement(),
            LightType.DIRECTIONAL,
            computeSunX(), computeSunY(), computeSunZ(),
            sunR, sunG, sunB,
            1.0f, 1000.0f, true
        );
        addLightInternal(directionalLight);
    }

    @Override
    public void addLight(Light light) {
        if (light == null) return;
        // The old sun is removed before the size check, so replacing it frees a slot.
        if (light.type() == LightType.DIRECTIONAL) {
            removeLightInternal(directionalLight.id());
            directionalLight = light;
        }
        // At the cap, the oldest point light is evicted. If no point light exists, the call
        // returns without adding the new light.
        if (lights.size() >= MAX_LIGHTS) {
            Light oldestPoint = null;
            for (Light l : lights.values()) {
                if (l.type() == LightType.POINT && l != directionalLight) {
                    oldestPoint = l;
                    break;
                }
            }
            if (oldestPoint == null) return;
            removeLightInternal(oldestPoint.id());
        }
        addLightInternal(light);
    }

    @Override
    public void removeLight(long id) {
        // The current sun cannot be removed this way. Unknown ids change nothing.
        if (id == directionalLight.id()) return;
        removeLightInternal(id);
    }

    @Override
    public void clearLights() {
        lights.clear();
        lightList.clear();
        // The sun is re-added, so the count after clearing is 1.
        addLightInternal(directionalLight);
    }

    @Override
    public float[] getAmbient() {
        return new float[]{ambientR, ambientG, ambientB};
    }

    @Override
    public void setAmbient(float r, float g, float b) {
        this.ambientR = Math.max(0, Math.min(1, r));
        this.ambientG = Math.max(0, Math.min(1, g));
        this.ambientB = Math.max(0, Math.min(1, b));
    }

    @Override
    public int getShadowQuality() {
        return shadowQuality;
    }

    @Override
    public void setShadowQuality(int quality) {
        // Clamped to 0..3, the range getShadowMapResolution maps to sizes.
        this.shadowQuality = Math.max(0, Math.min(3, quality));
    }

    @Override
    public int getLightCount() {
        return lights.size();
    }

    @Override
    public void tick(float delta) {
        // Example: dayTime 23990 plus delta 20 at speed 1 gives 24010 % 24000 = 10. Java's float %
        // keeps the dividend's sign, so a negative delta can make dayTime negative.
        dayTime = (dayTime + delta * dayCycleSpeed) % DAY_CYCLE_DURATION;
        float cycleFraction = dayTime / DAY_CYCLE_DURATION;

        // Animate sun position based on time of day
        float sunHeight = (float) Math.sin(cycleFraction * 2.0f * Math.PI);
        // The horizontal angle sways 30 degrees either side of the base. At fraction 0 it is base
        // + 30.
        float horizAngle = sunAngleHoriz + (float) Math.cos(cycleFraction * 2.0f * Math.PI) * 30.0f;
        // At fraction 0.25, sunHeight is 1, so the default 45 becomes 90, pointing straight up.
        float verticAngle = sunAngleVertic + sunHeight * 45.0f;

        // Dynamic sun color and brightness based on time of day
        float dayFactor = Math.max(0, Math.min(1, sunHeight + 0.2f));
        // Intensity ranges from 0.3 to 1.0. A sunHeight of -0.2 or lower gives 0.3, and 0.8 or
        // higher gives 1.0.
        float intensity = 0.3f + dayFactor * 0.7f;

        // Night tint while the sun is below the horizon
        float nightMix = Math.max(0, -sunHeight);
        // At fraction 0.75, sunHeight is -1 and nightMix is 1. The defaults then give r 0.4, g
        // 0.385 and b 0.6, a bluish night light.
        float r = sunR * (1.0f - nightMix * 0.7f) + 0.1f * nightMix;
        float g = sunG * (1.0f - nightMix * 0.7f) + 0.1f * nightMix;
        float b = sunB * (1.0f - nightMix * 0.5f) + 0.2f * nightMix;

        // Converts the angles to a unit direction, scaled to a position 1000 units out.
        float sx = (float) Math.cos(Math.toRadians(verticAngle)) * (float) Math.cos(Math.toRadians(horizAngle));
        float sy = (float) Math.sin(Math.toRadians(verticAngle));
        float sz = (float) Math.cos(Math.toRadians(verticAngle)) * (float) Math.sin(Math.toRadians(horizAngle));

        // Reusing the id makes the put replace the sun's entry in place.
        directionalLight = new Light(
            directionalLight.id(),
            LightType.DIRECTIONAL,
            sx * 1000.0, sy * 1000.0, sz * 1000.0,
            r, g, b,
            intensity, 1000.0f, true
        );
        lights.put(directionalLight.id(), directionalLight);
        lightList.clear();
        lightList.addAll(lights.values());
    }

    @Override
    public boolean isShadowsEnabled() {
        return shadowQuality > 0;
    }

    @Override
    public Light getDirectionalLight() {
        return directionalLight;
    }

    @Override
    public void setSkyLight(float angleHoriz, float angleVertic, float r, float g, float b) {
        // % keeps the sign, so -30 stays -30. The elevation is clamped to -90..90.
        sunAngleHoriz = angleHoriz % 360.0f;
        sunAngleVertic = Math.max(-90.0f, Math.min(90.0f, angleVertic));
        sunR = Math.max(0, Math.min(1, r));
        sunG = Math.max(0, Math.min(1, g));
        sunB = Math.max(0, Math.min(1, b));
        float sx = (float) Math.cos(Math.toRadians(sunAngleVertic)) * (float) Math.cos(Math.toRadians(sunAngleHoriz));
        float sy = (float) Math.sin(Math.toRadians(sunAngleVertic));
        float sz = (float) Math.cos(Math.toRadians(sunAngleVertic)) * (float) Math.sin(Math.toRadians(sunAngleHoriz));
        // Keeps the current intensity. The next tick recomputes direction, colour and intensity
        // from these new base values.
        directionalLight = new Light(
            directionalLight.id(),
            LightType.DIRECTIONAL,
            sx * 1000.0, sy * 1000.0, sz * 1000.0,
            sunR, sunG, sunB,
            directionalLight.intensity(), 1000.0f, true
        );
        lights.put(directionalLight.id(), directionalLight);
        lightList.clear();
        lightList.addAll(lights.values());
    }

    public void setDayCycleSpeed(float speed) {
        // Negative speeds become 0, which freezes the clock.
        this.dayCycleSpeed = Math.max(0, speed);
    }

    public float getDayTime() {
        return dayTime;
    }

    public void setDayTime(float time) {
        // The sun is not rebuilt here. Its position updates on the next tick.
        this.dayTime = time % DAY_CYCLE_DURATION;
    }

    public int getShadowMapResolution() {
        return switch (shadowQuality) {
            case 0 -> 0;
            case 1 -> 512;
            case 2 -> 1024;
            case 3 -> 2048;
            default -> 0;
        };
    }

    /**
     * Starts from the ambient colour. AMBIENT and DIRECTIONAL lights add their full colour times
     * intensity regardless of position. Other lights fade with distance. Only the upper bound is
     * clamped, at 1.
     */
    public float[] computeLightContribution(double blockX, double blockY, double blockZ) {
        float r = ambientR, g = ambientG, b = ambientB;
        for (Light light : lightList) {
            if (light.type() == LightType.AMBIENT) {
                r += light.r() * light.intensity();
                g += light.g() * light.intensity();
                b += light.b() * light.intensity();
                continue;
            }

            double dx = light.x() - blockX;
            double dy = light.y() - blockY;
            double dz = light.z() - blockZ;
            double distSq = dx * dx + dy * dy + dz * dz;

            if (light.type() == LightType.DIRECTIONAL) {
                // Directional lights contribute fully regardless of distance
                r += light.r() * light.intensity();
                g += light.g() * light.intensity();
                b += light.b() * light.intensity();
                continue;
            }

            // The 0.1 floor keeps the division below away from zero.
            float radius = Math.max(0.1f, light.radius());
            if (light.type() == LightType.SPOT) {
                radius *= 0.5f; // spot lights have shorter effective range
            }

            // Example: radius 10 at distance 5 gives distNorm 0.5 and attenuation 1/(1 + 0.25·10)
            // ≈ 0.286. Just inside the radius the attenuation is about 1/11; at or beyond the
            // radius the light is skipped.
            double distNorm = Math.sqrt(distSq) / radius;
            if (distNorm >= 1.0) continue;

            // Quadratic attenuation
            float attenuation = 1.0f / (1.0f + (float)(distNorm * distNorm) * 10.0f);
            attenuation = Math.max(0, Math.min(1, attenuation));

            r += light.r() * light.intensity() * attenuation;
            g += light.g() * light.intensity() * attenuation;
            b += light.b() * light.intensity() * attenuation;
        }
        return new float[]{Math.min(1.0f, r), Math.min(1.0f, g), Math.min(1.0f, b)};
    }

    public List<Light> getAllLights() {
        // Returns an unmodifiable snapshot, so later changes do not show through it.
        return List.copyOf(lightList);
    }

    /**
     * Every change rebuilds lightList from the map, so the list order matches the map.
     */
    private void addLightInternal(Light light) {
        lights.put(light.id(), light);
        lightList.clear();
        lightList.addAll(lights.values());
    }

    private void removeLightInternal(long id) {
        lights.remove(id);
        lightList.clear();
        lightList.addAll(lights.values());
    }

    /**
     * Used only for the sun's starting position in the constructor.
     */
    private float computeSunX() {
        return (float) (Math.cos(Math.toRadians(sunAngleVertic)) * Math.cos(Math.toRadians(sunAngleHoriz)) * 1000.0);
    }

    private float computeSunY() {
        return (float) (Math.sin(Math.toRadians(sunAngleVertic)) * 1000.0);
    }

    private float computeSunZ() {
        return (float) (Math.cos(Math.toRadians(sunAngleVertic)) * Math.sin(Math.toRadians(sunAngleHoriz)) * 1000.0);
    }
}
