/*
 * Defines a horizontally facing crossing wig-wag block whose state holds a facing and a crossing
 * phase, with an outline that depends on whether the block is the post variant or the wall-mounted
 * one. Placement sets the facing opposite the player's horizontal look direction and leaves the
 * phase at IDLE. The block never changes PHASE itself: on the server, a ticker passes every tick
 * to CrossingWigWagBlockEntity.serverTick, which writes it. Collision reuses the outline shape.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CrossingWigWagBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Wall shapes are 5 pixels thick and sit against the side opposite FACING. For example, NORTH
     * fills z 11 to 16. All of them span y 4 to 16, so the bottom quarter stays open.
     */
    private static final VoxelShape WALL_N = box(0, 4, 11, 16, 16, 16);
    private static final VoxelShape WALL_E = box(0, 4, 0, 5, 16, 16);
    private static final VoxelShape WALL_S = box(0, 4, 0, 16, 16, 5);
    private static final VoxelShape WALL_W = box(11, 4, 0, 16, 16, 16);
    /**
     * Post shapes sit in the same places but are only 3 pixels thick. For example, NORTH fills z
     * 13 to 16.
     */
    private static final VoxelShape POST_N = box(0, 4, 13, 16, 16, 16);
    private static final VoxelShape POST_E = box(0, 4, 0, 3, 16, 16);
    private static final VoxelShape POST_S = box(0, 4, 0, 16, 16, 3);
    private static final VoxelShape POST_W = box(13, 4, 0, 16, 16, 16);
    public static final MapCodec<CrossingWigWagBlock> CODEC = simpleCodec(CrossingWigWagBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Its values come from CrossingPhase, and both placement and the default state start at IDLE.
     */
    public static final EnumProperty<CrossingPhase> PHASE = EnumProperty.create("phase", CrossingPhase.class);

    public CrossingWigWagBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PHASE, CrossingPhase.IDLE));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PHASE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's horizontal direction is reversed so that the front of the block faces the
        // player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The post variant is thinner than the wall-mounted one
        boolean post = state.is(NevsSignals.CROSSING_WIG_WAG_POST.get());
        // FACING is the horizontal-facing property, so the default arms of both switches only
        // guard non-horizontal directions, which it never holds.
        Direction facing = state.getValue(FACING);
        if (post)
            return switch (facing) { case NORTH -> POST_N; case SOUTH -> POST_S; case EAST -> POST_E; case WEST -> POST_W; default -> POST_E; };
        return switch (facing) { case NORTH -> WALL_N; case SOUTH -> WALL_S; case EAST -> WALL_E; case WEST -> WALL_W; default -> WALL_E; };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Entities collide with exactly the same thin slab that is outlined.
        return getShape(state, level, pos, context);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrossingWigWagBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so phase changes reach them only through block updates. The type
        // check also makes the cast below valid.
        if (level.isClientSide || type != NevsSignals.CROSSING_WIG_WAG_BLOCK_ENTITY.get())
            return null;
        return (tickerLevel, tickerPos, tickerState, blockEntity) -> CrossingWigWagBlockEntity.serverTick(tickerLevel, tickerPos, tickerState, (CrossingWigWagBlockEntity) blockEntity);
    }
}
