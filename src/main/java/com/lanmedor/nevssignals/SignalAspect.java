/*
 * Signal aspects with the lowercase names they are serialized under, plus a manual cycling order.
 */
package com.lanmedor.nevssignals;

import net.minecraft.util.StringRepresentable;

public enum SignalAspect implements StringRepresentable {
    RED("red"),
    YELLOW("yellow"),
    FLASHING_YELLOW_ON("flashing_yellow_on"),
    FLASHING_YELLOW_OFF("flashing_yellow_off"),
    FLASHING_DOUBLE_YELLOW_ON("flashing_double_yellow_on"),
    FLASHING_DOUBLE_YELLOW_OFF("flashing_double_yellow_off"),
    GREEN("green"),
    OFF("off");

    private final String name;

    SignalAspect(String name) {
        this.name = name;
    }

    /**
     * Cycles RED, YELLOW, GREEN, OFF and back to RED; the four flashing aspects all go to GREEN
     * and are never returned, so cycling never reaches them.
     */
    public SignalAspect next() {
        return switch (this) {
            case RED -> YELLOW;
            case YELLOW -> GREEN;
            case FLASHING_YELLOW_ON, FLASHING_YELLOW_OFF, FLASHING_DOUBLE_YELLOW_ON, FLASHING_DOUBLE_YELLOW_OFF -> GREEN;
            case GREEN -> OFF;
            case OFF -> RED;
        };
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
