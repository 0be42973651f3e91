package com.lanmedor.nevssignals.speed;

import com.lanmedor.nevssignals.mixin.BezierConnectionAccessor;
import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.world.phys.Vec3;

/**
 * Gradient and horizontal curvature of a Create track curve. The curve is the cubic Bezier from
 * each end point out along its axis by the handle length.
 */
public final class TrackGeometry {
    private static final int SAMPLES = 64;
    private static final double EPSILON = 1.0E-4;

    private TrackGeometry() {
    }

    /**
     * Rise over horizontal run from end1 to end2, so 0.01 is a 1% climb; 0 when the ends share a
     * column.
     */
    public static double grade(Vec3 end1, Vec3 end2) {
        double run = Math.sqrt(square(end2.x - end1.x) + square(end2.z - end1.z));
        return run < EPSILON ? 0.0 : (end2.y - end1.y) / run;
    }

    /**
     * Straight seen from above: both axes lie along the line between the ends. A curve that only
     * changes height counts as straight.
     */
    public static boolean isStraight(BezierConnection curve) {
        BezierConnectionAccessor accessor = (BezierConnectionAccessor) curve;
        Vec3 start1 = accessor.nevs$getStarts().getFirst();
        Vec3 start2 = accessor.nevs$getStarts().getSecond();
        Vec3 chord = start2.subtract(start1);
        return parallel(chord, accessor.nevs$getAxes().getFirst())
            && parallel(chord, accessor.nevs$getAxes().getSecond());
    }

    /**
     * Smallest horizontal radius along the curve, in blocks, from its sampled curvature; infinite
     * for a curve that never bends.
     */
    public static double minimumRadius(BezierConnection curve) {
        BezierConnectionAccessor accessor = (BezierConnectionAccessor) curve;
        double handle = accessor.nevs$invokeGetHandleLength();
        Vec3 p0 = accessor.nevs$getStarts().getFirst();
        Vec3 p3 = accessor.nevs$getStarts().getSecond();
        Vec3 p1 = p0.add(accessor.nevs$getAxes().getFirst().normalize().scale(handle));
        Vec3 p2 = p3.add(accessor.nevs$getAxes().getSecond().normalize().scale(handle));

        double maxCurvature = 0.0;
        for (int i = 0; i <= SAMPLES; i++) {
            double t = i / (double) SAMPLES;
            double u = 1.0 - t;
            // First and second derivatives of the cubic Bezier at t.
            Vec3 d1 = p1.subtract(p0).scale(3 * u * u)
                .add(p2.subtract(p1).scale(6 * u * t))
                .add(p3.subtract(p2).scale(3 * t * t));
            Vec3 d2 = p2.subtract(p1.scale(2)).add(p0).scale(6 * u)
                .add(p3.subtract(p2.scale(2)).add(p1).scale(6 * t));
            double speedSquared = d1.x * d1.x + d1.z * d1.z;
            if (speedSquared < EPSILON) {
                continue;
            }
            double curvature = Math.abs(d1.x * d2.z - d1.z * d2.x) / Math.pow(speedSquared, 1.5);
            maxCurvature = Math.max(maxCurvature, curvature);
        }
        return maxCurvature < 1.0E-9 ? Double.POSITIVE_INFINITY : 1.0 / maxCurvature;
    }

    private static boolean parallel(Vec3 a, Vec3 b) {
        double lengths = Math.sqrt((a.x * a.x + a.z * a.z) * (b.x * b.x + b.z * b.z));
        // The sine of the horizontal angle between them.
        return lengths < EPSILON || Math.abs(a.x * b.z - a.z * b.x) / lengths < 1.0E-3;
    }

    private static double square(double value) {
        return value * value;
    }
}
