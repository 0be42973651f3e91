/*
 * Wall-mounted car stop marker that carries the same CarStopMarkerBlockEntity as the side marker.
 * Its shape is an 8 by 8 pixel plate, 2 pixels deep, against the block side opposite FACING. When
 * placed against a wall it faces out from the clicked face. When placed on a floor or ceiling it
 * falls back to facing the player.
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

public final class CarStopMarkerWallBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<CarStopMarkerWallBlock> CODEC = simpleCodec(CarStopMarkerWallBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * A NORTH-facing plate lies at z 14 to 16, the south edge, so it rests on the wall behind a
     * marker that faces north.
     */
    private static final VoxelShape NORTH = box(4.0, 7.0, 14.0, 12.0, 15.0, 16.0);
    private static final VoxelShape SOUTH = box(4.0, 7.0, 0.0, 12.0, 15.0, 2.0);
    private static final VoxelShape EAST = box(0.0, 7.0, 4.0, 2.0, 15.0, 12.0);
    private static final VoxelShape WEST = box(14.0, 7.0, 4.0, 16.0, 15.0, 12.0);

    public CarStopMarkerWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the north side of a block places the marker in front of it with FACING NORTH,
        // and its plate at z 14 to 16 touches the clicked block.
        Direction face = context.getClickedFace();
        if (!face.getAxis().isHorizontal()) {
            // On a top or bottom face the marker faces the player, as the side block does.
            face = context.getHorizontalDirection().getOpposite();
        }
        return defaultBlockState().setValue(FACING, face);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only horizontal facings exist, so default covers WEST alone.
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            default -> WEST;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Uses the same block entity type as the side block, so one renderer serves both.
        return new CarStopMarkerBlockEntity(pos, state);
    }
}
