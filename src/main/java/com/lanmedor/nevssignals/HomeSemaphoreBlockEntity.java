/*
 * Holds the state behind a semaphore signal block: an optional link to a Create signal, an
 * optional next signal whose aspect it follows, the arm animation angles and the block state drawn
 * as its post. The server tick runs every tenth tick. It drops a link whose target is no longer a
 * Create signal, then takes the aspect from the next signal first, a girder signal near the block
 * second and the linked signal last, with danger as the fallback. The aspect is stored in the
 * block state, and the client tick reads it to swing the arm. Every setter marks the entity
 * changed and pushes its saved tag to clients through the update tag, so the renderer sees link
 * and post changes.
 */
package com.lanmedor.nevssignals;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class HomeSemaphoreBlockEntity extends BlockEntity implements LinkableSignal {
    /**
     * Dimension and position of the linked Create signal; both are set or cleared together, and
     * hasLinkedSignal needs both to be non-null.
     */
    private ResourceKey<Level> linkedDimension;
    private BlockPos linkedSignalPosition;
    /**
     * Target of the next-signal link; when set, its stop aspect drives this semaphore and the
     * renderer draws the distant arm.
     */
    private ResourceKey<Level> nextSignalDimension;
    private BlockPos nextSignalPosition;
    /**
     * Counts server ticks so the update logic runs once every 10 ticks; it is not saved, so it
     * restarts from zero after loading.
     */
    private int updateTimer;
    /**
     * Angles in degrees from the last two client ticks; 0 is the danger position and -45 the clear
     * one, and getArmAngle interpolates between them.
     */
    private float previousArmAngle;
    private float armAngle;
    /**
     * False until the first client tick, which snaps the arm straight to its target instead of
     * animating from 0.
     */
    private boolean animationInitialised;
    /**
     * Air means no post material is set, and the renderer then draws a placeholder post.
     */
    private BlockState postMaterial = Blocks.AIR.defaultBlockState();

    public HomeSemaphoreBlockEntity(BlockPos position, BlockState state) {
        super(NevsSignals.HOME_SEMAPHORE_BLOCK_ENTITY.get(), position, state);
    }

    @Override
    public void setLinkedSignal(ResourceKey<Level> dimension, BlockPos position) {
        linkedDimension = dimension;
        // immutable stores a fixed position, so a mutable position passed in cannot change the
        // stored link afterwards.
        linkedSignalPosition = position.immutable();
        setChanged();
        // Sends a block update so clients receive the new tag through getUpdatePacket; on the
        // client side it does nothing.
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

    /**
     * A block state without the ASPECT property counts as stop; otherwise only DANGER does.
     */
    @Override
    public boolean isDisplayingStopAspect() {
        BlockState state = getBlockState();
        return !state.hasProperty(HomeSemaphoreBlock.ASPECT)
                || state.getValue(HomeSemaphoreBlock.ASPECT) == SemaphoreAspect.DANGER;
    }

    /**
     * Blends the last two tick angles by partialTick in 0 to 1; for example previous 0, current -3
     * and partialTick 0.5 give -1.5.
     */
    public float getArmAngle(float partialTick) {
        return Mth.lerp(partialTick, previousArmAngle, armAngle);
    }

    public BlockState getPostMaterial() {
        return postMaterial;
    }

    public void setPostMaterial(BlockState material) {
        postMaterial = material;
        setChanged();
        syncToClient();
    }

    /**
     * Moves the arm toward -45 degrees for CLEAR, or 0 otherwise, by at most 3 degrees per tick,
     * so a full swing takes 15 ticks; previousArmAngle keeps the old value for interpolation.
     */
    public static void clientTick(Level level, BlockPos position, BlockState state, HomeSemaphoreBlockEntity blockEntity) {
        float target = state.getValue(HomeSemaphoreBlock.ASPECT) == SemaphoreAspect.CLEAR ? -45.0F : 0.0F;

        // On the first tick both angles jump to the target, so a freshly loaded clear signal shows
        // its arm already at -45 rather than swinging there from 0.
        if (!blockEntity.animationInitialised) {
            blockEntity.previousArmAngle = target;
            blockEntity.armAngle = target;
            blockEntity.animationInitialised = true;
            return;
        }

        blockEntity.previousArmAngle = blockEntity.armAngle;
        blockEntity.armAngle = Mth.approach(blockEntity.armAngle, target, 3.0F);
    }

    public static void serverTick(
            Level level,
            BlockPos position,
            BlockState state,
            HomeSemaphoreBlockEntity blockEntity) {
        // Also checks that the level is a ServerLevel, which observe and the dimension lookups
        // need.
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // With the 10-tick period the aspect can react up to half a second late at 20 ticks per
        // second.
        blockEntity.updateTimer++;
        if (blockEntity.updateTimer < 10) {
            return;
        }
        blockEntity.updateTimer = 0;

        // Reports this semaphore's current link to SignalLinkRegistry on each update, even when
        // nothing is linked and both link values are null.
        SignalLinkRegistry.observe(serverLevel, position, blockEntity.linkedDimension, blockEntity.linkedSignalPosition);

        // Drops the link when its dimension has no ServerLevel or the block there is no longer a
        // Create SignalBlockEntity; after clearLinkedSignal, hasLinkedSignal is false, so the
        // linked branch below is skipped on this run.
        if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
            ServerLevel linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);

            if (linkedLevel == null
                    || !(linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition) instanceof SignalBlockEntity)) {
                blockEntity.clearLinkedSignal();
            }
        }

        // Looked up on each update, but only consulted when no next signal is set.
        Optional<SignalBlockEntity> girderSignal = CreateGirderSignalLookup.find(level, position);
        // Any path that finds no source leaves the aspect at DANGER.
        SemaphoreAspect required = SemaphoreAspect.DANGER;

        // Sources are tried in a fixed order: next signal, then girder signal, then linked signal.
        // With a next signal set, the other two are never consulted, so a missing or non-linkable
        // next block yields DANGER even if a girder or linked signal shows green.
        if (blockEntity.hasNextSignal() && level.getServer() != null) {
            ServerLevel nextLevel = level.getServer().getLevel(blockEntity.nextSignalDimension);

            if (nextLevel != null
                    && nextLevel.getBlockEntity(blockEntity.nextSignalPosition) instanceof LinkableSignal nextSignal) {
                // Follows the next signal: clear only when it is not showing stop.
                required = nextSignal.isDisplayingStopAspect() ? SemaphoreAspect.DANGER : SemaphoreAspect.CLEAR;
            }
        } else if (girderSignal.isPresent()) {
            // Only a GREEN Create signal clears the arm; any other state gives DANGER.
            required = girderSignal.get().getState() == SignalBlockEntity.SignalState.GREEN
                    ? SemaphoreAspect.CLEAR
                    : SemaphoreAspect.DANGER;
        } else if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
            ServerLevel linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);

            if (linkedLevel != null
                    && linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition) instanceof SignalBlockEntity signal) {
                required = signal.getState() == SignalBlockEntity.SignalState.GREEN
                        ? SemaphoreAspect.CLEAR
                        : SemaphoreAspect.DANGER;
            }
        }

        // Writes only on change. UPDATE_CLIENTS sends the new state to clients without notifying
        // neighbours.
        if (state.getValue(HomeSemaphoreBlock.ASPECT) != required) {
            level.setBlock(position, state.setValue(HomeSemaphoreBlock.ASPECT, required), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // PostMaterial is always written, including when it is air.
        tag.put("PostMaterial", NbtUtils.writeBlockState(postMaterial));
        // Link entries are written only when both halves are set, and loadAdditional reads them
        // back only when both keys exist.
        if (hasLinkedSignal()) {
            tag.putString("LinkedDimension", linkedDimension.location().toString());
            tag.putLong("LinkedSignalPosition", linkedSignalPosition.asLong());
        }
        if (hasNextSignal()) {
            tag.putString("NextSignalDimension", nextSignalDimension.location().toString());
            tag.putLong("NextSignalPosition", nextSignalPosition.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Reading the block state needs the block registry lookup from the provider; a tag without
        // PostMaterial falls back to air.
        postMaterial = tag.contains("PostMaterial")
                ? NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("PostMaterial"))
                : Blocks.AIR.defaultBlockState();
        // Clears both links first, so a tag without link entries, such as a client update sent
        // after clearing, removes a link held from before.
        linkedDimension = null;
        linkedSignalPosition = null;
        nextSignalDimension = null;
        nextSignalPosition = null;

        if (tag.contains("LinkedDimension") && tag.contains("LinkedSignalPosition")) {
            // tryParse returns null for an invalid id, and the link then stays cleared.
            ResourceLocation location = ResourceLocation.tryParse(tag.getString("LinkedDimension"));

            if (location != null) {
                linkedDimension = ResourceKey.create(Registries.DIMENSION, location);
                linkedSignalPosition = BlockPos.of(tag.getLong("LinkedSignalPosition"));
            }
        }
        if (tag.contains("NextSignalDimension") && tag.contains("NextSignalPosition")) {
            ResourceLocation location = ResourceLocation.tryParse(tag.getString("NextSignalDimension"));

            if (location != null) {
                nextSignalDimension = ResourceKey.create(Registries.DIMENSION, location);
                nextSignalPosition = BlockPos.of(tag.getLong("NextSignalPosition"));
            }
        }
    }

    private void syncToClient() {
        // Only the server sends block updates; level is null until the entity is added to a level.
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
        // The update tag is the full saved data, so clients get the post material and both links,
        // which the renderer needs for the post and the distant arm.
        return saveWithoutMetadata(registries);
    }
}
