/*
 * Holds the per-block data of a speed board: its own speed, an optional link to another board
 * whose speed a warning board shows, an optional track target and an optional junction target made
 * of a switch position and route. Every setter ends in sync(), which marks the entity dirty and,
 * on the server only, calls SpeedLimitManager.refresh and sends a block update to clients. Clients
 * get the full saved tag through getUpdatePacket and getUpdateTag, so the renderer and client-side
 * getDisplayedSpeed see the same fields. SpeedLimitManager.refresh is also called on load, and
 * unregister is called on removal.
 */
package com.lanmedor.nevssignals;

import javax.annotation.Nullable;

import com.lanmedor.nevssignals.speed.SpeedLimitManager;
import com.simibubi.create.content.trains.graph.TrackGraphHelper;
import com.simibubi.create.content.trains.graph.TrackGraphLocation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.phys.Vec3;

public final class SpeedBoardBlockEntity extends BlockEntity {
    /**
     * Default of 25 is also the fallback when a loaded tag has no Speed key; setSpeed keeps later
     * values in 1 to 200.
     */
    private int speed = 25;
    /**
     * The linked board's dimension and position; the link is only used by getDisplayedSpeed when
     * this board is a warning board.
     */
    private @Nullable ResourceKey<Level> linkedDimension;
    private @Nullable BlockPos linkedLimit;
    /**
     * The track target counts as set only when dimension, position and axis are all non-null (see
     * hasTrackTarget); direction always has a value and resets to POSITIVE.
     */
    private @Nullable ResourceKey<Level> trackDimension;
    private @Nullable BlockPos targetTrack;
    private @Nullable Vec3 targetAxis;
    private Direction.AxisDirection targetDirection = Direction.AxisDirection.POSITIVE;
    /**
     * The junction target counts as set only when all three fields are non-null; load and the
     * clearing methods reset them together.
     */
    private @Nullable ResourceKey<Level> junctionDimension;
    private @Nullable BlockPos junctionSwitch;
    private @Nullable JunctionRoute junctionRoute;

    public SpeedBoardBlockEntity(BlockPos pos, BlockState state) {
        super(NevsSignals.SPEED_BOARD_BLOCK_ENTITY.get(), pos, state);
    }

    public boolean isWarning() {
        return getBlockState().getBlock() instanceof SpeedBoardBlock board && board.isWarning();
    }

    public int getOwnSpeed() {
        return speed;
    }

    public int getDisplayedSpeed() {
        // A warning board shows the linked limit's own speed, not its displayed one. On the server
        // the link is looked up in its saved dimension, while on the client the board's own level
        // is used. If no board is found there or the linked board is itself a warning board, the
        // board's own speed is returned. Example: a warning board set to 25 linked to a limit
        // board set to 60 shows 60; linked to another warning board it shows 25.
        if (isWarning() && linkedLimit != null && level != null) {
            Level target = level;
            if (!level.isClientSide && linkedDimension != null && level.getServer() != null) {
                target = level.getServer().getLevel(linkedDimension);
            }
            if (target != null && target.getBlockEntity(linkedLimit) instanceof SpeedBoardBlockEntity limit && !limit.isWarning()) {
                return limit.getOwnSpeed();
            }
        }
        return speed;
    }

    public void setSpeed(int value) {
        // Clamps to 1 to 200, e.g. 0 becomes 1 and 250 becomes 200, matching the command's
        // argument range.
        speed = Math.max(1, Math.min(200, value));
        sync();
    }

    public boolean hasLinkedLimit() {
        return linkedLimit != null;
    }

    public BlockPos getLinkedLimit() {
        return linkedLimit;
    }

    public void setLinkedLimit(ResourceKey<Level> dim, BlockPos pos) {
        linkedDimension = dim;
        linkedLimit = pos.immutable();
        sync();
    }

    public void clearLinkedLimit() {
        linkedDimension = null;
        linkedLimit = null;
        sync();
    }

    public boolean hasTrackTarget() {
        return targetTrack != null && targetAxis != null && trackDimension != null;
    }

    public ResourceKey<Level> getTrackDimension() {
        return trackDimension;
    }

    public BlockPos getTargetTrack() {
        return targetTrack;
    }

    public Vec3 getTargetAxis() {
        return targetAxis;
    }

    public Direction.AxisDirection getTargetDirection() {
        return targetDirection;
    }

    public void setTrackTarget(ResourceKey<Level> dim, BlockPos trackPos, Vec3 axis, Direction.AxisDirection direction) {
        // Only a diverging board keeps its junction target alongside a track target; any other
        // block state, including one that is not a SpeedBoardBlock, drops it.
        if (!(getBlockState().getBlock() instanceof SpeedBoardBlock board) || !board.isDiverging()) {
            junctionDimension = null;
            junctionSwitch = null;
            junctionRoute = null;
        }
        trackDimension = dim;
        targetTrack = trackPos.immutable();
        targetAxis = axis;
        targetDirection = direction;
        sync();
    }

    /**
     * Leaves any junction target in place; clearRestrictionTarget clears both targets at once.
     */
    public void clearTrackTarget() {
        trackDimension = null;
        targetTrack = null;
        targetAxis = null;
        targetDirection = Direction.AxisDirection.POSITIVE;
        sync();
    }

    public boolean hasJunctionTarget() {
        return junctionDimension != null && junctionSwitch != null && junctionRoute != null;
    }

    public ResourceKey<Level> getJunctionDimension() {
        return junctionDimension;
    }

    public BlockPos getJunctionSwitch() {
        return junctionSwitch;
    }

    public JunctionRoute getJunctionRoute() {
        return junctionRoute;
    }

    public void setJunctionTarget(ResourceKey<Level> dim, BlockPos switchPos, JunctionRoute route) {
        junctionDimension = dim;
        junctionSwitch = switchPos.immutable();
        junctionRoute = route;
        sync();
    }

    public void clearJunctionTarget() {
        junctionDimension = null;
        junctionSwitch = null;
        junctionRoute = null;
        sync();
    }

    public void clearRestrictionTarget() {
        trackDimension = null;
        targetTrack = null;
        targetAxis = null;
        targetDirection = Direction.AxisDirection.POSITIVE;
        junctionDimension = null;
        junctionSwitch = null;
        junctionRoute = null;
        sync();
    }

    public @Nullable TrackGraphLocation resolveTrackLocation(ServerLevel serverLevel) {
        // Returns null when no complete track target is set or the given level is not the target's
        // dimension, so the graph lookup only runs against the right world.
        return hasTrackTarget() && serverLevel.dimension().equals(trackDimension)
            ? TrackGraphHelper.getGraphLocationAt(serverLevel, targetTrack, targetDirection, targetAxis)
            : null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        SpeedLimitManager.refresh(this);
    }

    @Override
    public void setRemoved() {
        // Unregisters before super.setRemoved so the manager is told while the entity still has
        // its level and position.
        SpeedLimitManager.unregister(this);
        super.setRemoved();
    }

    private void sync() {
        setChanged();
        // Client-side changes are only marked dirty; the manager refresh and client update happen
        // on the server.
        if (level != null && !level.isClientSide) {
            SpeedLimitManager.refresh(this);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider regs) {
        super.saveAdditional(tag, regs);
        tag.putInt("Speed", speed);
        // The dimension is written only together with a position, and each target is written only
        // when complete, so a load never sees half a target from this method.
        if (linkedLimit != null) {
            tag.putLong("LinkedLimit", linkedLimit.asLong());
            if (linkedDimension != null) {
                tag.putString("LinkedDimension", linkedDimension.location().toString());
            }
        }
        if (hasTrackTarget()) {
            tag.putLong("TargetTrack", targetTrack.asLong());
            tag.putString("TrackDimension", trackDimension.location().toString());
            tag.putDouble("TrackAxisX", targetAxis.x);
            tag.putDouble("TrackAxisY", targetAxis.y);
            tag.putDouble("TrackAxisZ", targetAxis.z);
            // Direction is stored as a boolean; on load a missing key reads as false and so gives
            // NEGATIVE.
            tag.putBoolean("TrackDirectionPositive", targetDirection == Direction.AxisDirection.POSITIVE);
        }
        if (hasJunctionTarget()) {
            tag.putLong("JunctionSwitch", junctionSwitch.asLong());
            tag.putString("JunctionDimension", junctionDimension.location().toString());
            tag.putString("JunctionRoute", junctionRoute.name());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider regs) {
        super.loadAdditional(tag, regs);
        speed = tag.contains("Speed") ? tag.getInt("Speed") : 25;
        linkedLimit = tag.contains("LinkedLimit") ? BlockPos.of(tag.getLong("LinkedLimit")) : null;
        linkedDimension = tag.contains("LinkedDimension")
            ? ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("LinkedDimension")))
            : null;
        // All five track keys must be present, otherwise the track target is cleared rather than
        // left with stale values.
        if (tag.contains("TargetTrack") && tag.contains("TrackDimension")
            && tag.contains("TrackAxisX") && tag.contains("TrackAxisY") && tag.contains("TrackAxisZ")) {
            targetTrack = BlockPos.of(tag.getLong("TargetTrack"));
            trackDimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("TrackDimension")));
            targetAxis = new Vec3(tag.getDouble("TrackAxisX"), tag.getDouble("TrackAxisY"), tag.getDouble("TrackAxisZ"));
            targetDirection = tag.getBoolean("TrackDirectionPositive") ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE;
        } else {
            trackDimension = null;
            targetTrack = null;
            targetAxis = null;
            targetDirection = Direction.AxisDirection.POSITIVE;
        }
        // Junction fields are reset first so an absent, unparsable or unknown entry leaves no
        // target.
        junctionDimension = null;
        junctionSwitch = null;
        junctionRoute = null;
        if (tag.contains("JunctionSwitch") && tag.contains("JunctionDimension") && tag.contains("JunctionRoute")) {
            // tryParse returns null for an invalid dimension id, and valueOf throws
            // IllegalArgumentException for a route name that is not a JunctionRoute constant;
            // either way the junction target stays empty.
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("JunctionDimension"));
            if (dim != null) {
                try {
                    junctionDimension = ResourceKey.create(Registries.DIMENSION, dim);
                    junctionSwitch = BlockPos.of(tag.getLong("JunctionSwitch"));
                    junctionRoute = JunctionRoute.valueOf(tag.getString("JunctionRoute"));
                } catch (IllegalArgumentException ignored) {
                    junctionDimension = null;
                    junctionSwitch = null;
                    junctionRoute = null;
                }
            }
        }
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider regs) {
        // Sends the same fields saveAdditional writes, so clients can render the displayed speed
        // and link state.
        return saveWithoutMetadata(regs);
    }
}
