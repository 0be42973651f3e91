/*
 * Defines a thin semaphore post whose state holds a facing, a displayed aspect and a mirrored
 * flag, backed by a DistantSemaphoreBlockEntity that ticks on both sides. The client ticker
 * animates the arm, and the server ticker decides ASPECT. Placement and survival need either a
 * home or distant semaphore below, so semaphores can stack, or a block that supports a centre
 * load. A change from below that breaks this rule turns the block into air. Held items are checked
 * in a fixed order: linker, block items on the top face, semaphore items, wrench, then any other
 * model-rendered block item, which becomes the post's material.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class DistantSemaphoreBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Blocks are rebuilt from their properties alone, since the state is held in the block state
     * properties.
     */
    public static final MapCodec<DistantSemaphoreBlock> CODEC = simpleCodec(DistantSemaphoreBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<SemaphoreAspect> ASPECT = EnumProperty.create("aspect", SemaphoreAspect.class);
    public static final BooleanProperty MIRRORED = BooleanProperty.create("mirrored");
    /**
     * This is a 4 by 4 pixel column centred in the block and spanning the full height.
     */
    private static final VoxelShape SHAPE = Block.box(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);

    public DistantSemaphoreBlock(Properties properties) {
        super(properties);
        // A freshly constructed default shows DANGER, unmirrored, facing north.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(MIRRORED, false)
                .setValue(ASPECT, SemaphoreAspect.DANGER));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new DistantSemaphoreBlockEntity(position, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type is checked once, which makes the casts in both lambdas valid.
        if (type != NevsSignals.DISTANT_SEMAPHORE_BLOCK_ENTITY.get())
            return null;

        // The client ticker only eases the arm angle. The server ticker is the only place where
        // ASPECT is evaluated and written.
        if (level.isClientSide)
            return (tickerLevel, position, tickerState, entity) ->
                    DistantSemaphoreBlockEntity.clientTick(tickerLevel, position, tickerState,
                            (DistantSemaphoreBlockEntity) entity);
        return (tickerLevel, position, tickerState, entity) ->
                DistantSemaphoreBlockEntity.serverTick(tickerLevel, position, tickerState,
                        (DistantSemaphoreBlockEntity) entity);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING points back toward the placing player, and a new semaphore always starts at
        // DANGER and unmirrored.
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(MIRRORED, false)
                .setValue(ASPECT, SemaphoreAspect.DANGER);
        // Returning null cancels the placement when there is no valid support below.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
        // Semaphores may stack on each other; otherwise they need a solid centre below
        BlockState below = level.getBlockState(position.below());
        return below.getBlock() instanceof HomeSemaphoreBlock ||
                below.getBlock() instanceof DistantSemaphoreBlock ||
                Block.canSupportCenter(level, position.below(), Direction.UP);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
                                  LevelAccessor level, BlockPos currentPosition,
                                  BlockPos neighbourPosition) {
        // Only a change on the DOWN side is checked, because the block below is the only neighbour
        // that survival depends on. Replacing the block with air removes the semaphore.
        if (direction == Direction.DOWN && !state.canSurvive(level, currentPosition))
            return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, direction, neighbourState, level, currentPosition, neighbourPosition);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level,
                               BlockPos position,
                               CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos position, Player player,
                                              InteractionHand hand,
                                              BlockHitResult hitResult) {
        // SKIP_DEFAULT_BLOCK_INTERACTION skips this block's own handling and lets the held item's
        // use run, so the linker can perform the linking itself.
        if (stack.is(NevsSignals.SIGNAL_LINKER.get()))
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;

        // A block item aimed at the top face is placed normally, for example to stack another
        // block on the post.
        if (stack.getItem() instanceof BlockItem && hitResult.getDirection() == Direction.UP)
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;

        // Semaphore items are never used as post material, on any face; they fall through to
        // normal item placement instead.
        if (stack.getItem() instanceof BlockItem blockItem &&
                (blockItem.getBlock() instanceof HomeSemaphoreBlock || blockItem.getBlock() instanceof DistantSemaphoreBlock))
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;

        // The wrench toggles MIRRORED on the server only. sidedSuccess reports success on both
        // sides so the hand swings without the client changing state.
        if (stack.getItem() instanceof WrenchItem) {
            // UPDATE_ALL notifies neighbours and sends the new state to clients.
            if (!level.isClientSide)
                level.setBlock(position, state.cycle(MIRRORED), Block.UPDATE_ALL);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Any other full-model block item re-skins the post
        if (stack.getItem() instanceof BlockItem blockItem &&
                blockItem.getBlock().defaultBlockState().getRenderShape() == RenderShape.MODEL &&
                !(blockItem.getBlock() instanceof HomeSemaphoreBlock ||
                        blockItem.getBlock() instanceof DistantSemaphoreBlock) &&
                level.getBlockEntity(position) instanceof DistantSemaphoreBlockEntity semaphore) {
            // The material is stored only on the server; setPostMaterial then syncs it to clients.
            if (!level.isClientSide) {
                semaphore.setPostMaterial(blockItem.getBlock().defaultBlockState());
                // Creative players keep the item. Everyone else uses up one item per re-skin.
                if (!player.getAbilities().instabuild)
                    stack.shrink(1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // This falls through to useWithoutItem, which also passes, so the click does nothing
        // further here.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position, Player player,
                                            BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is applied as a rotation derived from the current facing. The MIRRORED flag is
        // left unchanged.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The three properties registered here must match the ones set in the constructor and in
        // getStateForPlacement.
        builder.add(FACING, ASPECT, MIRRORED);
    }
}
