/*
 * Block entity behind the wall signal that stores up to three cross-dimension links: the Create
 * signal it repeats, the next signal down the line and a feather switch. It turns these links into
 * the aspect shown by the block. Each setter and clearer marks the entity dirty and pushes the
 * data to clients, and each link is saved as a dimension string plus a packed position. Every 10
 * server ticks serverTick reports the link to SignalLinkRegistry, drops a linked signal that has
 * gone, lets SignalFeatherLogic update the feather, and then derives the aspect from the Create
 * signal's state and, on a clear route, from the next signal.
 */
package com.lanmedor.nevssignals;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class TwoAspectSignalWallBlockEntity extends BlockEntity implements LinkableSignal, FeatherableSignal {
    /**
     * Each link is a dimension key plus a position, and the has methods count a link only when
     * both halves are non-null.
     */
    private ResourceKey<Level> linkedDimension;
    private BlockPos linkedSignalPosition;
    private ResourceKey<Level> nextSignalDimension;
    private BlockPos nextSignalPosition;
    private ResourceKey<Level> featherSwitchDimension;
    private BlockPos featherSwitchPosition;
    /**
     * Counts ticks since the last full update and resets at 10; it is not saved, so it restarts at
     * 0 after loading.
     */
    private int updateTimer;

    public TwoAspectSignalWallBlockEntity(BlockPos position, BlockState blockState) {
        super(NevsSignals.TWO_ASPECT_SIGNAL_WALL_BLOCK_ENTITY.get(), position, blockState);
    }

    @Override
    public void setLinkedSignal(ResourceKey<Level> dimension, BlockPos position) {
        linkedDimension = dimension;
        // immutable() means a mutable position passed in by the caller cannot move the link
        // afterwards.
        linkedSignalPosition = position.immutable();
        setChanged();
        syncToClient();
    }

    @Override
    public void clearLinkedSignal() {
        linkedDimension = null;
        linkedSignalPosition = null;
        setChanged();
        syncToClient();
    }

    @Override
    public boolean hasLinkedSignal() {
        return linkedDimension != null && linkedSignalPosition != null;
    }

    @Override
    public Optional<ResourceKey<Level>> getLinkedDimension() {
        return Optional.ofNullable(linkedDimension);
    }

    @Override
    public Optional<BlockPos> getLinkedSignalPosition() {
        return Optional.ofNullable(linkedSignalPosition);
    }

    @Override
    public void setNextSignal(ResourceKey<Level> dimension, BlockPos position) {
        nextSignalDimension = dimension;
        nextSignalPosition = position.immutable();
        setChanged();
        syncToClient();
    }

    @Override
    public void clearNextSignal() {
        nextSignalDimension = null;
        nextSignalPosition = null;
        setChanged();
        syncToClient();
    }

    @Override
    public boolean hasNextSignal() {
        return nextSignalDimension != null && nextSignalPosition != null;
    }

    public Optional<ResourceKey<Level>> getNextSignalDimension() {
        return Optional.ofNullable(nextSignalDimension);
    }

    public Optional<BlockPos> getNextSignalPosition() {
        return Optional.ofNullable(nextSignalPosition);
    }

    @Override
    public boolean isDisplayingStopAspect() {
        BlockState state = getBlockState();
        // A state without ASPECT, such as another block now at this position, is reported as stop.
        if (!state.hasProperty(TwoAspectSignalWallBlock.ASPECT)) {
            return true;
        }

        SignalAspect aspect = state.getValue(TwoAspectSignalWallBlock.ASPECT);
        return aspect == SignalAspect.RED || aspect == SignalAspect.OFF;
    }

    @Override
    public boolean isDisplayingCautionAspect() {
        // Only steady YELLOW counts as caution; the flashing yellow states do not.
        return getBlockState().getValue(TwoAspectSignalWallBlock.ASPECT) == SignalAspect.YELLOW;
    }

    @Override
    public boolean isDisplayingFlashingSingleAspect() {
        SignalAspect aspect = getBlockState().getValue(TwoAspectSignalWallBlock.ASPECT);
        // Both flash phases count, so the answer stays the same while the lamp blinks.
        return aspect == SignalAspect.FLASHING_YELLOW_ON
                || aspect == SignalAspect.FLASHING_YELLOW_OFF;
    }

    @Override
    public void setFeatherSwitch(ResourceKey<Level> dimension, BlockPos position) {
        featherSwitchDimension = dimension;
        featherSwitchPosition = position.immutable();
        setChanged();
        syncToClient();
    }

    @Override
    public void clearFeatherSwitch() {
        featherSwitchDimension = null;
        featherSwitchPosition = null;
        setChanged();
        syncToClient();
    }

    @Override
    public boolean hasFeatherSwitch() {
        return featherSwitchDimension != null && featherSwitchPosition != null;
    }

    @Override
    public ResourceKey<Level> getFeatherSwitchDimension() {
        return featherSwitchDimension;
    }

    @Override
    public BlockPos getFeatherSwitchPosition() {
        return featherSwitchPosition;
    }

    public static void serverTick(Level level, BlockPos position, BlockState blockState,
            TwoAspectSignalWallBlockEntity blockEntity) {
        if (level.isClientSide) {
            return;
        }

        blockEntity.updateTimer++;
        // Ticks 1 to 9 return early and tick 10 resets the timer and runs the update, so the logic
        // below runs once every 10 ticks.
        if (blockEntity.updateTimer < 10) {
            return;
        }
        blockEntity.updateTimer = 0;

        // Observation happens on every update, even when the link fields are null.
        SignalLinkRegistry.observe((ServerLevel) level, blockEntity.worldPosition, blockEntity.linkedDimension,
                blockEntity.linkedSignalPosition);

        // A link is cleared when its dimension is not loaded or its position no longer holds a
        // Create SignalBlockEntity. This check runs before feather logic and the aspect
        // calculation.
        if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
            ServerLevel linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);
            if (linkedLevel == null
                    || !(linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition) instanceof SignalBlockEntity)) {
                blockEntity.clearLinkedSignal();
            }
        }

        SignalFeatherLogic.tick(level, position, blockEntity);
        // The state is read again because SignalFeatherLogic.tick may have changed feather
        // properties; setting ASPECT on the stale argument would write those changes back over.
        blockState = level.getBlockState(position);
        // With no link, or no server, the signal shows RED.
        SignalAspect requiredAspect = SignalAspect.RED;

        if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
            ServerLevel linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);
            if (linkedLevel != null
                    && linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition) instanceof SignalBlockEntity createSignal) {
                // INVALID and RED map to RED, and YELLOW maps to YELLOW. GREEN becomes YELLOW when
                // this signal shows a feathered route; otherwise it depends on the next signal.
                requiredAspect = switch (createSignal.getState()) {
                    case INVALID, RED -> SignalAspect.RED;
                    case GREEN -> blockEntity.isDisplayingFeatheredRoute()
                            ? SignalAspect.YELLOW
                            : calculateClearAspect(level, blockEntity);
                    case YELLOW -> SignalAspect.YELLOW;
                };
            }
        }

        // The block is only written when the aspect changes, and UPDATE_CLIENTS informs clients
        // without sending neighbour updates.
        if (blockState.getValue(TwoAspectSignalWallBlock.ASPECT) != requiredAspect) {
            level.setBlock(position, blockState.setValue(TwoAspectSignalWallBlock.ASPECT, requiredAspect),
                    Block.UPDATE_CLIENTS);
        }
    }

    /**
     * With no next signal the route shows GREEN. If the next signal cannot be reached or does not
     * implement LinkableSignal, the result is RED. If the next signal is at stop, the result is
     * YELLOW. If it shows a feathered route, the result is flashing single yellow. If it shows
     * flashing single yellow, the result is flashing double yellow. Otherwise the result is GREEN.
     */
    private static SignalAspect calculateClearAspect(Level level, TwoAspectSignalWallBlockEntity blockEntity) {
        if (!blockEntity.hasNextSignal()) {
            return SignalAspect.GREEN;
        }
        if (level.getServer() == null) {
            return SignalAspect.RED;
        }

        ServerLevel nextLevel = level.getServer().getLevel(blockEntity.nextSignalDimension);
        if (nextLevel == null) {
            return SignalAspect.RED;
        }

        BlockEntity nextBlockEntity = nextLevel.getBlockEntity(blockEntity.nextSignalPosition);
        if (nextBlockEntity instanceof LinkableSignal nextSignal) {
            // Flashing aspects switch between lit and unlit every 10 ticks.
            boolean litPhase = ((level.getGameTime() / 10L) & 1L) == 0L;
            if (nextSignal.isDisplayingStopAspect()) {
                return SignalAspect.YELLOW;
            }
            if (nextSignal.isDisplayingFeatheredRoute()) {
                return litPhase ? SignalAspect.FLASHING_YELLOW_ON : SignalAspect.FLASHING_YELLOW_OFF;
            }
            if (nextSignal.isDisplayingFlashingSingleAspect()) {
                return litPhase ? SignalAspect.FLASHING_DOUBLE_YELLOW_ON : SignalAspect.FLASHING_DOUBLE_YELLOW_OFF;
            }
            return SignalAspect.GREEN;
        }

        return SignalAspect.RED;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A link is only written when both halves are present, with the dimension stored as its
        // location string and the position packed into a long.
        if (linkedDimension != null && linkedSignalPosition != null) {
            tag.putString("LinkedDimension", linkedDimension.location().toString());
            tag.putLong("LinkedSignalPosition", linkedSignalPosition.asLong());
        }
        if (nextSignalDimension != null && nextSignalPosition != null) {
            tag.putString("NextSignalDimension", nextSignalDimension.location().toString());
            tag.putLong("NextSignalPosition", nextSignalPosition.asLong());
        }
        if (featherSwitchDimension != null && featherSwitchPosition != null) {
            tag.putString("FeatherSwitchDimension", featherSwitchDimension.location().toString());
            tag.putLong("FeatherSwitchPosition", featherSwitchPosition.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Each position is dropped when its dimension is missing or fails to parse. A dimension
        // without a position is kept, but the has methods still report no link.
        featherSwitchDimension = readDimension(tag, "FeatherSwitchDimension");
        featherSwitchPosition = tag.contains("FeatherSwitchPosition") ? BlockPos.of(tag.getLong("FeatherSwitchPosition")) : null;
        if (featherSwitchDimension == null) {
            featherSwitchPosition = null;
        }
        linkedDimension = readDimension(tag, "LinkedDimension");
        linkedSignalPosition = tag.contains("LinkedSignalPosition") ? BlockPos.of(tag.getLong("LinkedSignalPosition")) : null;
        nextSignalDimension = readDimension(tag, "NextSignalDimension");
        nextSignalPosition = tag.contains("NextSignalPosition") ? BlockPos.of(tag.getLong("NextSignalPosition")) : null;
        if (linkedDimension == null) {
            linkedSignalPosition = null;
        }
        if (nextSignalDimension == null) {
            nextSignalPosition = null;
        }
    }

    private void syncToClient() {
        // Only the server pushes; this makes it resend the block and its entity data to clients
        // watching the chunk.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client payload is the same data saveAdditional writes, so clients receive all three
        // links.
        return saveWithoutMetadata(registries);
    }

    private static ResourceKey<Level> readDimension(CompoundTag tag, String key) {
        // A missing key or a string that does not parse gives null, which the callers treat as no
        // link.
        if (!tag.contains(key)) {
            return null;
        }

        ResourceLocation location = ResourceLocation.tryParse(tag.getString(key));
        if (location == null) {
            return null;
        }
        return ResourceKey.create(Registries.DIMENSION, location);
    }
}
