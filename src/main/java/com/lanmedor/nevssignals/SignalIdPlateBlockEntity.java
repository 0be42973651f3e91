/*
 * Keeps the plate's text, which is never null, and saves it under "Text". It syncs the text to
 * clients through the update tag and the update packet, both built from the full saved data.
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
 * Holds the ID text shown on a signal ID plate; empty means a blank plate.
 */
public final class SignalIdPlateBlockEntity extends BlockEntity {
    private String text = "";

    public SignalIdPlateBlockEntity(BlockPos pos, BlockState state) {
        super(NevsSignals.SIGNAL_ID_PLATE_BLOCK_ENTITY.get(), pos, state);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // null is stored as an empty string, so getText never returns null and null also gives a
        // blank plate.
        this.text = text == null ? "" : text;
        setChanged();
        // Only the server pushes the new text to clients.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The text is written even when empty, so a blank plate still saves the key.
        tag.putString("Text", text);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Text key reads as an empty string, which gives a blank plate.
        text = tag.getString("Text");
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full saved data, so clients receive the same Text key the save
        // writes.
        return saveWithoutMetadata(registries);
    }
}
