// Stand-in for Create's ControlledContraptionEntity (stubs/): the blocks a bearing turns, with their angle.
package com.simibubi.create.content.contraptions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ControlledContraptionEntity extends AbstractContraptionEntity {
    public final BlockPos controllerPos;
    public final List<BlockPos> blocks;
    public float angle;

    public ControlledContraptionEntity(Level level, BlockPos controllerPos, List<BlockPos> blocks) {
        super(level);
        this.controllerPos = controllerPos;
        this.blocks = blocks;
    }
}
