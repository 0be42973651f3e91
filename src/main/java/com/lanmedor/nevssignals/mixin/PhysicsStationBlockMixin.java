/*
 * Makes a station block emit the maximum comparator signal of 15 whenever its block entity reports
 * a physics train through PhysicsStationPresence, cancelling Create's own calculation; otherwise
 * the original method runs.
 */
package com.lanmedor.nevssignals.mixin;

import com.lanmedor.nevssignals.PhysicsStationPresence;
import com.simibubi.create.content.trains.station.StationBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StationBlock.class)
public abstract class PhysicsStationBlockMixin {

    // Full comparator output while a physics train is present at the station.
    @Inject(method = "getAnalogOutputSignal", at = @At("HEAD"), cancellable = true)
    private void nevs$stationComparator(BlockState state, Level level, BlockPos pos,
            CallbackInfoReturnable<Integer> cir) {
        // A missing or unrelated block entity fails the pattern test and leaves Create's signal in
        // place.
        if (level.getBlockEntity(pos)instanceof PhysicsStationPresence presence
                && presence.nevs$physicsTrainPresent())
            cir.setReturnValue(15);
    }
}
