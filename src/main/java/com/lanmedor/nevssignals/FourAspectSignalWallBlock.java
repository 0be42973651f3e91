/*
 * A wall-mounted four-aspect signal block whose state carries facing, aspect, feather direction
 * and feather-lit flag. It can only be placed against a horizontal face with a support behind it,
 * and it turns to air once that support is lost. Support means a sturdy centre face, a wall block
 * or a tagged post. A wrench cycles the feather through SignalFeatherLogic on the server and drops
 * the block entity's feather-switch link when the feather returns to NONE. Server ticking is
 * delegated to FourAspectSignalWallBlockEntity.serverTick.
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

public final class FourAspectSignalWallBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Built by simpleCodec from the Properties-only constructor.
     */
    public static final MapCodec<FourAspectSignalWallBlock> CODEC = simpleCodec(FourAspectSignalWallBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<FourAspectSignalAspect> ASPECT = EnumProperty.create("aspect", FourAspectSignalAspect.class);

    /**
     * Block.box uses 1/16 units: each shape is 8 wide, 24 tall (1.5 blocks) and 6 deep, hugging
     * the side opposite FACING where the support block is, e.g. z 10..16 for NORTH with the
     * support to the south.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(4, 0, 10, 12, 24, 16);
    private static final VoxelShape EAST_SHAPE = Block.box(0, 0, 4, 6, 24, 12);
    private static final VoxelShape SOUTH_SHAPE = Block.box(4, 0, 0, 12, 24, 6);
    private static final VoxelShape WEST_SHAPE = Block.box(10, 0, 4, 16, 24, 12);

    public FourAspectSignalWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Initial state is a north-facing red signal with no feather and the feather unlit; each
        // property set here must also be added in createBlockStateDefinition.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ASPECT, FourAspectSignalAspect.RED)
                .setValue(SignalFeatherLogic.FEATHER, SignalFeatherDirection.NONE)
                .setValue(SignalFeatherLogic.FEATHER_LIT, false));
    }

    @Override
    public MapCodec<FourAspectSignalWallBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FourAspectSignalWallBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, and none when asked for another block entity type, so the cast
        // in the lambda only sees the four-aspect signal entity.
        return level.isClientSide || type != NevsSignals.FOUR_ASPECT_SIGNAL_BLOCK_ENTITY.get()
                ? null
                : (tickerLevel, pos, tickerState, blockEntity) ->
                        FourAspectSignalWallBlockEntity.serverTick(tickerLevel, pos, tickerState, (FourAspectSignalWallBlockEntity) blockEntity);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The signal faces out from the clicked face, e.g. clicking the east side of a wall gives
        // FACING EAST and a support to the west, which is the clicked block.
        Direction facing = context.getClickedFace();
        if (!facing.getAxis().isHorizontal()) {
            // Returning null cancels placement on a top or bottom face.
            return null;
        }
        BlockState state = this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(ASPECT, FourAspectSignalAspect.RED);
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos supportPos = pos.relative(facing.getOpposite());
        BlockState supportState = level.getBlockState(supportPos);
        // Passes if the support offers a sturdy centre on the face toward the signal, is any
        // WallBlock, or carries the POST_SIGNAL_SUPPORTS tag.
        return Block.canSupportCenter(level, supportPos, facing)
                || supportState.getBlock() instanceof WallBlock
                || supportState.is(SignalMounts.POST_SIGNAL_SUPPORTS);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        Direction supportDirection = state.getValue(FACING).getOpposite();
        // Only a change from the support side re-checks survival; changes on other sides fall
        // through to super unchanged.
        if (direction == supportDirection && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case EAST -> EAST_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemStack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // With a wrench, the block's state is changed only on the server, while SUCCESS is
        // returned on both sides so the interaction is consumed.
        if (itemStack.getItem() instanceof WrenchItem) {
            if (!level.isClientSide) {
                BlockState next = SignalFeatherLogic.cycle(state);
                // The flags mark the change for sending to clients and notify neighbours.
                level.setBlock(pos, next, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                if (next.getValue(SignalFeatherLogic.FEATHER) == SignalFeatherDirection.NONE
                        && level.getBlockEntity(pos) instanceof FeatherableSignal feathered) {
                    // Once the feather is cycled back to NONE, the stored feather-switch link is
                    // removed so the entity stops referring to a switch it can no longer show.
                    feathered.clearFeatherSwitch();
                }
            }
            return ItemInteractionResult.SUCCESS;
        }
        if (itemStack.is(NevsSignals.SIGNAL_LINKER.get())) {
            // Skips the block's own item-less use, leaving the linker item's own use to run on
            // this block.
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
        // The mirror is converted into the rotation it implies for the current facing and applied
        // through rotate, so only FACING changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used by the constructor and by placement must be registered here;
        // setValue on an unregistered property throws.
        builder.add(FACING, ASPECT, SignalFeatherLogic.FEATHER, SignalFeatherLogic.FEATHER_LIT);
    }
}
