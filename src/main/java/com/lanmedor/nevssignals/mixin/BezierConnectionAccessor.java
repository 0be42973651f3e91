package com.lanmedor.nevssignals.mixin;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

// Read-only view of a BezierConnection's spline data.
@Mixin(value = BezierConnection.class, remap = false)
public interface BezierConnectionAccessor {
    /**
     * Field names are plain strings with remapping off, so renaming a field in BezierConnection
     * breaks this accessor when it loads.
     */
    @Accessor("bePositions")
    Couple<BlockPos> nevs$getBePositions();

    @Accessor("starts")
    Couple<Vec3> nevs$getStarts();

    @Accessor("axes")
    Couple<Vec3> nevs$getAxes();

    // Reuses BezierConnection's own curve-handle sizing through an invoker rather than redeclaring it.
    @Invoker("getHandleLength")
    double nevs$invokeGetHandleLength();
}
