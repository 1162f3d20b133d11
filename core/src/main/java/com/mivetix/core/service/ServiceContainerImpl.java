/*
 * Keeps services in two ConcurrentHashMaps keyed by exact Class, one for fixed instances and one
 * for providers. Registering either kind removes the other kind for that type. get checks
 * instances first, then asks the provider, passing this container so the provider can look up its
 * own dependencies. require and getAll are built on get, so every lookup follows the same
 * instance-then-provider order.
 */
package com.mivetix.core.service;

import com.mivetix.api.service.ServiceContainer;
import com.mivetix.api.service.ServiceProvider;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Type-keyed service registry. An instance registered for a type is a singleton; a provider is
 * asked on every lookup, so it decides itself whether to hand out one instance or a new one.
 * A type holds either an instance or a provider: registering one replaces the other.
 */
public class ServiceContainerImpl implements ServiceContainer {

    private static final Logger log = LoggerFactory.getLogger(ServiceContainerImpl.class);

    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
    private final Map<Class<?>, ServiceProvider<?>> providers = new ConcurrentHashMap<>();

    /**
     * Registers {@code instance} as the service for {@code serviceType}, replacing any earlier
     * registration of that type.
     */
    @Override
    public <T> void register(Class<T> serviceType, T instance) {
        Objects.requireNonNull(serviceType, "serviceType");
        // Class.cast checks the instance against the type at run time, so an unchecked call with a
        // wrong object fails here with ClassCastException instead of at a later lookup.
        instances.put(serviceType, serviceType.cast(Objects.requireNonNull(instance, "instance")));
        // The provider is removed after the put; get checks instances first, so it already returns
        // the new instance.
        providers.remove(serviceType);
        log.debug("Registered service {} -> {}", serviceType.getSimpleName(), instance.getClass().getSimpleName());
    }

    /**
     * Registers a provider that is asked for the service of {@code serviceType} on each lookup,
     * replacing any earlier registration of that type.
     */
    @Override
    public <T> void register(Class<T> serviceType, ServiceProvider<T> provider) {
        Objects.requireNonNull(serviceType, "serviceType");
        providers.put(serviceType, Objects.requireNonNull(provider, "provider"));
        instances.remove(serviceType);
        log.debug("Registered service provider for {}", serviceType.getSimpleName());
    }

    /**
     * Returns the service registered for exactly {@code serviceType}, or empty when none is
     * (or its provider gives null).
     */
    @Override
    public <T> Optional<T> get(Class<T> serviceType) {
        Object instance = instances.get(serviceType);
        if (instance == null) {
            ServiceProvider<?> provider = providers.get(serviceType);
            // The provider is called on every get, outside any lock, and may return null, which
            // becomes an empty Optional.
            instance = provider == null ? null : provider.get(this);
        }
        // The cast also checks a provider's result, so a provider that returns the wrong type
        // throws ClassCastException here.
        return Optional.ofNullable(serviceType.cast(instance));
    }

    /**
     * Returns the service registered for {@code serviceType}.
     *
     * @throws IllegalStateException when no service is registered for that type
     */
    @Override
    public <T> T require(Class<T> serviceType) {
        return get(serviceType).orElseThrow(() ->
                new IllegalStateException("No service registered for " + serviceType.getName()));
    }

    /**
     * Returns every service whose registered type is {@code baseType} or a subtype of it.
     */
    @Override
    public <T> Set<T> getAll(Class<T> baseType) {
        Set<T> result = new LinkedHashSet<>();
        for (Class<?> type : registeredTypes()) {
            // The test is made on the registered key, not on the service object, so a service
            // registered under Object is not found by getAll(Runnable.class) even if it is a
            // Runnable. Each match goes back through get, so a provider is asked once per matching
            // type, and the same object registered under two matching types appears once.
            if (baseType.isAssignableFrom(type)) {
                get(type).ifPresent(service -> result.add(baseType.cast(service)));
            }
        }
        return result;
    }

    /**
     * Returns whether an instance or a provider is registered for {@code serviceType}.
     */
    @Override
    public boolean isRegistered(Class<?> serviceType) {
        return instances.containsKey(serviceType) || providers.containsKey(serviceType);
    }

    /**
     * Removes the registration of {@code serviceType}, if any.
     */
    @Override
    public void unregister(Class<?> serviceType) {
        instances.remove(serviceType);
        providers.remove(serviceType);
    }

    /**
     * Removes every registration.
     */
    @Override
    public void clear() {
        instances.clear();
        providers.clear();
    }

    private Set<Class<?>> registeredTypes() {
        // The order follows ConcurrentHashMap iteration, not registration order, with instance
        // types before provider types; a type present in both maps appears once.
        Set<Class<?>> types = new LinkedHashSet<>(instances.keySet());
        types.addAll(providers.keySet());
        return types;
    }
}
