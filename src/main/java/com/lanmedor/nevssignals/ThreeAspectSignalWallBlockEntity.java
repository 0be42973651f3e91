/*
 * A block entity behind the wall signal that holds three optional links, each a dimension plus a
 * position: the Create signal it mirrors, the next signal ahead, and a feather switch. Every
 * setter and clear marks the entity dirty and pushes its data to clients, and saving and loading
 * round-trip each link as a dimension string and a packed long. Every 10 server ticks it reports
 * its link to `SignalLinkRegistry`, drops the link if the Create signal is gone, and runs the
 * feather logic. It then re-reads its block state and derives the aspect from the Create signal's
 * state and, on green, from the next signal. Other signals read this one's aspect through the
 * `isDisplaying` queries.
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

public final class ThreeAspectSignalWallBlockEntity extends BlockEntity implements LinkableSignal, FeatherableSignal {
    /**
     * Each link is a pair of dimension and position. It counts as present only when both halves
     * are non-null, and loading nulls the position whenever the dimension cannot be read.
     */
    private ResourceKey<Level> linkedDimension;
    private BlockPos linkedSignalPosition;
    private ResourceKey<Level> nextSignalDimension;
    private BlockPos nextSignalPosition;
    private ResourceKey<Level> featherSwitchDimension;
    private BlockPos featherSwitchPosition;
    /**
     * The timer counts server ticks between evaluations. It is not saved, so a reload starts
     * counting from 0.
     */
    private int updateTimer;

    public ThreeAspectSignalWallBlockEntity(final BlockPos pos, final BlockState blockState) {
        super(NevsSignals.THREE_ASPECT_SIGNAL_WALL_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Override
    public void setLinkedSignal(final ResourceKey<Level> dimension, final BlockPos pos) {
        this.linkedDimension = dimension;
        // `immutable()` keeps a mutable position passed by the caller from changing the stored
        // link later.
        this.linkedSignalPosition = pos.immutable();
        this.setChanged();
        // Clients are updated straight away so that any client-side use of the link sees the
        // change.
        this.syncToClient();
    }

    @Override
    public void clearLinkedSignal() {
        this.linkedDimension = null;
        this.linkedSignalPosition = null;
        this.setChanged();
        this.syncToClient();
    }

    @Override
    public boolean hasLinkedSignal() {
        return this.linkedDimension != null && this.linkedSignalPosition != null;
    }

    @Override
    public Optional<ResourceKey<Level>> getLinkedDimension() {
        return Optional.ofNullable(this.linkedDimension);
    }

    @Override
    public Optional<BlockPos> getLinkedSignalPosition() {
        return Optional.ofNullable(this.linkedSignalPosition);
    }

    @Override
    public void setNextSignal(final ResourceKey<Level> dimension, final BlockPos pos) {
        this.nextSignalDimension = dimension;
        this.nextSignalPosition = pos.immutable();
        this.setChanged();
        this.syncToClient();
    }

    @Override
    public void clearNextSignal() {
        this.nextSignalDimension = null;
        this.nextSignalPosition = null;
        this.setChanged();
        this.syncToClient();
    }

    @Override
    public boolean hasNextSignal() {
        return this.nextSignalDimension != null && this.nextSignalPosition != null;
    }

    public Optional<ResourceKey<Level>> getNextSignalDimension() {
        return Optional.ofNullable(this.nextSignalDimension);
    }

    public Optional<BlockPos> getNextSignalPosition() {
        return Optional.ofNullable(this.nextSignalPosition);
    }

    @Override
    public boolean isDisplayingCautionAspect() {
        final BlockState blockState = this.getBlockState();
        return blockState.hasProperty(ThreeAspectSignalWallBlock.ASPECT)
            && blockState.getValue(ThreeAspectSignalWallBlock.ASPECT) == ThreeAspectSignalAspect.YELLOW;
    }

    @Override
    public boolean isDisplayingFlashingSingleAspect() {
        // Both halves of the flashing single yellow count, so the answer stays the same across the
        // blink.
        final ThreeAspectSignalAspect aspect = this.getBlockState().getValue(ThreeAspectSignalWallBlock.ASPECT);
        return aspect == ThreeAspectSignalAspect.FLASHING_YELLOW_ON
            || aspect == ThreeAspectSignalAspect.FLASHING_YELLOW_OFF;
    }

    @Override
    public boolean isDisplayingStopAspect() {
        final BlockState blockState = this.getBlockState();
        // A state with no ASPECT property is treated as stop, the most restrictive answer.
        if (!blockState.hasProperty(ThreeAspectSignalWallBlock.ASPECT)) {
            return true;
        }

        final ThreeAspectSignalAspect aspect = blockState.getValue(ThreeAspectSignalWallBlock.ASPECT);
        // OFF counts as stop alongside RED.
        return aspect == ThreeAspectSignalAspect.RED || aspect == ThreeAspectSignalAspect.OFF;
    }

    @Override
    public void setFeatherSwitch(final ResourceKey<Level> dimension, final BlockPos pos) {
        this.featherSwitchDimension = dimension;
        this.featherSwitchPosition = pos.immutable();
        this.setChanged();
        this.syncToClient();
    }

    @Override
    public void clearFeatherSwitch() {
        this.featherSwitchDimension = null;
        this.featherSwitchPosition = null;
        this.setChanged();
        this.syncToClient();
    }

    @Override
    public boolean hasFeatherSwitch() {
        return this.featherSwitchDimension != null && this.featherSwitchPosition != null;
    }

    @Override
    public ResourceKey<Level> getFeatherSwitchDimension() {
        // Returns null when no switch is stored, unlike the Optional-returning link getters.
        return this.featherSwitchDimension;
    }

    @Override
    public BlockPos getFeatherSwitchPosition() {
        return this.featherSwitchPosition;
    }

    public static void serverTick(
        final Level level,
        final BlockPos pos,
        final BlockState blockState,
        final ThreeAspectSignalWallBlockEntity blockEntity
    ) {
        // This guard keeps the `ServerLevel` casts below valid if the method is ever reached on a
        // client.
        if (level.isClientSide) {
            return;
        }

        // The real work runs once every 10 calls. Calls one to nine only count up; the tenth
        // resets the counter to 0 and evaluates.
        blockEntity.updateTimer++;
        if (blockEntity.updateTimer < 10) {
            return;
        }
        blockEntity.updateTimer = 0;

        // The current link is reported on every evaluation, even when it is null.
        SignalLinkRegistry.observe((ServerLevel) level, blockEntity.worldPosition, blockEntity.linkedDimension, blockEntity.linkedSignalPosition);

        if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
            final ServerLevel linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);
            // A missing dimension, or no Create signal block entity at the stored position, drops
            // the link. The aspect below then falls back to RED in this same pass.
            if (linkedLevel == null || !(linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition) instanceof SignalBlockEntity)) {
                blockEntity.clearLinkedSignal();
            }
        }

        // The feather logic may rewrite this block's state. The state is re-read afterwards so
        // that the aspect write does not overwrite its change with the stale `blockState`
        // parameter.
        SignalFeatherLogic.tick(level, pos, blockEntity);
        final BlockState refreshedState = level.getBlockState(pos);

        // RED is the fallback whenever there is no link, no server, no loaded dimension or no
        // Create signal.
        ThreeAspectSignalAspect requiredAspect = ThreeAspectSignalAspect.RED;
        if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
            final ServerLevel linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);
            if (linkedLevel != null) {
                final BlockEntity linkedBlockEntity = linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition);
                if (linkedBlockEntity instanceof SignalBlockEntity createSignal) {
                    // Create's RED and INVALID both map to RED, and YELLOW maps to YELLOW. GREEN
                    // shows YELLOW if this signal is itself displaying a feathered route;
                    // otherwise the next signal decides.
                    requiredAspect = switch (createSignal.getState()) {
                        case RED, INVALID -> ThreeAspectSignalAspect.RED;
                        case YELLOW -> ThreeAspectSignalAspect.YELLOW;
                        case GREEN -> {
                            if (blockEntity.isDisplayingFeatheredRoute()) {
                                yield ThreeAspectSignalAspect.YELLOW;
                            }

                            yield calculateClearAspect(level, blockEntity);
                        }
                    };
                }
            }
        }

        // The state is written only when the aspect actually changes. `UPDATE_CLIENTS` sends it to
        // clients without a neighbour update.
        if (refreshedState.getValue(ThreeAspectSignalWallBlock.ASPECT) != requiredAspect) {
            level.setBlock(pos, refreshedState.setValue(ThreeAspectSignalWallBlock.ASPECT, requiredAspect), Block.UPDATE_CLIENTS);
        }
    }

    private static ThreeAspectSignalAspect calculateClearAspect(
        final Level level,
        final ThreeAspectSignalWallBlockEntity blockEntity
    ) {
        if (!blockEntity.hasNextSignal()) {
            // With no next signal set, a clear Create signal shows plain GREEN.
            return ThreeAspectSignalAspect.GREEN;
        }
        if (level.getServer() == null) {
            return ThreeAspectSignalAspect.RED;
        }

        final ServerLevel nextLevel = level.getServer().getLevel(blockEntity.nextSignalDimension);
        if (nextLevel == null) {
            return ThreeAspectSignalAspect.RED;
        }

        final BlockEntity nextBlockEntity = nextLevel.getBlockEntity(blockEntity.nextSignalPosition);
        if (nextBlockEntity instanceof LinkableSignal nextSignal) {
            // Flashing aspects toggle every 10 game ticks
            final boolean litPhase = ((level.getGameTime() / 10L) & 1L) == 0L;
            // Checks run in priority order: a stopped next signal gives YELLOW, a feathered next
            // signal gives flashing single yellow, and a next signal showing flashing single
            // yellow gives flashing double yellow. Because evaluations run 10 ticks apart, the
            // phases alternate; for example, time 23 gives 23/10 = 2, which is even, so the lamp
            // is ON, and time 33 gives 3, so it is OFF.
            if (nextSignal.isDisplayingStopAspect()) {
                return ThreeAspectSignalAspect.YELLOW;
            }
            if (nextSignal.isDisplayingFeatheredRoute()) {
                return litPhase ? ThreeAspectSignalAspect.FLASHING_YELLOW_ON : ThreeAspectSignalAspect.FLASHING_YELLOW_OFF;
            }
            if (nextSignal.isDisplayingFlashingSingleAspect()) {
                return litPhase ? ThreeAspectSignalAspect.FLASHING_DOUBLE_YELLOW_ON : ThreeAspectSignalAspect.FLASHING_DOUBLE_YELLOW_OFF;
            }
            return ThreeAspectSignalAspect.GREEN;
        }

        // If the next position holds no `LinkableSignal`, the result is RED.
        return ThreeAspectSignalAspect.RED;
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only complete pairs are written. A missing key on load therefore means that link is
        // unset.
        if (this.linkedDimension != null && this.linkedSignalPosition != null) {
            tag.putString("LinkedDimension", this.linkedDimension.location().toString());
            // The position is packed into one long by `asLong` and restored with `BlockPos.of`.
            tag.putLong("LinkedSignalPosition", this.linkedSignalPosition.asLong());
        }
        if (this.nextSignalDimension != null && this.nextSignalPosition != null) {
            tag.putString("NextSignalDimension", this.nextSignalDimension.location().toString());
            tag.putLong("NextSignalPosition", this.nextSignalPosition.asLong());
        }
        if (this.featherSwitchDimension != null && this.featherSwitchPosition != null) {
            tag.putString("FeatherSwitchDimension", this.featherSwitchDimension.location().toString());
            tag.putLong("FeatherSwitchPosition", this.featherSwitchPosition.asLong());
        }
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.featherSwitchDimension = readDimension(tag, "FeatherSwitchDimension");
        // If the dimension key is missing or unparseable, the position is discarded so that the
        // pair stays consistent for `hasFeatherSwitch`.
        this.featherSwitchPosition = tag.contains("FeatherSwitchPosition") ? BlockPos.of(tag.getLong("FeatherSwitchPosition")) : null;
        if (this.featherSwitchDimension == null) {
            this.featherSwitchPosition = null;
        }

        this.linkedDimension = readDimension(tag, "LinkedDimension");
        this.linkedSignalPosition = tag.contains("LinkedSignalPosition") ? BlockPos.of(tag.getLong("LinkedSignalPosition")) : null;
        this.nextSignalDimension = readDimension(tag, "NextSignalDimension");
        this.nextSignalPosition = tag.contains("NextSignalPosition") ? BlockPos.of(tag.getLong("NextSignalPosition")) : null;
        if (this.linkedDimension == null) {
            this.linkedSignalPosition = null;
        }
        if (this.nextSignalDimension == null) {
            this.nextSignalPosition = null;
        }
    }

    private void syncToClient() {
        if (this.level != null && !this.level.isClientSide) {
            // Passing the same state as both old and new does not change the block. It only makes
            // the server send this block entity's update packet to tracking clients.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // The full saved tag, without id or position metadata, goes to clients, so they receive
        // all three links.
        return this.saveWithoutMetadata(registries);
    }

    private static ResourceKey<Level> readDimension(final CompoundTag tag, final String key) {
        if (!tag.contains(key)) {
            return null;
        }
        // `tryParse` yields null for malformed text, which is treated the same as a missing key.
        final ResourceLocation location = ResourceLocation.tryParse(tag.getString(key));
        if (location == null) {
            return null;
        }
        return ResourceKey.create(Registries.DIMENSION, location);
    }
}
