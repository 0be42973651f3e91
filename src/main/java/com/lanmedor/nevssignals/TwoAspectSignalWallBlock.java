/*
 * A wall-mounted railway signal block that hangs on the horizontal face it was placed against and
 * keeps its facing, displayed aspect, feather direction and feather lamp state as block-state
 * properties. Placement takes FACING from the clicked face and checks for support, and updateShape
 * removes the block once the support behind it no longer holds it. A server-only ticker passes
 * work to the block entity, which recomputes ASPECT. Using a Create wrench cycles the feather
 * through SignalFeatherLogic and drops the stored feather switch link when the feather returns to
 * NONE.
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TwoAspectSignalWallBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<TwoAspectSignalWallBlock> CODEC = simpleCodec(TwoAspectSignalWallBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The aspect currently shown; the block entity's tick overwrites it, and new blocks start at
     * RED.
     */
    public static final EnumProperty<SignalAspect> ASPECT = EnumProperty.create("aspect", SignalAspect.class);

    /**
     * Each shape is 8 pixels wide, 6 deep and 17 high, so it reaches one pixel above the block and
     * sits against the support side; a NORTH-facing signal is held by the block to its south, so
     * it occupies z 10 to 16.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(4.0, 0.0, 10.0, 12.0, 17.0, 16.0);
    private static final VoxelShape EAST_SHAPE = Block.box(0.0, 0.0, 4.0, 6.0, 17.0, 12.0);
    private static final VoxelShape SOUTH_SHAPE = Block.box(4.0, 0.0, 0.0, 12.0, 17.0, 6.0);
    private static final VoxelShape WEST_SHAPE = Block.box(10.0, 0.0, 4.0, 16.0, 17.0, 12.0);

    public TwoAspectSignalWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement only overrides FACING and ASPECT, so a new signal always starts with no
        // feather and its feather lamp unlit.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ASPECT, SignalAspect.RED)
                .setValue(SignalFeatherLogic.FEATHER, SignalFeatherDirection.NONE)
                .setValue(SignalFeatherLogic.FEATHER_LIT, false));
    }

    @Override
    public MapCodec<TwoAspectSignalWallBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new TwoAspectSignalWallBlockEntity(position, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> blockEntityType) {
        // Returns a ticker only on the server and only for the registered block entity type, which
        // keeps the cast below from failing; clients learn aspect changes through block updates.
        if (level.isClientSide || blockEntityType != NevsSignals.TWO_ASPECT_SIGNAL_WALL_BLOCK_ENTITY.get()) {
            return null;
        }
        return (tickerLevel, tickerPosition, tickerState, blockEntity) -> TwoAspectSignalWallBlockEntity.serverTick(
                tickerLevel,
                tickerPosition,
                tickerState,
                (TwoAspectSignalWallBlockEntity) blockEntity);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        // Clicking a floor or ceiling returns null, which cancels placement. FACING equals the
        // clicked face, so the signal points away from the block it was placed on.
        if (!clickedFace.getAxis().isHorizontal()) {
            return null;
        }

        BlockState state = defaultBlockState()
                .setValue(FACING, clickedFace)
                .setValue(ASPECT, SignalAspect.RED);
        // Support is checked here so placement fails outright instead of placing a block that
        // would break at once.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
        Direction facing = state.getValue(FACING);
        BlockPos supportPosition = position.relative(facing.getOpposite());
        BlockState supportState = level.getBlockState(supportPosition);
        // Support is accepted in three cases: the face of the block behind can hold a centred
        // attachment, that block is any WallBlock, or it is tagged POST_SIGNAL_SUPPORTS. For
        // example, an EAST-facing signal checks the east face of the block to its west.
        return Block.canSupportCenter(level, supportPosition, facing)
                || supportState.getBlock() instanceof WallBlock
                || supportState.is(SignalMounts.POST_SIGNAL_SUPPORTS);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
            LevelAccessor level, BlockPos currentPosition, BlockPos neighbourPosition) {
        Direction supportDirection = state.getValue(FACING).getOpposite();
        // Only a change on the support side can break the signal; changes from any other side fall
        // through to the default behaviour.
        if (direction == supportDirection && !state.canSurvive(level, currentPosition)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbourState, level, currentPosition, neighbourPosition);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH_SHAPE;
            case EAST -> EAST_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            // FACING only takes horizontal values, and this default branch just covers the
            // remaining Direction constants.
            default -> NORTH_SHAPE;
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemStack, BlockState state, Level level,
            BlockPos position, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only the server changes the state, but both sides return SUCCESS so the client's arm
        // swing matches the server action.
        if (itemStack.getItem() instanceof WrenchItem) {
            if (!level.isClientSide) {
                BlockState next = SignalFeatherLogic.cycle(state);
                level.setBlock(position, next, Block.UPDATE_ALL);
                // The entity is looked up after setBlock. Once the feather is back to NONE, the
                // stored feather switch link is removed so no link outlives the feather.
                if (next.getValue(SignalFeatherLogic.FEATHER) == SignalFeatherDirection.NONE
                        && level.getBlockEntity(position) instanceof FeatherableSignal featherable) {
                    featherable.clearFeatherSwitch();
                }
            }
            return ItemInteractionResult.SUCCESS;
        }
        // Skipping the block's own use leaves the interaction to the linker item's use.
        if (itemStack.is(NevsSignals.SIGNAL_LINKER.get())) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into the rotation that matches the current facing and then reuses
        // rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be registered here for the default state set in the constructor
        // to be valid.
        builder.add(FACING, ASPECT, SignalFeatherLogic.FEATHER, SignalFeatherLogic.FEATHER_LIT);
    }
}
