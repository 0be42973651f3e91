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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Banner repeater, used for both the wall and the post-mounted block. CLEAR is written only by
 * BannerRepeaterBlockEntity's server tick; it starts at stop.
 */
public final class BannerRepeaterWallBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<BannerRepeaterWallBlock> CODEC = simpleCodec(BannerRepeaterWallBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty CLEAR = BooleanProperty.create("clear");

    /**
     * Each shape is 14 px wide, 12 px tall and 3 px deep against the side opposite FACING, so a
     * NORTH repeater fills z 13 to 16.
     */
    private static final VoxelShape NORTH = box(1.0, 2.0, 13.0, 15.0, 14.0, 16.0);
    private static final VoxelShape SOUTH = box(1.0, 2.0, 0.0, 15.0, 14.0, 3.0);
    private static final VoxelShape EAST = box(0.0, 2.0, 1.0, 3.0, 14.0, 15.0);
    private static final VoxelShape WEST = box(13.0, 2.0, 1.0, 16.0, 14.0, 15.0);

    public BannerRepeaterWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(CLEAR, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, CLEAR);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked side face becomes FACING, so the repeater backs onto the clicked block.
        // Floor and ceiling clicks turn it toward the player instead.
        Direction face = context.getClickedFace();
        if (!face.getAxis().isHorizontal()) {
            face = context.getHorizontalDirection().getOpposite();
        }
        return defaultBlockState().setValue(FACING, face);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            default -> WEST;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BannerRepeaterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server polls the linked signal; clients get CLEAR through the state sync.
        if (level.isClientSide || type != NevsSignals.BANNER_REPEATER_BLOCK_ENTITY.get()) {
            return null;
        }
        return (tickerLevel, tickerPos, tickerState, blockEntity) ->
            BannerRepeaterBlockEntity.serverTick(tickerLevel, tickerPos, tickerState, (BannerRepeaterBlockEntity) blockEntity);
    }
}
