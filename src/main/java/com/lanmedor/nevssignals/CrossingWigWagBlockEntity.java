/*
 * Holds an optional link to a crossing cabinet, stored as a dimension key plus a position. Each
 * server tick copies that cabinet's lamp phase into the block's PHASE property. Changing the link
 * marks the entity dirty and sends a block update, and clients then receive the full save data
 * through getUpdatePacket and getUpdateTag. If the cabinet's level is unavailable or no
 * CrossingCabinetBlockEntity sits at the stored position, the tick drops the link and the phase
 * falls back to IDLE.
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

public class CrossingWigWagBlockEntity extends BlockEntity implements CrossingLinkable {
    /**
     * This field and controllerPos are set and cleared together. A link counts as present only
     * while both are non-null.
     */
    private ResourceKey<Level> controllerDimension;
    private BlockPos controllerPos;

    public CrossingWigWagBlockEntity(BlockPos pos, BlockState state) {
        super(NevsSignals.CROSSING_WIG_WAG_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void setCrossingController(ResourceKey<Level> dimension, BlockPos pos) {
        controllerDimension = dimension;
        // An immutable copy is kept so that a mutable position passed in cannot shift the link
        // afterwards.
        controllerPos = pos.immutable();
        setChanged();
        syncToClient();
    }

    @Override
    public void clearCrossingController() {
        controllerDimension = null;
        controllerPos = null;
        setChanged();
        syncToClient();
    }

    public boolean hasCrossingController() {
        return controllerDimension != null && controllerPos != null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CrossingWigWagBlockEntity blockEntity) {
        // Mirrors the lamp phase of the linked cabinet; drops the link if the cabinet is gone
        CrossingPhase phase = CrossingPhase.IDLE;
        // If either half of the link is missing, phase stays IDLE, so an unlinked wig-wag rests
        // idle.
        if (blockEntity.controllerDimension != null && blockEntity.controllerPos != null && level.getServer() != null) {
            ServerLevel controllerLevel = level.getServer().getLevel(blockEntity.controllerDimension);
            if (controllerLevel != null && controllerLevel.getBlockEntity(blockEntity.controllerPos) instanceof CrossingCabinetBlockEntity cabinet)
                phase = cabinet.getLampPhase();
            else
                blockEntity.clearCrossingController();
        }

        // The block is written only when the phase differs, which avoids a client update on every
        // tick. UPDATE_CLIENTS sends the change without notifying neighbours.
        if (state.getValue(CrossingWigWagBlock.PHASE) != phase)
            level.setBlock(pos, state.setValue(CrossingWigWagBlock.PHASE, phase), Block.UPDATE_CLIENTS);
    }

    private void syncToClient() {
        // Nothing is sent before the entity has a level or on the client side.
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag reuses the save data, so clients receive the controller link too.
        return saveWithoutMetadata(registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The link is written only when both parts are set.
        if (controllerDimension != null && controllerPos != null) {
            tag.putString("ControllerDimension", controllerDimension.location().toString());
            tag.putLong("ControllerPos", controllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The dimension and the position are read independently. If a tag yields only one of them,
        // the result is a half-set link, which hasCrossingController and serverTick both treat as
        // unlinked.
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("ControllerDimension"));
        controllerDimension = dimension == null ? null : ResourceKey.create(Registries.DIMENSION, dimension);
        controllerPos = tag.contains("ControllerPos") ? BlockPos.of(tag.getLong("ControllerPos")) : null;
    }
}
