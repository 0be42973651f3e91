/*
 * Defines a wall-style speed board block that faces horizontally and creates a
 * SpeedBoardBlockEntity. Its variants differ only by three constructor flags (warning, diverging,
 * compact). A LEFT state flag can be flipped with a wrench, but only on diverging boards, and
 * flipping it may clear the board entity's restriction target.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SpeedBoardBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Decoding always yields a plain board with all three flags false, because the flags are not
     * encoded.
     */
    public static final MapCodec<SpeedBoardBlock> CODEC = simpleCodec(
        properties -> new SpeedBoardBlock(properties, false, false));
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Defaults to true and changes only through the wrench on diverging boards.
     */
    public static final BooleanProperty LEFT = BooleanProperty.create("left");

    private final boolean warning;
    private final boolean diverging;
    private final boolean compact;
    /**
     * In pixel units the shape spans x 1..15, y 0..16 and z 5..11, a 6-pixel slab; getShape
     * returns it unchanged for every facing.
     */
    private static final VoxelShape SHAPE = box(1, 0, 5, 15, 16, 11);

    /**
     * Delegates with compact set to false.
     */
    public SpeedBoardBlock(final BlockBehaviour.Properties properties, final boolean warning, final boolean diverging) {
        this(properties, warning, diverging, false);
    }

    public SpeedBoardBlock(
        final BlockBehaviour.Properties properties,
        final boolean warning,
        final boolean diverging,
        final boolean compact) {
        super(properties);
        this.warning = warning;
        this.diverging = diverging;
        this.compact = compact;
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(LEFT, true));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public boolean isWarning() {
        return this.warning;
    }

    public boolean isDiverging() {
        return this.diverging;
    }

    public boolean isCompact() {
        return this.compact;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LEFT);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Opposite of the placer's horizontal direction, so the board's face points back at the
        // player.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(
        final BlockState state,
        final BlockGetter level,
        final BlockPos pos,
        final CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new SpeedBoardBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(
        final ItemStack stack,
        final BlockState state,
        final Level level,
        final BlockPos pos,
        final Player player,
        final InteractionHand hand,
        final BlockHitResult hit) {
        // Only a wrench on a diverging board is handled; any other item or board passes to default
        // block interaction.
        if (this.diverging && stack.getItem() instanceof WrenchItem) {
            // The client only reports SUCCESS; the state change and target clearing happen on the
            // server.
            if (!level.isClientSide) {
                // cycle flips the boolean, and UPDATE_ALL notifies neighbours and sends the change
                // to clients.
                level.setBlock(pos, state.cycle(LEFT), Block.UPDATE_ALL);
                // The entity is read after the state change; warning boards and boards without a
                // junction or track target keep their data.
                if (level.getBlockEntity(pos) instanceof SpeedBoardBlockEntity board
                    && !board.isWarning()
                    && (board.hasJunctionTarget() || board.hasTrackTarget())) {
                    board.clearRestrictionTarget();
                }
            }
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

}
