// Stand-in for Minecraft's LivingEntity (stubs/): the entity kind that places blocks and holds items.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }
}
