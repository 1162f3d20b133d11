// Stand-in for the game's registry key: an id.
package net.minecraft.resources;

/**
 * Holds only an id; the game's keys also name their registry.
 */
public final class ResourceKey<T> {
    private final Identifier identifier;

    private ResourceKey(Identifier identifier) { this.identifier = identifier; }

    public static <T> ResourceKey<T> create(String id) { return new ResourceKey<>(Identifier.parse(id)); }

    public Identifier identifier() { return identifier; }

    public Identifier location() { return identifier; }

    @Override
    public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.identifier.equals(identifier); }

    @Override
    public int hashCode() { return identifier.hashCode(); }

    @Override
    public String toString() { return "ResourceKey[" + identifier + "]"; }
}
