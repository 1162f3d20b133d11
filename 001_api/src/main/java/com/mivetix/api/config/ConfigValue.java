/*
 * Binds one Config key to a fixed type and default so a setting can be read as a Supplier and
 * written back. The of overloads record the type tag, get() uses it to pick the matching typed
 * Config getter, and set() writes through under the same key. Nothing is cached here, so each
 * get() asks the Config again.
 */
package com.mivetix.api.config;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Typed config value accessor. Usable as supplier:
 * <pre>
 *   ConfigValue&lt;Boolean&gt; enabled = ConfigValue.of(config, "enabled", true);
 *   boolean value = enabled.get();
 * </pre>
 */
public final class ConfigValue<T> implements Supplier<T> {

    private final Config config;
    private final String path;
    private final T defaultValue;
    /**
     * Type tag checked by get(); for enums it is the enum class passed to of.
     */
    private final Class<T> type;

    /**
     * Private so only the of factories build instances, which keeps the type tag and default in
     * agreement.
     */
    private ConfigValue(Config config, String path, T defaultValue, Class<T> type) {
        this.config = Objects.requireNonNull(config);
        this.path = Objects.requireNonNull(path);
        this.defaultValue = defaultValue;
        this.type = Objects.requireNonNull(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Exact class comparison: for example of(config, "fov", 70) tags Integer.class, so get()
        // calls config.getInt("fov", 70).
        if (type == Boolean.class)
            return (T) Boolean.valueOf(config.getBoolean(path, (Boolean) defaultValue));
        if (type == Integer.class)
            return (T) Integer.valueOf(config.getInt(path, (Integer) defaultValue));
        if (type == Long.class)
            return (T) Long.valueOf(config.getLong(path, (Long) defaultValue));
        if (type == Double.class)
            return (T) Double.valueOf(config.getDouble(path, (Double) defaultValue));
        if (type == String.class)
            return (T) config.getString(path, (String) defaultValue);
        // Checked after the boxed types; raw casts are needed because T is not statically known to
        // be an enum here.
        if (type.isEnum())
            return (T) config.getEnum(path, (Class) type, (Enum) defaultValue);
        throw new UnsupportedOperationException("Unsupported type: " + type);
    }

    /**
     * Stores the value under the same key; this class does no type check or conversion before
     * passing it on.
     */
    public void set(T value) {
        config.set(path, value);
    }

    public String path() { return path; }
    public T defaultValue() { return defaultValue; }

    public static ConfigValue<Boolean> of(Config config, String path, boolean defaultValue) {
        return new ConfigValue<>(config, path, defaultValue, Boolean.class);
    }

    public static ConfigValue<Integer> of(Config config, String path, int defaultValue) {
        return new ConfigValue<>(config, path, defaultValue, Integer.class);
    }

    public static ConfigValue<Long> of(Config config, String path, long defaultValue) {
        return new ConfigValue<>(config, path, defaultValue, Long.class);
    }

    public static ConfigValue<Double> of(Config config, String path, double defaultValue) {
        return new ConfigValue<>(config, path, defaultValue, Double.class);
    }

    public static ConfigValue<String> of(Config config, String path, String defaultValue) {
        return new ConfigValue<>(config, path, defaultValue, String.class);
    }

    public static <T extends Enum<T>> ConfigValue<T> of(Config config, String path,
                                                         T defaultValue, Class<T> enumClass) {
        return new ConfigValue<>(config, path, defaultValue, enumClass);
    }
}
