/*
 * A catalogue from cosmetic id to record, with every method synchronized on the instance and
 * entries kept in the order their id was first registered.
 */
package com.mivetix.core.cosmetics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue of cosmetics, by id.
 */
public class CosmeticRegistry {

    private static final Logger log = LoggerFactory.getLogger(CosmeticRegistry.class);

    private final Map<String, Cosmetic> cosmetics = new LinkedHashMap<>();

    /**
     * Creates an empty catalogue.
     */
    public CosmeticRegistry() {
    }

    /**
     * Adds a cosmetic; one with the same id is replaced.
     */
    public synchronized void register(Cosmetic cosmetic) {
        // LinkedHashMap keeps a key's original slot when it is put again, so a replaced cosmetic
        // stays where it was first added.
        if (cosmetics.put(cosmetic.id(), cosmetic) != null) {
            log.debug("Replaced cosmetic {}", cosmetic.id());
        }
    }

    /**
     * Returns the cosmetic with this id, or null when there is none.
     */
    public synchronized Cosmetic get(String id) {
        return cosmetics.get(id);
    }

    /**
     * Returns every cosmetic in the order they were added, as a copy.
     */
    public synchronized Collection<Cosmetic> listAll() {
        // An unmodifiable snapshot taken under the lock, so callers can iterate without holding
        // it.
        return List.copyOf(cosmetics.values());
    }

    /**
     * Returns the number of cosmetics.
     */
    public synchronized int count() {
        return cosmetics.size();
    }
}
