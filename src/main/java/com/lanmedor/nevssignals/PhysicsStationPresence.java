package com.lanmedor.nevssignals;

/**
 * Mixin-added accessor reporting whether a physics train is present.
 */
public interface PhysicsStationPresence {
    /**
     * The nevs$ prefix keeps the added method apart from the target class's own members.
     */
    boolean nevs$physicsTrainPresent();
}
