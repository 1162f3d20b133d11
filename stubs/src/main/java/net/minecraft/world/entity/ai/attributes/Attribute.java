// Stand-in for the game's entity attribute: a name.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;

    public Attribute(String name) { this.name = name; }

    public String getDescriptionId() { return name; }
}
