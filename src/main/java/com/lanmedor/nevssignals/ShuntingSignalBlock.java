/*
 * Defines a horizontally facing shunting signal block. It keeps its aspect in block state, needs a
 * centre-supporting block beneath it, and carries a ShuntingSignalBlockEntity that ticks only on
 * the server. Placement turns it toward the player and starts it at aspect THREE. Placement is
 * refused when the support check fails, and the block becomes air if the support below later goes
 * away. Using the signal linker on it skips the block's default interaction; any other item passes
 * through to it.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;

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

public final class ShuntingSignalBlock extends HorizontalDirectionalBlock implements EntityBlock {
	public static final MapCodec<ShuntingSignalBlock> CODEC = simpleCodec(ShuntingSignalBlock::new);
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final EnumProperty<ShuntingSignalAspect> ASPECT =
		EnumProperty.create("aspect", ShuntingSignalAspect.class);

	/**
	 * The footprint is 12 by 12 pixels, inset 2 pixels on every side, and it is a full 16 pixels
	 * high.
	 */
	private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 16, 14);

	public ShuntingSignalBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(
			this.stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(ASPECT, ShuntingSignalAspect.THREE)
		);
	}

	@Override
	public MapCodec<ShuntingSignalBlock> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ShuntingSignalBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Returning null on the client, or for any other block entity type, means no ticker; the
		// cast below depends on this type check.
		if (level.isClientSide || type != NevsSignals.SHUNTING_SIGNAL_BLOCK_ENTITY.get()) {
			return null;
		}

		return (tickerLevel, pos, tickerState, blockEntity) ->
			ShuntingSignalBlockEntity.serverTick(tickerLevel, pos, tickerState, (ShuntingSignalBlockEntity) blockEntity);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Facing opposite the player's horizontal look direction turns the signal toward whoever
		// places it.
		BlockState state = this.defaultBlockState()
			.setValue(FACING, context.getHorizontalDirection().getOpposite())
			.setValue(ASPECT, ShuntingSignalAspect.THREE);
		// Returning null cancels placement when the block below offers no centre support.
		return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
	}

	@Override
	public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos supportPos = pos.below();
		return Block.canSupportCenter(level, supportPos, Direction.UP);
	}

	@Override
	public BlockState updateShape(
		BlockState state,
		Direction direction,
		BlockState neighborState,
		LevelAccessor level,
		BlockPos pos,
		BlockPos neighborPos
	) {
		// Only a change below can remove the support, so updates from other directions go straight
		// to the default handling.
		if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
			return Blocks.AIR.defaultBlockState();
		}

		return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected ItemInteractionResult useItemOn(
		ItemStack stack,
		BlockState state,
		Level level,
		BlockPos pos,
		Player player,
		InteractionHand hand,
		BlockHitResult hitResult
	) {
		if (stack.is(NevsSignals.SIGNAL_LINKER.get())) {
			// Skipping the default block interaction lets the linker item's own use run instead of
			// the block's.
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
		// Mirroring converts the facing into the equivalent rotation and reuses rotate, so ASPECT
		// is left unchanged.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// Both properties must be registered here before the constructor's default state can set
		// them.
		builder.add(FACING, ASPECT);
	}
}
