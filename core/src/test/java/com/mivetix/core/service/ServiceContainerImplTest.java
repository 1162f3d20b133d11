/*
 * Tests the service container's register, require, get and unregister methods, which look services
 * up by the exact type they were registered under.
 */
package com.mivetix.core.service;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServiceContainerImplTest {

    @Test
    void lookupMissesWhatIsNotRegistered() {
        ServiceContainerImpl services = new ServiceContainerImpl();
        services.register(CharSequence.class, "text");
        assertEquals("text", services.require(CharSequence.class));
        // Lookup is by the registered type only, not by the instance's class.
        assertThrows(IllegalStateException.class, () -> services.require(String.class));
        services.unregister(CharSequence.class);
        // After unregistering, get returns an empty result, whereas require throws for a type that
        // is not registered.
        assertTrue(services.get(CharSequence.class).isEmpty());
    }
}
