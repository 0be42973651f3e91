/*
 * Defines a facing sign block with no block entity. Placement turns it back toward the player. Its
 * outline is one of two full-height boxes chosen by whether FACING lies on the z or the x axis.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Free-standing whistle board; a fixed sign with no block entity.
 */
public final class WhistleBoardBlock extends HorizontalDirectionalBlock {
    /**
     * The codec rebuilds the block from its properties alone, since the class holds no other
     * fields.
     */
    public static final MapCodec<WhistleBoardBlock> CODEC = simpleCodec(WhistleBoardBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * A board 12 px wide and 4 px deep through the block centre, turned with FACING's axis.
     */
    private static final VoxelShape NORTH_SOUTH = box(2.0, 0.0, 6.0, 14.0, 16.0, 10.0);
    /**
     * This is the same board with x and z swapped: 4 px deep on x from 6 to 10, and 12 px wide on
     * z from 2 to 14, full height.
     */
    private static final VoxelShape EAST_WEST = box(6.0, 0.0, 2.0, 10.0, 16.0, 14.0);

    public WhistleBoardBlock(BlockBehaviour.Properties properties) {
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
        // fail.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The board faces back toward the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // North and south both have axis Z and share NORTH_SOUTH; for example, a player looking
        // west places a board facing east, axis X, so it gets EAST_WEST.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? NORTH_SOUTH : EAST_WEST;
    }
}
