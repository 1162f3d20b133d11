// Stand-in for the game's attribute list: armor only.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("attribute.name.armor"), "minecraft:armor");

    private Attributes() {}
}
