/*
 * Stores the marker's display string and saves it under "Value" in the block's NBT. It reaches
 * clients in two ways: in the update tag when a chunk is sent, and through sendBlockUpdated with
 * the update packet when the value changes. Both carry the same saved data.
 */
package com.lanmedor.nevssignals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity shared by the post, wall and side car stop markers. The value is the text drawn
 * above "CAR STOP", such as "4", "1-5" or "5/6"; CarStopMarkerCommands checks it before setting.
 */
public final class CarStopMarkerBlockEntity extends BlockEntity {
    /**
     * This is used both for new entities and for saved tags that lack a Value key.
     */
    private static final String DEFAULT_VALUE = "4";

    private String value = DEFAULT_VALUE;

    public CarStopMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(NevsSignals.CAR_STOP_MARKER_BLOCK_ENTITY.get(), pos, state);
    }

    public String getValue() {
        return value;
    }

    /**
     * No format check happens here. setChanged marks the data for saving, and the client update is
     * sent only from the server and only once the entity is in a level.
     */
    public void setValue(String value) {
        this.value = value;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Value", value);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without Value falls back to the default rather than to the empty string that
        // getString would give.
        value = tag.contains("Value") ? tag.getString("Value") : DEFAULT_VALUE;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full saved data, so the client copy receives the same Value key
        // the save writes.
        return saveWithoutMetadata(registries);
    }
}
