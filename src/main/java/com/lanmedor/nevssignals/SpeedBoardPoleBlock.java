/*
 * Defines a plain facing block with no block entity. FACING is set at placement opposite the
 * player's look direction, and the outline is a single thin centred column for every state, so
 * turning it never changes its collision.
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
 * Upright pole that speed boards are mounted on. FACING only turns the model.
 */
public final class SpeedBoardPoleBlock extends HorizontalDirectionalBlock {
    /**
     * The codec rebuilds the block from its properties alone, since the class holds no other
     * fields.
     */
    public static final MapCodec<SpeedBoardPoleBlock> CODEC = simpleCodec(SpeedBoardPoleBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    // A centred pole 3 px thick and the full block tall, the same for every facing.
    private static final VoxelShape SHAPE = box(6.5, 0.0, 6.5, 9.5, 16.0, 9.5);

    public SpeedBoardPoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only a default, because placement always sets FACING.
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
        // The pole faces back toward the player; for example, a player looking north places a pole
        // facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state gets one shape: 3 px square from 6.5 to 9.5 on x and z, full height, so
        // FACING never affects the outline.
        return SHAPE;
    }
}
