/*
 * Keeps up to three links for a wall-mounted four-aspect signal and, on the server, recomputes its
 * ASPECT block-state property every 10 ticks. The three links are a Create signal it follows, a
 * next signal it looks ahead to, and a feather switch, and each link is a dimension plus a
 * position. Each setter and clearer marks the entity dirty and sends a block update, so clients
 * receive the fields through getUpdateTag. A tick drops a link whose target is no longer a Create
 * SignalBlockEntity, runs SignalFeatherLogic, and then maps the Create signal's state to an
 * aspect. It looks at the next signal only when that state is GREEN. Links persist in NBT as a
 * dimension string and a packed long position.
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

public final class FourAspectSignalWallBlockEntity extends BlockEntity implements LinkableSignal, FeatherableSignal {
  /**
   * Each link is a dimension/position pair, and the has* methods treat a link as set only when
   * both halves are non-null.
   */
  private ResourceKey<Level> linkedDimension;
  private BlockPos linkedSignalPosition;
  private ResourceKey<Level> nextSignalDimension;
  private BlockPos nextSignalPosition;
  private ResourceKey<Level> featherSwitchDimension;
  private BlockPos featherSwitchPosition;
  /**
   * Counts server ticks since the last evaluation. It is not saved, so it starts again at zero
   * after a load.
   */
  private int updateTimer;

  public FourAspectSignalWallBlockEntity(final BlockPos position, final BlockState blockState) {
    super(NevsSignals.FOUR_ASPECT_SIGNAL_BLOCK_ENTITY.get(), position, blockState);
  }

  @Override
  public void setLinkedSignal(final ResourceKey<Level> dimension, final BlockPos position) {
    linkedDimension = dimension;
    // The position is stored as immutable, so a mutable BlockPos passed in by the caller cannot
    // move the link later.
    linkedSignalPosition = position.immutable();
    setChanged();
    // Sends the change to clients at once, and the block update carries the getUpdateTag data.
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
  public void setNextSignal(final ResourceKey<Level> dimension, final BlockPos position) {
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

  /**
   * Only plain YELLOW counts as caution; DOUBLE_YELLOW and the flashing aspects do not. A signal
   * behind this one therefore shows DOUBLE_YELLOW only while this one shows a single yellow.
   */
  @Override
  public boolean isDisplayingCautionAspect() {
    final var state = getBlockState();
    return state.hasProperty(FourAspectSignalWallBlock.ASPECT)
        && state.getValue(FourAspectSignalWallBlock.ASPECT) == FourAspectSignalAspect.YELLOW;
  }

  /**
   * True in both halves of the flashing-yellow cycle, so a following signal sees the flash
   * whichever phase is lit.
   */
  @Override
  public boolean isDisplayingFlashingSingleAspect() {
    final var aspect = getBlockState().getValue(FourAspectSignalWallBlock.ASPECT);
    return aspect == FourAspectSignalAspect.FLASHING_YELLOW_ON
        || aspect == FourAspectSignalAspect.FLASHING_YELLOW_OFF;
  }

  /**
   * A state without the ASPECT property counts as stop, and OFF is treated the same as RED.
   */
  @Override
  public boolean isDisplayingStopAspect() {
    final var state = getBlockState();
    if (!state.hasProperty(FourAspectSignalWallBlock.ASPECT)) {
      return true;
    }
    final var aspect = state.getValue(FourAspectSignalWallBlock.ASPECT);
    return aspect == FourAspectSignalAspect.RED || aspect == FourAspectSignalAspect.OFF;
  }

  @Override
  public void setFeatherSwitch(final ResourceKey<Level> dimension, final BlockPos position) {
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

  /**
   * These return the raw fields, which are null when no switch is set; hasFeatherSwitch tells
   * which case applies.
   */
  @Override
  public ResourceKey<Level> getFeatherSwitchDimension() {
    return featherSwitchDimension;
  }

  @Override
  public BlockPos getFeatherSwitchPosition() {
    return featherSwitchPosition;
  }

  public static void serverTick(
      final Level level,
      final BlockPos position,
      BlockState blockState,
      final FourAspectSignalWallBlockEntity blockEntity
  ) {
    if (level.isClientSide) {
      return;
    }

    // The counter reaches 10 on the tenth call and is then reset. Calls 1 to 9 return early, and
    // call 10 evaluates, so the rest of the body runs every tenth server tick.
    blockEntity.updateTimer++;
    if (blockEntity.updateTimer < 10) {
      return;
    }
    blockEntity.updateTimer = 0;

    // Reports this signal's current link to SignalLinkRegistry at every evaluation, passing the
    // fields even when they are null.
    SignalLinkRegistry.observe((ServerLevel) level, blockEntity.worldPosition,
        blockEntity.linkedDimension, blockEntity.linkedSignalPosition);
    // Clears the link when the server has no level for the dimension or the block there is no
    // longer a Create signal. clearLinkedSignal also updates clients.
    if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
      final var linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);
      if (linkedLevel == null || !(linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition) instanceof SignalBlockEntity)) {
        blockEntity.clearLinkedSignal();
      }
    }

    // Feather logic may change this block, so the state is read again before it is compared.
    // Writing from the stale parameter could undo that change.
    SignalFeatherLogic.tick(level, position, blockEntity);
    blockState = level.getBlockState(position);

    // Stays RED when there is no link, no server, no level or no Create signal at the linked
    // position.
    FourAspectSignalAspect requiredAspect = FourAspectSignalAspect.RED;
    if (blockEntity.hasLinkedSignal() && level.getServer() != null) {
      final var linkedLevel = level.getServer().getLevel(blockEntity.linkedDimension);
      if (linkedLevel != null) {
        final var linkedBlockEntity = linkedLevel.getBlockEntity(blockEntity.linkedSignalPosition);
        if (linkedBlockEntity instanceof SignalBlockEntity createSignal) {
          // Create's INVALID and RED both give RED. GREEN becomes YELLOW while this signal shows a
          // feathered route; otherwise the next signal decides.
          requiredAspect = switch (createSignal.getState()) {
            case INVALID, RED -> FourAspectSignalAspect.RED;
            case YELLOW -> FourAspectSignalAspect.YELLOW;
            case GREEN -> {
              if (blockEntity.isDisplayingFeatheredRoute()) {
                yield FourAspectSignalAspect.YELLOW;
              }

              yield calculateClearAspect(level, blockEntity);
            }
          };
        }
      }
    }

    // The block is written only when the aspect differs, so there is no block update at every
    // evaluation. UPDATE_CLIENTS sends the new state to clients without notifying neighbours.
    if (blockState.getValue(FourAspectSignalWallBlock.ASPECT) != requiredAspect) {
      level.setBlock(position, blockState.setValue(FourAspectSignalWallBlock.ASPECT, requiredAspect), Block.UPDATE_CLIENTS);
    }
  }

  /**
   * With no next signal set, the result is GREEN. A next signal that cannot be reached, or that is
   * not a LinkableSignal, gives RED. Otherwise the next signal's aspect is checked in priority
   * order, and the first match wins.
   */
  private static FourAspectSignalAspect calculateClearAspect(
      final Level level,
      final FourAspectSignalWallBlockEntity blockEntity
  ) {
    if (!blockEntity.hasNextSignal()) {
      return FourAspectSignalAspect.GREEN;
    }

    if (level.getServer() == null) {
      return FourAspectSignalAspect.RED;
    }

    final var nextLevel = level.getServer().getLevel(blockEntity.nextSignalDimension);
    if (nextLevel == null) {
      return FourAspectSignalAspect.RED;
    }

    final var nextBlockEntity = nextLevel.getBlockEntity(blockEntity.nextSignalPosition);
    if (nextBlockEntity instanceof LinkableSignal nextSignal) {
      // The flash phase flips every 10 game ticks. For example, game time 0–9 is lit, 10–19 is
      // unlit and 20–29 is lit again.
      final var litPhase = ((level.getGameTime() / 10) & 1L) == 0L;
      if (nextSignal.isDisplayingStopAspect()) {
        return FourAspectSignalAspect.YELLOW;
      }
      if (nextSignal.isDisplayingFeatheredRoute()) {
        return litPhase ? FourAspectSignalAspect.FLASHING_YELLOW_ON : FourAspectSignalAspect.FLASHING_YELLOW_OFF;
      }
      if (nextSignal.isDisplayingFlashingSingleAspect()) {
        return litPhase ? FourAspectSignalAspect.FLASHING_DOUBLE_YELLOW_ON : FourAspectSignalAspect.FLASHING_DOUBLE_YELLOW_OFF;
      }
      if (nextSignal.isDisplayingCautionAspect()) {
        return FourAspectSignalAspect.DOUBLE_YELLOW;
      }
      return FourAspectSignalAspect.GREEN;
    }

    return FourAspectSignalAspect.RED;
  }

  /**
   * Each pair is written only when both of its halves are set, so a half-set link is not saved.
   */
  @Override
  protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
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

  /**
   * Missing keys read back as null. A position whose dimension is missing or cannot be parsed is
   * dropped, so the fields never hold a position without its dimension.
   */
  @Override
  protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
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

  /**
   * Only the server sends updates. Before the entity has a level, changes just stay in the fields.
   */
  private void syncToClient() {
    if (level != null && !level.isClientSide) {
      level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }
  }

  @Override
  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  /**
   * Clients receive the same fields that saveAdditional writes, so link state is also visible on
   * the client.
   */
  @Override
  public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
    return saveWithoutMetadata(registries);
  }

  /**
   * Returns null for a missing key, or for a string that ResourceLocation.tryParse rejects,
   * instead of throwing.
   */
  private static ResourceKey<Level> readDimension(final CompoundTag tag, final String key) {
    if (!tag.contains(key)) {
      return null;
    }

    final var location = ResourceLocation.tryParse(tag.getString(key));
    if (location == null) {
      return null;
    }

    return ResourceKey.create(Registries.DIMENSION, location);
  }
}
