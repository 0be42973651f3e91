/*
 * Drives a shunting signal's aspect from a linked signal block entity on the server. Every tenth
 * server tick it reports its link to SignalLinkRegistry, drops the link if the target dimension or
 * its SignalBlockEntity is gone, then maps the target's state to a ShuntingSignalAspect stored in
 * the block state. The link is a dimension key plus a position, and the two fields are either both
 * set or both null. Both link changes mark the entity dirty and push it to clients, and the link
 * is saved with the entity and sent to clients in the same tag.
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

public final class ShuntingSignalBlockEntity extends BlockEntity implements LinkableSignal {
    private ResourceKey<Level> linkedDimension;
    private BlockPos linkedSignalPosition;
    /**
     * Counts server ticks since the last refresh and is reset to 0 when it reaches 10. It is not
     * saved, so it starts again at 0 after loading.
     */
    private int updateTimer;

    public ShuntingSignalBlockEntity(BlockPos pos, BlockState state) {
        super(NevsSignals.SHUNTING_SIGNAL_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void setLinkedSignal(ResourceKey<Level> dimension, BlockPos pos) {
        this.linkedDimension = dimension;
        // immutable() keeps the stored position from changing if the caller passed a mutable
        // BlockPos and reuses it.
        this.linkedSignalPosition = pos.immutable();
        setChanged();
        syncToClient();
    }

    @Override
    public void clearLinkedSignal() {
        this.linkedDimension = null;
        this.linkedSignalPosition = null;
        setChanged();
        syncToClient();
    }

    @Override
    public boolean hasLinkedSignal() {
        // Both halves must be present; loadAdditional leaves both null when the saved dimension id
        // does not parse.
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
    public void setNextSignal(ResourceKey<Level> dimension, BlockPos pos) {
    }

    @Override
    public void clearNextSignal() {
    }

    @Override
    public boolean hasNextSignal() {
        // No next-signal link is stored here, so callers of LinkableSignal always see none.
        return false;
    }

    @Override
    public boolean isDisplayingStopAspect() {
        BlockState state = getBlockState();
        // A state without ASPECT counts as stop; otherwise only TWO_A counts as proceed, so TWO_B
        // and THREE both report stop.
        if (!state.hasProperty(ShuntingSignalBlock.ASPECT)) {
            return true;
        }
        ShuntingSignalAspect aspect = state.getValue(ShuntingSignalBlock.ASPECT);
        return aspect != ShuntingSignalAspect.TWO_A;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ShuntingSignalBlockEntity be) {
        if (level.isClientSide) {
            return;
        }
        // Pre-increment: the timer runs 1 to 9 on early ticks and returns, and the body runs when
        // it reaches 10, once every 10 ticks.
        if (++be.updateTimer < 10) {
            return;
        }
        be.updateTimer = 0;
        // The registry gets the current link, nulls included when unlinked, before the check below
        // may clear it.
        SignalLinkRegistry.observe((ServerLevel) level, be.worldPosition, be.linkedDimension, be.linkedSignalPosition);
        if (be.hasLinkedSignal() && level.getServer() != null) {
            ServerLevel linkedLevel = level.getServer().getLevel(be.linkedDimension);
            // The link is dropped when the dimension cannot be found or the block there is no
            // longer a SignalBlockEntity; clearLinkedSignal also marks the entity dirty and syncs
            // clients.
            if (linkedLevel == null || !(linkedLevel.getBlockEntity(be.linkedSignalPosition) instanceof SignalBlockEntity)) {
                be.clearLinkedSignal();
            }
        }
        // THREE is kept when there is no link, no server, no such level, or a target that is not a
        // signal.
        ShuntingSignalAspect targetAspect = ShuntingSignalAspect.THREE;
        if (be.hasLinkedSignal() && level.getServer() != null) {
            ServerLevel linkedLevel = level.getServer().getLevel(be.linkedDimension);
            if (linkedLevel != null) {
                BlockEntity target = linkedLevel.getBlockEntity(be.linkedSignalPosition);
                if (target instanceof SignalBlockEntity createSignal) {
                    // GREEN gives TWO_A, the only proceed aspect; RED or YELLOW gives TWO_B;
                    // INVALID gives THREE. Example: a linked signal going from RED to GREEN moves
                    // this block from TWO_B to TWO_A on the next refresh.
                    targetAspect = switch (createSignal.getState()) {
                        case GREEN -> ShuntingSignalAspect.TWO_A;
                        case RED, YELLOW -> ShuntingSignalAspect.TWO_B;
                        case INVALID -> ShuntingSignalAspect.THREE;
                    };
                }
            }
        }
        // Requires ASPECT on the state. The block is written only on change, using UPDATE_CLIENTS
        // (clients only), to avoid redundant block updates.
        if (state.getValue(ShuntingSignalBlock.ASPECT) != targetAspect) {
            level.setBlock(pos, state.setValue(ShuntingSignalBlock.ASPECT, targetAspect), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(tag, lookupProvider);
        // Nothing is written when unlinked, so loading finds neither key and leaves both fields
        // null.
        if (linkedDimension != null && linkedSignalPosition != null) {
            tag.putString("LinkedDimension", linkedDimension.location().toString());
            // asLong packs x, y and z into one long, which BlockPos.of unpacks on load.
            tag.putLong("LinkedSignalPosition", linkedSignalPosition.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(tag, lookupProvider);
        // Reset first, so a tag without the keys or with an unparsable dimension id leaves the
        // entity unlinked instead of keeping old values.
        linkedDimension = null;
        linkedSignalPosition = null;
        if (tag.contains("LinkedDimension") && tag.contains("LinkedSignalPosition")) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("LinkedDimension"));
            if (id == null) {
                return;
            }
            linkedDimension = ResourceKey.create(Registries.DIMENSION, id);
            linkedSignalPosition = BlockPos.of(tag.getLong("LinkedSignalPosition"));
        }
    }

    private void syncToClient() {
        // level is null until the entity is in a world; clients then fetch the data through
        // getUpdatePacket and getUpdateTag.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookupProvider) {
        // The client tag is the full save data, so clients see the linked dimension and position.
        return saveWithoutMetadata(lookupProvider);
    }
}
