package com.mivetix.api.service;

import java.util.Optional;
import java.util.Set;

/**
 * Advanced service container with scoping, singletons, and lazy initialization.
 *
 * <p>The service container provides dependency injection-like functionality
 * without actual DI frameworks. Services are registered by type and retrieved
 * with full type safety.
 *
 * <p>Features:
 * <ul>
 *   <li>Singleton and prototype lifecycles</li>
 *   <li>Lazy initialization of expensive services</li>
 *   <li>Scoped service containers</li>
 * </ul>
 */
public interface ServiceContainer {

    /**
     * Registers a service instance.
     *
     * @param serviceType The service type
     * @param instance     The service instance
     * @param <T> The service type
     */
    <T> void register(Class<T> serviceType, T instance);

    /**
     * Registers a service provider.
     *
     * @param serviceType The service type
     * @param provider     The service provider
     * @param <T> The service type
     */
    <T> void register(Class<T> serviceType, ServiceProvider<T> provider);

    /**
     * Retrieves a service by type.
     *
     * @param serviceType The service type
     * @param <T> The service type
     * @return The service instance, or empty if not found
     */
    <T> Optional<T> get(Class<T> serviceType);

    /**
     * Retrieves a required service by type.
     *
     * @param serviceType The service type
     * @param <T> The service type
     * @return The service instance
     */
    <T> T require(Class<T> serviceType);

    /**
     * Retrieves all services of a given type.
     *
     * @param baseType The base service type
     * @param <T> The service type
     * @return Set of all matching services
     */
    <T> Set<T> getAll(Class<T> baseType);

    /**
     * Checks if a service is registered.
     *
     * @param serviceType The service type
     * @return {@code true} if registered
     */
    boolean isRegistered(Class<?> serviceType);

    /**
     * Unregisters a service.
     *
     * @param serviceType The service type
     */
    void unregister(Class<?> serviceType);

    /**
     * Clears all registered services.
     */
    void clear();
}
