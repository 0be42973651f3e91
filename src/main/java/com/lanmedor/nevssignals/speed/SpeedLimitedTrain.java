/*
 * Lets code read and set a train's speed limit in mph; SpeedLimitManager casts Create trains to
 * it.
 */
package com.lanmedor.nevssignals.speed;

public interface SpeedLimitedTrain {
    int nevs$getSpeedLimitMph();

    void nevs$setSpeedLimitMph(int maxSpeedMph);
}
