// Stand-in for Create's MechanicalBearingBlock (stubs/): the bearing block with a MechanicalBearingBlockEntity.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Has no use handler here, so clicking it neither assembles nor disassembles, unlike Create's
 * bearing, which toggles assembly on an empty-hand click.
 */
public class MechanicalBearingBlock extends BearingBlock implements IBE<MechanicalBearingBlockEntity> {
    public MechanicalBearingBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<MechanicalBearingBlockEntity> getBlockEntityClass() {
        return MechanicalBearingBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MechanicalBearingBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.MECHANICAL_BEARING.get();
    }
}
