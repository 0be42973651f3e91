/*
 * Defines a facing block whose block entity stores one linked controller item, ticks on both sides
 * and supplies redstone power. Placement sets FACING to the player's look direction. useItemOn
 * swaps a held linked controller with the stored one. useWithoutItem either opens the programming
 * menu, when sneaking with a controller stored, or hands control to the block entity when the
 * player is in lectern range. getSignal reads its power straight from the block entity.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.redstone.link.controller.LecternControllerBlockEntity;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Cab desk for physics trains. FACING is the vehicle's forward direction. A linked controller used
 * on it is stored inside; sneak-use with an empty hand programs that controller, and plain use
 * takes the controls as at a Create lectern controller.
 */
public final class PhysicsTrainControllerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<PhysicsTrainControllerBlock> CODEC = simpleCodec(PhysicsTrainControllerBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public PhysicsTrainControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only a default, because placement always sets FACING.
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
        // The player places it looking forward and drives from behind it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhysicsTrainControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only this mod's cab entity type gets a ticker; any other type asking through this block
        // gets none.
        if (type != NevsSignals.PHYSICS_TRAIN_CONTROLLER_BLOCK_ENTITY.get()) {
            return null;
        }
        // Each side gets its own tick: the client tick takes only the entity, while the server
        // tick also gets the level, position and state.
        return level.isClientSide
            ? (tickerLevel, tickerPos, tickerState, blockEntity) ->
                PhysicsTrainControllerBlockEntity.clientTick((PhysicsTrainControllerBlockEntity) blockEntity)
            : (tickerLevel, tickerPos, tickerState, blockEntity) ->
                PhysicsTrainControllerBlockEntity.serverTick(tickerLevel, tickerPos, tickerState, (PhysicsTrainControllerBlockEntity) blockEntity);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item passes to the default block interaction, which here is useWithoutItem.
        if (!(stack.getItem() instanceof LinkedControllerItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The held controller goes into the cab and any controller already stored comes back to
        // the hand.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof PhysicsTrainControllerBlockEntity cab) {
            // The copy is taken before the new controller is stored, so the hand receives the old
            // one; when the cab held nothing, the hand ends up empty.
            ItemStack previous = cab.getController().copy();
            // The whole held stack, count included, is stored as a copy, and the hand is
            // overwritten on the next line.
            cab.setProgrammedController(stack.copy());
            player.setItemInHand(hand, previous);
        }
        // SUCCESS is returned on both sides, so the client also treats the click as handled while
        // only the server does the swap.
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Without a cab entity at this position there is nothing to program or drive.
        if (!(level.getBlockEntity(pos) instanceof PhysicsTrainControllerBlockEntity cab)) {
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            // Sneak-use with no stored controller returns PASS and opens nothing.
            if (cab.getController().isEmpty()) {
                return InteractionResult.PASS;
            }
            // Only the server opens the menu; the buffer callback writes the data the client side
            // of the menu needs.
            if (!level.isClientSide) {
                // The client menu reads the controller item first, then the cab position.
                player.openMenu(
                    new SimpleMenuProvider((id, inventory, menuPlayer) -> new PhysicsTrainControllerProgrammingMenu(id, inventory, cab), getName()),
                    buffer -> {
                        ItemStack.STREAM_CODEC.encode(buffer, cab.getController());
                        buffer.writeBlockPos(pos);
                    });
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // As at a Create lectern controller: take the controls when in range.
        if (!LecternControllerBlockEntity.playerInRange(player, level, pos)) {
            // Out of range, the click passes without taking the controls.
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Taking the controls happens on the server only; the client just reports success.
            cab.tryStartUsing(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Every state is a signal source, so neighbours always query getSignal.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The same power is given on every side; a missing or different block entity gives 0.
        return level.getBlockEntity(pos) instanceof PhysicsTrainControllerBlockEntity cab ? cab.getSignalPower() : 0;
    }
}
