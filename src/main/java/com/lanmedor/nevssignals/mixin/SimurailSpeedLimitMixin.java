/*
 * Caps the target speed of a Simurail physics bogey axle by injecting right after
 * updateTrackForces writes targetSpeed. The target first goes through
 * PhysicsStationAssist.capTargetSpeed. Then, when the axle has a complete track position and a
 * server level, the target is clamped to the speed-board limit from SpeedLimitManager, bounded by
 * a 125 mph system top speed. @Pseudo lets the mixin be declared against a class that may not be
 * present.
 */
package com.lanmedor.nevssignals.mixin;

import com.lanmedor.nevssignals.NevsSignals;
import com.lanmedor.nevssignals.PhysicsStationAssist;
import com.lanmedor.nevssignals.speed.SpeedLimitManager;
import com.lanmedor.nevssignals.speed.SpeedUnits;
import com.simibubi.create.content.trains.entity.TravellingPoint;
import com.simibubi.create.content.trains.graph.TrackGraph;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.crystaelix.simurail.content.bogey.PhysicsBogeyAxle", remap = false)
public abstract class SimurailSpeedLimitMixin {

    @Unique
    private static final int NEVS_SYSTEM_TOP_SPEED_MPH = 125;

    @Shadow
    protected double speed;

    @Shadow
    protected double targetSpeed;

    /**
     * Last limit in mph from SpeedLimitManager, fed back to it on the next call; a non-positive
     * value means only the system top speed applies.
     */
    @Unique
    private int nevs$speedLimitMph = 0;

    /**
     * Starting at Integer.MIN_VALUE makes the first computed limit, even 0, get logged.
     */
    @Unique
    private int nevs$lastLoggedLimit = Integer.MIN_VALUE;

    @Shadow
    public abstract TrackGraph getTrackGraph();

    @Shadow
    public abstract TravellingPoint getTrackPoint();

    @Inject(method = "updateTrackForces", at = @At(value = "FIELD",
            target = "Lcom/crystaelix/simurail/content/bogey/PhysicsBogeyAxle;targetSpeed:D",
            opcode = 0xB5, // PUTFIELD
            shift = At.Shift.AFTER), remap = false)
    private void nevs$clampSimurailTargetSpeed(CallbackInfo ci) {
        // The station cap is applied before any early return, so it holds even when the
        // speed-board lookup below is skipped.
        targetSpeed = PhysicsStationAssist.capTargetSpeed(this, targetSpeed);

        TrackGraph graph = getTrackGraph();
        TravellingPoint point = getTrackPoint();
        // Without a full edge position the limit lookup is skipped, and only the station cap
        // remains.
        if (graph == null || point == null || point.edge == null || point.node1 == null
                || point.node2 == null)
            return;

        ServerLevel serverLevel = nevs$getServerLevel();
        if (serverLevel == null)
            return;

        nevs$speedLimitMph = SpeedLimitManager.physicsLimit(serverLevel, graph, point, speed,
                nevs$speedLimitMph);
        // Example: a 60 mph board gives 60, a 150 mph board is cut to 125, and no board (0) gives
        // 125.
        int effectiveLimitMph = nevs$speedLimitMph > 0
                ? Math.min(nevs$speedLimitMph, NEVS_SYSTEM_TOP_SPEED_MPH)
                : NEVS_SYSTEM_TOP_SPEED_MPH;
        // The axle's target speed is per second, so the per-tick limit is scaled by 20.
        double maxSpeed = SpeedUnits.mphToBlocksPerTick(effectiveLimitMph) * 20.0;
        double originalTargetSpeed = targetSpeed;
        // The clamp is symmetric, so a negative target used for reversing is capped to the same
        // magnitude.
        targetSpeed = Math.max(-maxSpeed, Math.min(maxSpeed, targetSpeed));
        // Logs only when the limit changes, not on every call.
        if (nevs$speedLimitMph != nevs$lastLoggedLimit) {
            nevs$lastLoggedLimit = nevs$speedLimitMph;
            NevsSignals.LOGGER.info("Nevs Simurail speed limit: axle={} actualSpeed={} limit={} mph originalTarget={} clampedTarget={}",
                    System.identityHashCode(this), speed, nevs$speedLimitMph, originalTargetSpeed, targetSpeed);
        }
    }

    @Unique
    private ServerLevel nevs$getServerLevel() {
        try {
            // Reads the axle's bogey by field name on its runtime class; any reflective failure
            // yields null, which skips the speed-board clamp.
            Field bogeyField = getClass().getDeclaredField("bogey");
            bogeyField.setAccessible(true);
            Object bogey = bogeyField.get(this);
            // Only a bogey that is a block entity in a ServerLevel yields a level, so client-side
            // axles get no speed-board clamp.
            if (!(bogey instanceof BlockEntity blockEntity)
                    || !(blockEntity.getLevel() instanceof ServerLevel serverLevel))
                return null;
            return serverLevel;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
