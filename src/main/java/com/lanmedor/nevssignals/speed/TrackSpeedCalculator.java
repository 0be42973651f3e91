/*
 * Maps a curve radius in blocks to a speed in km/h and mph, and to a board value rounded down to a
 * multiple of 5.
 */
package com.lanmedor.nevssignals.speed;

public final class TrackSpeedCalculator {
    private static final double KMH_TO_MPH = 0.621371192;

    private TrackSpeedCalculator() {
    }

    public static int engineeringKmh(double radius) {
        // A non-finite or non-positive radius gives 0.
        if (!Double.isFinite(radius) || radius <= 0.0)
            return 0;

        // Radius 100 gives 6.6 × 31.62, about 208 km/h, which becomes 129 mph and a board value of
        // 125.
        return radius < 160.0 ? (int) (Math.pow(radius, 0.75) * 6.6) : (int) (Math.sqrt(radius) * 23.5);
    }

    public static int engineeringMph(double radius) {
        return (int) (engineeringKmh(radius) * KMH_TO_MPH);
    }

    public static int suggestedBoardMph(double radius) {
        return roundDownToFive(engineeringMph(radius));
    }

    public static int roundDownToFive(int mph) {
        if (mph <= 0)
            return 0;
        // Integer division truncates, so 129 becomes 125.
        return (mph / 5) * 5;
    }
}
