package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.contraptions.bearing.BearingBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Crossing cabinet: a bearing that swings the barrier arm in front of it, standing on a
 * CrossingCabinetBaseBlock. The cabinet item places both, and breaking either removes both.
 */
public class CrossingCabinetBlock extends BearingBlock implements IBE<CrossingCabinetBlockEntity>
{
    public static final MapCodec<CrossingCabinetBlock> CODEC =
            simpleCodec(CrossingCabinetBlock::new);

    public CrossingCabinetBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CrossingCabinetBlock> codec()
    {
        return CODEC;
    }

    /**
     * The item goes where the player clicked, which becomes the base; the cabinet needs the space
     * above it. The bearing faces back toward the player, so the arm pivots on the block between
     * them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context)
    {
        if (!context.getLevel().getBlockState(context.getClickedPos().above()).canBeReplaced())
            return null;
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack)
    {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placed cabinet is swapped for the base and moved up on top of it.
        level.setBlock(pos, NevsSignals.CROSSING_CABINET_BASE.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos.above(), state, Block.UPDATE_ALL);
    }

    /** Besides the bearing's own shaft, the cabinet takes its drive from the base below. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face)
    {
        return face == Direction.DOWN || super.hasShaftTowards(world, pos, state, face);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos)
    {
        // Without its base below, the cabinet goes too.
        if (direction == Direction.DOWN && !neighbourState.is(NevsSignals.CROSSING_CABINET_BASE.get()))
            return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, direction, neighbourState, level, pos, neighbourPos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston)
    {
        // Removing the cabinet by any means takes the base below with it; the base has no item,
        // so it drops nothing.
        if (!state.is(newState.getBlock()) && level.getBlockState(pos.below()).is(NevsSignals.CROSSING_CABINET_BASE.get()))
            level.destroyBlock(pos.below(), false);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public Class<CrossingCabinetBlockEntity> getBlockEntityClass()
    {
        return CrossingCabinetBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CrossingCabinetBlockEntity> getBlockEntityType()
    {
        return NevsSignals.CROSSING_CABINET_BLOCK_ENTITY.get();
    }
}
