// Stand-in for Create's SignalBlock (stubs/): the track signal block holding a SignalBlockEntity.
package com.simibubi.create.content.trains.signal;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class SignalBlock extends Block implements IBE<SignalBlockEntity> {
    /**
     * Create's signal block has type and powered properties; this one has none.
     */
    public SignalBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<SignalBlockEntity> getBlockEntityClass() {
        return SignalBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SignalBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.TRACK_SIGNAL.get();
    }
}
