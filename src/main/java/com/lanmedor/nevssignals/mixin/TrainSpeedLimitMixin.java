/*
 * Adds a persisted speed-board limit to Create trains and enforces it. On each server tick the
 * train is handed to SpeedLimitManager.tickTrain, and the limit stored through SpeedLimitedTrain
 * is applied in approachTargetSpeed by clamping targetSpeed. maxSpeed and maxTurnSpeed are raised
 * so the 125 mph system top speed is reachable, except for handcars flagged through IHandcarTrain.
 * The limit is saved in and loaded from the train's NBT under its own key.
 */
package com.lanmedor.nevssignals.mixin;

import com.lanmedor.nevssignals.speed.SpeedLimitManager;
import com.lanmedor.nevssignals.speed.SpeedLimitedTrain;
import com.lanmedor.nevssignals.speed.SpeedUnits;
import com.railwayteam.railways.mixin_interfaces.IHandcarTrain;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.DimensionPalette;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Train.class, remap = false)
public abstract class TrainSpeedLimitMixin implements SpeedLimitedTrain {

    @Shadow
    public double speed;

    @Shadow
    public double targetSpeed;

    @Unique
    private static final String NEVS_LIMIT_TAG = "NevsSpeedLimitMph";

    @Unique
    private static final int NEVS_SYSTEM_TOP_SPEED_MPH = 125;

    /**
     * Limit in mph, kept within 0 to 200 by the setter; 0 means only the system top speed applies.
     */
    @Unique
    private int nevs$speedLimitMph = 0;

    @Override
    public int nevs$getSpeedLimitMph() {
        return nevs$speedLimitMph;
    }

    @Override
    public void nevs$setSpeedLimitMph(int mph) {
        // Example: 250 is stored as 200 and -5 as 0; any value above 125 is still capped at 125
        // when the clamp applies it.
        nevs$speedLimitMph = Math.max(0, Math.min(200, mph));
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void nevs$detectSpeedBoards(Level level, CallbackInfo ci) {
        // Client-side ticks skip speed-board detection.
        if (level instanceof ServerLevel serverLevel)
            SpeedLimitManager.tickTrain(serverLevel, (Train)(Object) this);
    }

    // Raise the straight-line cap so the system top speed is reachable, compensating for the
    // manual train speed modifier. Handcars keep their own cap.
    @Inject(method = "maxSpeed", at = @At("RETURN"), cancellable = true)
    private void nevs$raiseStraightLineCapability(CallbackInfoReturnable<Float> cir) {
        if (nevs$isSteamNRailsHandcar())
            return;
        float manualModifier = AllConfigs.server().trains.manualTrainSpeedModifier.getF();
        double systemTopSpeed = SpeedUnits.mphToBlocksPerTick(NEVS_SYSTEM_TOP_SPEED_MPH);
        // Example: with a modifier of 0.5 the required return is twice the top speed in blocks per
        // tick; a modifier at or below 1e-4 skips the division.
        double requiredReturn = manualModifier > 1.0E-4f
                ? systemTopSpeed / manualModifier
                : systemTopSpeed;
        Float current = cir.getReturnValue();
        // This only raises the cap; a higher value already returned is kept.
        if (current == null || current < requiredReturn)
            cir.setReturnValue((float) requiredReturn);
    }

    // Likewise raise the turn speed cap to the system top speed, except for handcars.
    @Inject(method = "maxTurnSpeed", at = @At("RETURN"), cancellable = true)
    private void nevs$raiseTurnCapability(CallbackInfoReturnable<Float> cir) {
        if (nevs$isSteamNRailsHandcar())
            return;
        float required = (float) SpeedUnits.mphToBlocksPerTick(NEVS_SYSTEM_TOP_SPEED_MPH);
        Float current = cir.getReturnValue();
        if (current == null || current < required)
            cir.setReturnValue(required);
    }

    @Unique
    private boolean nevs$isSteamNRailsHandcar() {
        Object self = this;
        // A train that does not implement IHandcarTrain is treated as a normal train.
        return self instanceof IHandcarTrain handcar && handcar.railways$isHandcar();
    }

    @Inject(method = "approachTargetSpeed", at = @At("HEAD"))
    private void nevs$clampRequestedSpeed(float accelerationMod, CallbackInfo ci) {
        // Example: a 40 mph limit gives 40, while a limit of 0 or 200 gives 125.
        int effectiveLimitMph = nevs$speedLimitMph > 0
                ? Math.min(nevs$speedLimitMph, NEVS_SYSTEM_TOP_SPEED_MPH)
                : NEVS_SYSTEM_TOP_SPEED_MPH;
        double max = SpeedUnits.mphToBlocksPerTick(effectiveLimitMph);
        // Clamping at the head means approachTargetSpeed works from the limited target, in either
        // direction.
        targetSpeed = Math.max(-max, Math.min(max, targetSpeed));
    }

    @Inject(method = "write", at = @At("RETURN"))
    private void nevs$saveSpeedLimit(DimensionPalette dimensions, HolderLookup.Provider registries,
            CallbackInfoReturnable<CompoundTag> cir) {
        // A zero limit is not written, so loading that train leaves the default of 0.
        if (nevs$speedLimitMph > 0)
            cir.getReturnValue().putInt(NEVS_LIMIT_TAG, nevs$speedLimitMph);
    }

    @Inject(method = "read", at = @At("RETURN"))
    private static void nevs$loadSpeedLimit(CompoundTag tag, HolderLookup.Provider registries,
            Map<UUID, TrackGraph> trackNetworks, DimensionPalette dimensions,
            CallbackInfoReturnable<Train> cir) {
        Train train = cir.getReturnValue();
        // Loading goes through the setter, so a stored value outside 0 to 200 is clamped.
        if (train != null && tag.contains(NEVS_LIMIT_TAG))
            ((SpeedLimitedTrain) train).nevs$setSpeedLimitMph(tag.getInt(NEVS_LIMIT_TAG));
    }
}
