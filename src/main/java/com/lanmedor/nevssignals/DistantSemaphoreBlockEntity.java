/*
 * Stores a distant semaphore's link to a Create signal, its post material, and the arm animation
 * state used on the client. Every 10 server ticks, it reports the link to SignalLinkRegistry,
 * drops the link if no SignalBlockEntity remains at the target, and sets ASPECT to CLEAR only when
 * the linked signal is GREEN, otherwise DANGER. The client tick moves the arm toward minus 45
 * degrees for CLEAR or 0 for DANGER, by at most 3 degrees per tick, and getArmAngle interpolates
 * between the last two ticks. The link and the material are saved, and the full save data is sent
 * to clients.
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

public final class DistantSemaphoreBlockEntity extends BlockEntity implements LinkableSignal {
    /**
     * This field and linkedSignalPosition are set and cleared together. hasLinkedSignal needs both
     * to be non-null.
     */
    private ResourceKey<Level> linkedDimension;
    private BlockPos linkedSignalPosition;
    /**
     * Counts server ticks since the last evaluation. It is not saved, so it restarts at 0 after a
     * load.
     */
    private int updateTimer;
    /**
     * Angles are in degrees. previousArmAngle holds the value from the prior client tick, for
     * interpolation.
     */
    private float previousArmAngle;
    private float armAngle;
    /**
     * Client-only flag, false until the first client tick and never saved.
     */
    private boolean animationInitialised;
    /**
     * Defaults to air, and is reset to air when a loaded tag has no material.
     */
    private BlockState postMaterial = Blocks.AIR.defaultBlockState();

    public DistantSemaphoreBlockEntity(BlockPos position, BlockState state) {
        super(NevsSignals.DISTANT_SEMAPHORE_BLOCK_ENTITY.get(), position, state);
    }

    @Override
    public void setLinkedSignal(ResourceKey<Level> dimension, BlockPos position) {
        linkedDimension = dimension;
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

    /**
     * A distant semaphore keeps no next signal, so these methods ignore their input and
     * hasNextSignal reports false.
     */
    @Override
    public void setNextSignal(ResourceKey<Level> dimension, BlockPos position) {
    }

    @Override
    public void clearNextSignal() {
    }

    @Override
    public boolean hasNextSignal() {
        return false;
    }

    @Override
    public boolean isDisplayingStopAspect() {
        // A distant semaphore never reports a stop aspect, only caution.
        return false;
    }

    @Override
    public boolean isDisplayingCautionAspect() {
        BlockState state = getBlockState();
        // Caution is reported while ASPECT is DANGER, and also for a state that lacks the ASPECT
        // property.
        return !state.hasProperty(DistantSemaphoreBlock.ASPECT) ||
                state.getValue(DistantSemaphoreBlock.ASPECT) == SemaphoreAspect.DANGER;
    }

    public float getArmAngle(float partialTick) {
        // partialTick blends the two tick values. For example, previous 0, current minus 3 and
        // partialTick 0.5 give minus 1.5.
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

    public static void clientTick(Level level, BlockPos position, BlockState state,
                                  DistantSemaphoreBlockEntity blockEntity) {
        // CLEAR raises the arm to minus 45 degrees, and every other aspect lowers it to 0.
        float target = state.getValue(DistantSemaphoreBlock.ASPECT) == SemaphoreAspect.CLEAR ? -45.0F : 0.0F;
        // Snap to the target on the first tick so the arm doesn't swing in after loading
        if (!blockEntity.animationInitialised) {
            blockEntity.previousArmAngle = target;
            blockEntity.armAngle = target;
            blockEntity.animationInitialised = true;
            return;
        }

        // The previous angle is saved before stepping. Moving from 0 to minus 45 at 3 degrees per
        // tick takes 15 ticks, and approach stops exactly at the target.
        blockEntity.previousArmAngle = blockEntity.armAngle;
        blockEntity.armAngle = Mth.approach(blockEntity.armAngle, target, 3.0F);
    }

    public static void serverTick(Level level, BlockPos position, BlockState state,
                                  DistantSemaphoreBlockEntity blockEntity) {
        // This guard also provides the ServerLevel needed for the registry call.
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel))
            return;
        // Only re-evaluate the linked signal every 10 ticks
        if (++blockEntity.updateTimer < 10)
            return;
        // The increment comes before the test, so the 10th call after a reset reaches this line
        // and restarts the count.
        blockEntity.updateTimer = 0;

        // The current link is reported before the check below, and both values may be null when
        // unlinked.
        SignalLinkRegistry.observe(serverLevel, position,
                blockEntity.linkedDimension, blockEntity.linkedSignalPosition);
        if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
            ServerLevel linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);
            // A missing level and a target that is no longer a Create signal are handled the same
            // way: the link is dropped.
            if (linkedLevel == null || !(linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition)
                    instanceof SignalBlockEntity))
                blockEntity.clearLinkedSignal();
        }

        // The link is read again after the possible clear, so a link dropped above yields DANGER
        // in this same pass.
        SemaphoreAspect required = SemaphoreAspect.DANGER;
        if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
            ServerLevel linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);
            if (linkedLevel != null && linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition)
                    instanceof SignalBlockEntity signal) {
                // Only GREEN clears the arm. Every other signal state shows DANGER.
                required = signal.getState() == SignalBlockEntity.SignalState.GREEN
                        ? SemaphoreAspect.CLEAR
                        : SemaphoreAspect.DANGER;
            }
        }

        // The aspect is written only on change. UPDATE_CLIENTS lets the client ticker pick up the
        // new target without notifying neighbours.
        if (state.getValue(DistantSemaphoreBlock.ASPECT) != required)
            level.setBlock(position, state.setValue(DistantSemaphoreBlock.ASPECT, required), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The material is written every time, even when it is air, so clients and reloads stay in
        // step.
        tag.put("PostMaterial", NbtUtils.writeBlockState(postMaterial));
        if (hasLinkedSignal()) {
            tag.putString("LinkedDimension", linkedDimension.location().toString());
            tag.putLong("LinkedSignalPosition", linkedSignalPosition.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        postMaterial = tag.contains("PostMaterial")
                ? NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("PostMaterial"))
                : Blocks.AIR.defaultBlockState();
        // Both fields are reset first, so a tag without link data clears any earlier link instead
        // of keeping it.
        linkedDimension = null;
        linkedSignalPosition = null;
        // Both keys must be present. A tag with only one of them leaves the entity unlinked.
        if (!tag.contains("LinkedDimension") || !tag.contains("LinkedSignalPosition"))
            return;
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("LinkedDimension"));
        if (dimension == null)
            return;
        linkedDimension = ResourceKey.create(Registries.DIMENSION, dimension);
        linkedSignalPosition = BlockPos.of(tag.getLong("LinkedSignalPosition"));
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
        // Clients receive the material and the link through the same data that is saved to disk.
        return saveWithoutMetadata(registries);
    }
}
