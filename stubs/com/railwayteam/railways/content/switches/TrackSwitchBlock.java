// Stand-in for Steam 'n' Rails' TrackSwitchBlock (stubs/): a points switch; using it throws the switch to its next exit.
package com.railwayteam.railways.content.switches;

import com.railwayteam.railways.Railways;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class TrackSwitchBlock extends Block implements IBE<TrackSwitchBlockEntity> {
    public enum SwitchState { NORMAL, REVERSE_LEFT, REVERSE_RIGHT }

    public TrackSwitchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        TrackSwitchBlockEntity blockEntity = getBlockEntity(level, pos);
        if (blockEntity == null)
            return InteractionResult.PASS;
        if (!level.isClientSide)
            blockEntity.cycleState();
        return InteractionResult.SUCCESS;
    }

    @Override
    public Class<TrackSwitchBlockEntity> getBlockEntityClass() {
        return TrackSwitchBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends TrackSwitchBlockEntity> getBlockEntityType() {
        return Railways.TRACK_SWITCH.get();
    }
}
