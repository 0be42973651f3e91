/*
 * Converts train speed between blocks per tick and mph, treating one block as one metre and a
 * second as 20 ticks.
 */
package com.lanmedor.nevssignals.speed;

public final class SpeedUnits {
    private static final double TICKS_PER_SECOND = 20.0;
    private static final double BLOCKS_PER_SECOND_TO_MPH = 2.2369362920544;
    /**
     * One block per tick equals 20 blocks per second, about 44.74 mph.
     */
    private static final double BLOCKS_PER_TICK_TO_MPH = BLOCKS_PER_SECOND_TO_MPH * TICKS_PER_SECOND;

    private SpeedUnits() {
    }

    public static double blocksPerTickToMph(double blocksPerTick) {
        // Direction is dropped, and mphToBlocksPerTick returns a positive value for positive mph.
        return Math.abs(blocksPerTick) * BLOCKS_PER_TICK_TO_MPH;
    }

    public static int roundedMph(double blocksPerTick) {
        return (int) Math.round(blocksPerTickToMph(blocksPerTick));
    }

    public static double mphToBlocksPerTick(double mph) {
        return mph / BLOCKS_PER_TICK_TO_MPH;
    }
}
