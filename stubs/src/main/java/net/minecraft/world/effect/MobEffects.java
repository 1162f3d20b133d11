// Stand-in for the game's status effect list: night vision only.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> NIGHT_VISION =
            Holder.direct(new MobEffect("Night Vision"), "minecraft:night_vision");

    private MobEffects() {}
}
