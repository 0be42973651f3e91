/*
 * Mirrors a linked signal's aspect onto this block's CLEAR state. The link is an optional
 * dimension key plus position. serverTick polls every 10 ticks, finds the block entity at that
 * position in that dimension, and sets CLEAR to true only when it is a LinkableSignal not
 * displaying its stop aspect. If something else is there, the link is dropped. setRepeatedSignal
 * and clearRepeatedSignal mark the entity for saving and push a block update, so the link reaches
 * both NBT and clients through the update tag.
 */
package com.lanmedor.nevssignals;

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

public final class BannerRepeaterBlockEntity extends BlockEntity {
    /**
     * Null in either link field means unlinked; hasRepeatedSignal needs both, because
     * loadAdditional can leave a position without a dimension.
     */
    private ResourceKey<Level> repeatedSignalDimension;
    private BlockPos repeatedSignalPosition;
    /**
     * Ticks since the last poll; it is not saved and is reset to 0 at each poll.
     */
    private int updateTimer;

    public BannerRepeaterBlockEntity(BlockPos pos, BlockState state) {
        super(NevsSignals.BANNER_REPEATER_BLOCK_ENTITY.get(), pos, state);
    }

    public void setRepeatedSignal(ResourceKey<Level> dimension, BlockPos position) {
        this.repeatedSignalDimension = dimension;
        // Stored as immutable so that a caller reusing a MutableBlockPos cannot move the link
        // later.
        this.repeatedSignalPosition = position.immutable();
        changedAndSync();
    }

    public void clearRepeatedSignal() {
        this.repeatedSignalDimension = null;
        this.repeatedSignalPosition = null;
        changedAndSync();
    }

    public boolean hasRepeatedSignal() {
        return repeatedSignalDimension != null && repeatedSignalPosition != null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BannerRepeaterBlockEntity be) {
        // The pre-increment makes a poll run on every tenth server tick: the timer counts 1 to 9
        // and returns, and reaches 10 on the next call. Client calls never count.
        if (level.isClientSide() || ++be.updateTimer < 10) {
            return;
        }
        be.updateTimer = 0;

        // Stays false (stop) when there is no link, no server, or the linked dimension is not
        // loaded.
        boolean clear = false;
        if (be.hasRepeatedSignal() && level.getServer() != null) {
            ServerLevel sourceLevel = level.getServer().getLevel(be.repeatedSignalDimension);
            if (sourceLevel != null) {
                BlockEntity source = sourceLevel.getBlockEntity(be.repeatedSignalPosition);
                if (source instanceof LinkableSignal signal) {
                    clear = !signal.isDisplayingStopAspect();
                } else {
                    // The linked position no longer holds a LinkableSignal, so the link is removed
                    // and synced; this poll still shows stop.
                    be.clearRepeatedSignal();
                }
            }
        }

        // Writing only on change avoids a state update every poll; UPDATE_CLIENTS sends the new
        // state to clients.
        if (state.getValue(BannerRepeaterWallBlock.CLEAR) != clear) {
            level.setBlock(pos, state.setValue(BannerRepeaterWallBlock.CLEAR, clear), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (hasRepeatedSignal()) {
            // The dimension is stored as its id string and the position packed into one long;
            // nothing is written when unlinked, so a reload leaves both fields null.
            tag.putString("RepeatedSignalDimension", repeatedSignalDimension.location().toString());
            tag.putLong("RepeatedSignalPosition", repeatedSignalPosition.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        repeatedSignalDimension = readDimension(tag, "RepeatedSignalDimension");
        repeatedSignalPosition = tag.contains("RepeatedSignalPosition")
                ? BlockPos.of(tag.getLong("RepeatedSignalPosition"))
                : null;
        // An unparsable or missing dimension also discards the position, so no half-link survives
        // loading.
        if (repeatedSignalDimension == null) {
            repeatedSignalPosition = null;
        }
    }

    /**
     * sendBlockUpdated with the same old and new state triggers getUpdatePacket, which carries the
     * new link to clients; on the client side only setChanged runs.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved data, link fields included.
        return saveWithoutMetadata(registries);
    }

    /**
     * Returns null when the key is absent or tryParse rejects the string. Otherwise an id such as
     * "minecraft:overworld" becomes a key in the dimension registry.
     */
    private static ResourceKey<Level> readDimension(CompoundTag tag, String key) {
        if (!tag.contains(key)) {
            return null;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString(key));
        return id == null ? null : ResourceKey.create(Registries.DIMENSION, id);
    }
}
