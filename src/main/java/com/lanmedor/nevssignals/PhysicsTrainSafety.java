package com.lanmedor.nevssignals;

/**
 * Brake levels for signal approaches and speed limits of physics trains.
 */
final class PhysicsTrainSafety {
    private PhysicsTrainSafety() {
    }

    /**
     * Returns a brake level from 0 to 15. A missing or negative distance means no brake.
     */
    static int signalBrake(double speed, double distanceToDanger) {
        if (!Double.isFinite(distanceToDanger) || distanceToDanger < 0.0) return 0;
        if (!Double.isFinite(speed)) return 15;
        // Full brake close to the signal; otherwise scale with the deceleration needed to stop
        // three blocks short of it.
        if (distanceToDanger <= 4.0) return 15;

        // Example: speed 2 at distance 10 gives usable 7 and deceleration 0.286. That normalizes
        // to 0.378, is raised to the 0.5 floor below 12 blocks, and yields brake 8.
        double usableDistance = Math.max(1.0, distanceToDanger - 3.0);
        double requiredDeceleration = speed * speed / (2.0 * usableDistance);
        double normalized = Math.sqrt(Math.clamp(requiredDeceleration / 2.0, 0.0, 1.0));
        double curved = normalized;

        if (distanceToDanger < 12.0) {
            curved = Math.max(curved, 0.5);
        }

        return Math.clamp((int) Math.ceil(curved * 15.0), 0, 15);
    }

    static int speedBrake(double speed, double allowedSpeed) {
        if (!Double.isFinite(speed) || !Double.isFinite(allowedSpeed)) return 15;
        double excess = Math.abs(speed) - Math.max(0.0, allowedSpeed);
        // A negative allowed speed counts as 0. Example: excess 1 gives brake 3, and excess 0.2
        // gives brake 1.
        if (excess <= 0.1) return 0;
        // Small overspeed is tolerated; beyond that the brake grows with the excess.
        return Math.clamp((int) Math.ceil(excess * 3.0), 1, 15);
    }
}
