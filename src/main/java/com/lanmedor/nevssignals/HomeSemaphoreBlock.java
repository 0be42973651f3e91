/*
 * Defines a semaphore post block that is a thin pole with a FACING direction, an ASPECT that
 * starts at DANGER and a MIRRORED flag. It is backed by a HomeSemaphoreBlockEntity, which has
 * separate client and server tickers. It stands on another home or distant semaphore, or on any
 * block whose top centre gives support, and it turns to air when that support goes. Right-clicking
 * with a Create wrench toggles mirroring. Right-clicking with most block items that render as a
 * model hands that block to the entity as post material. Signal linkers, block items aimed at the
 * top face and semaphore items are passed on to their own item use.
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HomeSemaphoreBlock extends HorizontalDirectionalBlock implements EntityBlock {
  public static final MapCodec<HomeSemaphoreBlock> CODEC = simpleCodec(HomeSemaphoreBlock::new);
  public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
  public static final EnumProperty<SemaphoreAspect> ASPECT = EnumProperty.create("aspect", SemaphoreAspect.class);
  public static final BooleanProperty MIRRORED = BooleanProperty.create("mirrored");
  /**
   * The collision and outline box is a full-height column, 4 pixels square, centred in the block.
   */
  private static final VoxelShape SHAPE = Block.box(6.0D, 0.0D, 6.0D, 10.0D, 16.0D, 10.0D);

  public HomeSemaphoreBlock(final BlockBehaviour.Properties properties) {
    super(properties);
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
  public BlockEntity newBlockEntity(final BlockPos position, final BlockState state) {
    return new HomeSemaphoreBlockEntity(position, state);
  }

  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
    // Other block entity types get no ticker. The client or server tick method is chosen once, by
    // the side of the level.
    if (type != NevsSignals.HOME_SEMAPHORE_BLOCK_ENTITY.get()) {
      return null;
    }
    return level.isClientSide
        ? (tickerLevel, position, tickerState, entity) -> HomeSemaphoreBlockEntity.clientTick(
        tickerLevel, position, tickerState, (HomeSemaphoreBlockEntity) entity)
        : (tickerLevel, position, tickerState, entity) -> HomeSemaphoreBlockEntity.serverTick(
        tickerLevel, position, tickerState, (HomeSemaphoreBlockEntity) entity);
  }

  @Override
  public BlockState getStateForPlacement(final BlockPlaceContext context) {
    // Faces opposite the player's horizontal look direction, so the front points back at the
    // placer. Returning null cancels placement when the position cannot support the block.
    final var state = defaultBlockState()
        .setValue(FACING, context.getHorizontalDirection().getOpposite())
        .setValue(MIRRORED, false)
        .setValue(ASPECT, SemaphoreAspect.DANGER);
    return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
  }

  @Override
  public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos position) {
    // Semaphore blocks below are accepted outright, before the centre-support check on the block
    // underneath.
    final var below = level.getBlockState(position.below());
    return below.getBlock() instanceof HomeSemaphoreBlock
        || below.getBlock() instanceof DistantSemaphoreBlock
        || Block.canSupportCenter(level, position.below(), Direction.UP);
  }

  @Override
  public BlockState updateShape(
      final BlockState state,
      final Direction direction,
      final BlockState neighbourState,
      final LevelAccessor level,
      final BlockPos currentPosition,
      final BlockPos neighbourPosition
  ) {
    // Only a change below is checked for survival here. Returning air removes the block when its
    // support is gone.
    if (direction == Direction.DOWN && !state.canSurvive(level, currentPosition)) {
      return Blocks.AIR.defaultBlockState();
    }
    return super.updateShape(state, direction, neighbourState, level, currentPosition, neighbourPosition);
  }

  @Override
  public VoxelShape getShape(
      final BlockState state,
      final BlockGetter level,
      final BlockPos position,
      final CollisionContext context
  ) {
    return SHAPE;
  }

  @Override
  protected ItemInteractionResult useItemOn(
      final ItemStack stack,
      final BlockState state,
      final Level level,
      final BlockPos position,
      final Player player,
      final InteractionHand hand,
      final BlockHitResult hitResult
  ) {
    // A linker click skips this block's handling so the linker item's own use runs.
    if (stack.is(NevsSignals.SIGNAL_LINKER.get())) {
      return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    // A block item aimed at the top face skips this handling so normal placement can stack onto
    // the post.
    if (stack.getItem() instanceof BlockItem && hitResult.getDirection() == Direction.UP) {
      return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    // Semaphore items aimed at any face also go to placement and do not become post material.
    if (stack.getItem() instanceof BlockItem blockItem
        && (blockItem.getBlock() instanceof HomeSemaphoreBlock || blockItem.getBlock() instanceof DistantSemaphoreBlock)) {
      return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    // The wrench toggles MIRRORED on the server only, and UPDATE_ALL also notifies neighbours.
    // sidedSuccess reports success on both sides, so the click is consumed on the client as well.
    if (stack.getItem() instanceof WrenchItem) {
      if (!level.isClientSide) {
        level.setBlock(position, state.cycle(MIRRORED), Block.UPDATE_ALL);
      }
      return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // Any other block item whose default state renders as a normal model becomes the post's
    // material. The change happens server-side, and one item is used up unless the player is in
    // creative mode.
    if (stack.getItem() instanceof BlockItem blockItem
        && !(blockItem.getBlock() instanceof HomeSemaphoreBlock)
        && !(blockItem.getBlock() instanceof DistantSemaphoreBlock)
        && blockItem.getBlock().defaultBlockState().getRenderShape() == RenderShape.MODEL
        && level.getBlockEntity(position) instanceof HomeSemaphoreBlockEntity semaphore) {
      if (!level.isClientSide) {
        semaphore.setPostMaterial(blockItem.getBlock().defaultBlockState());
        if (!player.getAbilities().instabuild) {
          stack.shrink(1);
        }
      }
      return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // Anything else falls back to useWithoutItem, which passes.
    return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
  }

  @Override
  public InteractionResult useWithoutItem(
      final BlockState state,
      final Level level,
      final BlockPos position,
      final Player player,
      final BlockHitResult hitResult
  ) {
    return InteractionResult.PASS;
  }

  @Override
  public BlockState rotate(final BlockState state, final Rotation rotation) {
    return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
  }

  /**
   * A mirror is turned into the matching rotation of FACING, and MIRRORED is left unchanged.
   */
  @Override
  public BlockState mirror(final BlockState state, final Mirror mirror) {
    return state.rotate(mirror.getRotation(state.getValue(FACING)));
  }

  @Override
  protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
    // All three properties must be registered here before the constructor's default state can set
    // them.
    builder.add(FACING, ASPECT, MIRRORED);
  }
}
