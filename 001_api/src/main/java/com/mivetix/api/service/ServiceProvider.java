package com.mivetix.api.service;

/**
 * Provides or creates service instances on demand.
 *
 * @param <T> The service type
 */
public interface ServiceProvider<T> {

    /**
     * Provides a service instance.
     *
     * @param container The service container
     * @return The service instance
     */
    T get(ServiceContainer container);
}
