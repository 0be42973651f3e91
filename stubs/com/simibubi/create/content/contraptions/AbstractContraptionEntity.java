// Stand-in for Create's AbstractContraptionEntity (stubs/): an entity carrying moved blocks.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class AbstractContraptionEntity extends Entity {
    protected AbstractContraptionEntity(Level level) {
        super(level);
    }
}
