package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Kinetic base for a crossing cabinet. Accepts shaft input on the vertical axis and breaks
 * the controller above when the base is broken.
 */
public class CrossingCabinetBaseBlock extends KineticBlock implements IBE<CrossingCabinetBaseBlockEntity>
{
    public static final MapCodec<CrossingCabinetBaseBlock> CODEC =
            simpleCodec(CrossingCabinetBaseBlock::new);

    public CrossingCabinetBaseBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CrossingCabinetBaseBlock> codec()
    {
        return CODEC;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face)
    {
        return face.getAxis() == Direction.Axis.Y; // both top and bottom faces accept shaft
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state)
    {
        // The rotation axis matches the shaft faces, so power arrives on a vertical shaft through
        // the top or bottom.
        return Direction.Axis.Y;
    }

    @Override
    public Class<CrossingCabinetBaseBlockEntity> getBlockEntityClass()
    {
        return CrossingCabinetBaseBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CrossingCabinetBaseBlockEntity> getBlockEntityType()
    {
        return NevsSignals.CROSSING_CABINET_BASE_BLOCK_ENTITY.get();
    }

    /**
     * When this base block is broken, also break the cabinet controller above (without drops).
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player)
    {
        // Only a player break reaches this method. Other ways of removing the base leave the
        // controller above in place.
        BlockPos above = pos.above();
        if (level.getBlockState(above).is(NevsSignals.CROSSING_CABINET.get()))
        {
            // Passing false means the controller drops nothing.
            level.destroyBlock(above, false);
        }
        // Called last so the default break handling still runs for the base itself.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
