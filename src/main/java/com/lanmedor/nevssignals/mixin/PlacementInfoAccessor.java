/*
 * Exposes the curve and the two end positions held by Create's TrackPlacement.PlacementInfo as
 * accessor methods, so other code can read a pending track placement without reflection.
 */
package com.lanmedor.nevssignals.mixin;

import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackPlacement;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = TrackPlacement.PlacementInfo.class, remap = false)
public interface PlacementInfoAccessor {

    @Accessor("curve")
    BezierConnection nevs$getCurve();

    @Accessor("end1")
    Vec3 nevs$getEnd1();

    @Accessor("end2")
    Vec3 nevs$getEnd2();
}
