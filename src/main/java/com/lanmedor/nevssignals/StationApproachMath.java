package com.lanmedor.nevssignals;

/** Braking targets and arrival checks for station approaches. */
public final class StationApproachMath {
    private StationApproachMath() {}

    /** Maximum permitted approach speed: min(speed cap, sqrt(2 * usable gap), 0.8 * distance). */
    public static double targetSpeed(double distance) {
        // Within 0.25 of the stop, or for a non-finite distance, the target is standstill.
        if (!Double.isFinite(distance) || distance <= 0.25D) return 0.0D;
        double speedLimit = 6.7056000000000076D;
        // For distance 10: physics sqrt(19.5) ≈ 4.42, smooth 8, cap ≈ 6.71, so the target is 4.42.
        double physics = Math.sqrt(2.0D * Math.max(0.0D, distance - 0.25D));
        double smooth = distance * 0.8D;
        return Math.min(speedLimit, Math.min(physics, smooth));
    }

    /** Service brake demand on Create's 0-15 redstone scale. */
    public static int brakePower(double speed, double target) {
        if (target == 0.0D) return 15;
        // Each 0.2 over the target adds one level, rounded up and capped at 15. Speed 3 with
        // target 2 gives 5. A zero target always brakes fully.
        return (int) Math.ceil(Math.clamp((Math.abs(speed) - target) * 5.0D, 0.0D, 15.0D));
    }

    /** Whether the train is within the final stopping distance and nearly at rest. */
    public static boolean arrived(double distance, double speed) {
        return Double.isFinite(distance) && distance >= 0.0D && distance <= 0.6D
            && Double.isFinite(speed) && Math.abs(speed) < 0.12D;
    }
}
