/*
 * Defines a wall plate that faces one of four horizontal directions and holds its label text in a
 * block entity. Placement picks the facing, the facing picks the collision and outline shape, and
 * clicks read or clear the text stored in the block entity. The interaction runs on the server;
 * the client only reports success. A click while holding the label item is accepted by useItemOn
 * before the plain-click path in useWithoutItem can run.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SignalIdPlateBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Built from block properties alone, because the block has no other constructor arguments;
     * codec() returns this shared instance.
     */
    public static final MapCodec<SignalIdPlateBlock> CODEC = simpleCodec(SignalIdPlateBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Sizes are in sixteenths of a block. Each plate is 14 wide, 8 tall (y 3 to 11) and 3 deep. It
     * lies against the side opposite its facing: for NORTH that is z 13 to 16, the south edge of
     * the block space.
     */
    private static final VoxelShape NORTH = Block.box(1.0, 3.0, 13.0, 15.0, 11.0, 16.0);
    private static final VoxelShape SOUTH = Block.box(1.0, 3.0, 0.0, 15.0, 11.0, 3.0);
    private static final VoxelShape EAST = Block.box(0.0, 3.0, 1.0, 3.0, 11.0, 15.0);
    private static final VoxelShape WEST = Block.box(13.0, 3.0, 1.0, 16.0, 11.0, 15.0);

    public SignalIdPlateBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is the default facing, which matches the fallback branch in getShape.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<SignalIdPlateBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // On a wall, the clicked face becomes the facing, so the plate's back rests on that wall.
        // On a floor or ceiling the facing points back at the player instead: a player looking
        // east gets a plate facing west.
        Direction face = context.getClickedFace();
        if (!face.getAxis().isHorizontal()) {
            face = context.getHorizontalDirection().getOpposite();
        }

        return this.defaultBlockState().setValue(FACING, face);
    }

    @Override
    public BlockState rotate(final BlockState state, final Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(final BlockState state, final Mirror mirror) {
        // Mirroring is turned into a rotation for the current facing, so only facings along the
        // mirrored axis are flipped.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            // FACING only holds horizontal values, but the switch covers the whole Direction enum,
            // so UP and DOWN need a branch.
            default -> NORTH;
        };
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new SignalIdPlateBlockEntity(pos, state);
    }

    @Override
    public InteractionResult useWithoutItem(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Player player,
            final BlockHitResult hit
    ) {
        // Only the server reads or changes the text. On the client the method skips straight to
        // the return.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SignalIdPlateBlockEntity plate) {
            if (player.isShiftKeyDown()) {
                // Sneak-click stores an empty string, which the renderer treats as blank and
                // therefore draws nothing.
                plate.setText("");
                player.displayClientMessage(Component.literal("Signal ID cleared."), true);
            } else {
                // The true flag shows the message above the hotbar rather than in chat. Text that
                // is empty or only whitespace is shown as "<blank>".
                player.displayClientMessage(
                        Component.literal("Signal ID: " + (plate.getText().isBlank()
                                ? "<blank>"
                                : plate.getText()) + " | Use the Signal ID Label Tool to edit it."),
                        true
                );
            }
        }

        // Gives SUCCESS on the client and CONSUME on the server, so both sides treat the click as
        // handled.
        return InteractionResult.sidedSuccess(level.isClientSide);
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
        // Returning SUCCESS ends the interaction here, so useWithoutItem does not run while the
        // label item is held.
        if (stack.is(NevsSignals.SIGNAL_ID_LABEL.get())) {
            return ItemInteractionResult.SUCCESS;
        }

        // Any other item, or an empty hand, falls through to useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
