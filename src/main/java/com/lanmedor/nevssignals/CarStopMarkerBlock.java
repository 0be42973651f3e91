/*
 * Defines a horizontally facing marker block that carries a block entity. Its only state is
 * FACING, which is set at placement to face back toward the player, and its outline is one of two
 * fixed boxes chosen by FACING's axis. The displayed value lives in the CarStopMarkerBlockEntity
 * that newBlockEntity creates for each placed block. No ticker is given, so the entity changes
 * only when something calls its setter.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Post-mounted car stop marker. Its FACING is the same property as the wall and side markers', so
 * the renderer reads it for all three.
 */
public final class CarStopMarkerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * The codec rebuilds the block from its properties alone, since the class holds no other
     * fields.
     */
    public static final MapCodec<CarStopMarkerBlock> CODEC = simpleCodec(CarStopMarkerBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * A centred post up to y 15 with the plate across it, 4 px deep.
     */
    private static final VoxelShape NORTH_SOUTH = box(4.0, 0.0, 6.0, 12.0, 15.0, 10.0);
    /**
     * This is the same box with x and z swapped for east or west facings: x 6 to 10, 4 px deep,
     * and z 4 to 12, 8 px wide.
     */
    private static final VoxelShape EAST_WEST = box(6.0, 0.0, 4.0, 10.0, 15.0, 12.0);

    public CarStopMarkerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only a default, because getStateForPlacement always sets FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be added here, or setting it in the constructor and at placement would
        // fail for an unknown property.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The marker faces back toward the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // North and south lie on Z and get the box that is wide on x; for example, a player
        // looking west places a marker facing east, axis X, so it gets EAST_WEST.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? NORTH_SOUTH : EAST_WEST;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed marker gets its own entity, which starts at the default value.
        return new CarStopMarkerBlockEntity(pos, state);
    }
}
