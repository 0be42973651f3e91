/*
 * A wall-mounted three-aspect signal that hangs on the horizontal face of a supporting block and
 * keeps its lamp aspect and feather state in block state properties. Placement takes its facing
 * from the clicked side and is refused if the block behind cannot hold it; `updateShape` turns it
 * into air once that support goes. A server-only ticker hands each tick to the block entity, which
 * decides the aspect. A wrench cycles the feather state through `SignalFeatherLogic` and clears
 * the stored feather switch when the cycle comes back to NONE. The signal linker skips the block's
 * own handling.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ThreeAspectSignalWallBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * The codec rebuilds the block from its Properties alone, because everything else it shows
     * lives in the block state.
     */
    public static final MapCodec<ThreeAspectSignalWallBlock> CODEC = simpleCodec(ThreeAspectSignalWallBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The aspect is written by the block entity's server tick. Placement and the default state
     * both start at RED.
     */
    public static final EnumProperty<ThreeAspectSignalAspect> ASPECT = EnumProperty.create("aspect", ThreeAspectSignalAspect.class);
    /**
     * Each box is 8 px wide, 6 px deep and 24 px tall, so it reaches half a block above its own
     * space. It hugs the side where the support sits: facing NORTH puts the support to the south,
     * so z runs from 10 to 16.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(4.0, 0.0, 10.0, 12.0, 24.0, 16.0);
    private static final VoxelShape EAST_SHAPE = Block.box(0.0, 0.0, 4.0, 6.0, 24.0, 12.0);
    private static final VoxelShape SOUTH_SHAPE = Block.box(4.0, 0.0, 0.0, 12.0, 24.0, 6.0);
    private static final VoxelShape WEST_SHAPE = Block.box(10.0, 0.0, 4.0, 16.0, 24.0, 12.0);

    public ThreeAspectSignalWallBlock(final Properties properties) {
        super(properties);
        // The default is north-facing and RED, with no feather and the feather lamp unlit. Every
        // property set here must also be registered in `createBlockStateDefinition`.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(ASPECT, ThreeAspectSignalAspect.RED)
            .setValue(SignalFeatherLogic.FEATHER, SignalFeatherDirection.NONE)
            .setValue(SignalFeatherLogic.FEATHER_LIT, false));
    }

    @Override
    public MapCodec<ThreeAspectSignalWallBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new ThreeAspectSignalWallBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
        final Level level,
        final BlockState state,
        final BlockEntityType<T> blockEntityType
    ) {
        // Client worlds get no ticker; they see aspect changes only through block state sync. Any
        // other block entity type also gets none, which keeps the cast in the lambda valid.
        if (level.isClientSide || blockEntityType != NevsSignals.THREE_ASPECT_SIGNAL_WALL_BLOCK_ENTITY.get()) {
            return null;
        }
        return (tickerLevel, tickerPos, tickerState, blockEntity) -> ThreeAspectSignalWallBlockEntity.serverTick(
            tickerLevel,
            tickerPos,
            tickerState,
            (ThreeAspectSignalWallBlockEntity) blockEntity
        );
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final Direction face = context.getClickedFace();
        // Clicking a floor or ceiling returns null, which cancels the placement.
        if (!face.getAxis().isHorizontal()) {
            return null;
        }
        // The facing is the clicked face, so the back of the signal points at the clicked block.
        // For example, clicking the east face of a block gives FACING EAST, and the support is
        // found one step west, at that block.
        final BlockState placement = this.defaultBlockState()
            .setValue(FACING, face)
            .setValue(ASPECT, ThreeAspectSignalAspect.RED);
        if (!placement.canSurvive(context.getLevel(), context.getClickedPos())) {
            return null;
        }
        return placement;
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        final Direction facing = state.getValue(FACING);
        // The support is always the block directly behind the signal, opposite to FACING.
        final BlockPos supportPos = pos.relative(facing.getOpposite());
        final BlockState supportState = level.getBlockState(supportPos);
        // Three kinds of support are accepted: a block whose centre can bear weight on the side
        // facing the signal, any `WallBlock`, or anything matched by
        // `SignalMounts.POST_SIGNAL_SUPPORTS`.
        return Block.canSupportCenter(level, supportPos, facing) || supportState.getBlock() instanceof WallBlock || supportState.is(SignalMounts.POST_SIGNAL_SUPPORTS);
    }

    @Override
    public BlockState updateShape(
        final BlockState state,
        final Direction direction,
        final BlockState neighborState,
        final LevelAccessor level,
        final BlockPos pos,
        final BlockPos neighborPos
    ) {
        final Direction supportDirection = state.getValue(FACING).getOpposite();
        // Survival is rechecked only when the changed neighbour is the support. Changes on the
        // other five sides never remove the signal.
        if (direction == supportDirection && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // The default branch covers NORTH; FACING only ever holds horizontal values.
        return switch (state.getValue(FACING)) {
            case EAST -> EAST_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(
        final ItemStack stack,
        final BlockState state,
        final Level level,
        final BlockPos pos,
        final Player player,
        final InteractionHand hand,
        final BlockHitResult hit
    ) {
        // The wrench changes state only on the server. It still returns SUCCESS on both sides, so
        // the client consumes the click as well.
        if (stack.getItem() instanceof WrenchItem) {
            if (!level.isClientSide) {
                final BlockState updated = SignalFeatherLogic.cycle(state);
                // `UPDATE_ALL` both notifies neighbours and sends the new feather state to
                // clients.
                level.setBlock(pos, updated, Block.UPDATE_ALL);
                // The block entity is looked up after `setBlock`. Once the feather is cycled back
                // to NONE, the linked feather switch is dropped so that an old link does not
                // outlive the feather.
                if (updated.getValue(SignalFeatherLogic.FEATHER) == SignalFeatherDirection.NONE && level.getBlockEntity(pos) instanceof FeatherableSignal featherable) {
                    featherable.clearFeatherSwitch();
                }
            }
            return ItemInteractionResult.SUCCESS;
        }
        if (stack.is(NevsSignals.SIGNAL_LINKER.get())) {
            // The linker is let through to its own item handling, and the block's default
            // interaction is skipped.
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockState rotate(final BlockState state, final Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(final BlockState state, final Mirror mirror) {
        // A mirror is applied as the rotation that mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be registered here for the constructor's default state to be
        // valid.
        builder.add(FACING, ASPECT, SignalFeatherLogic.FEATHER, SignalFeatherLogic.FEATHER_LIT);
    }
}
