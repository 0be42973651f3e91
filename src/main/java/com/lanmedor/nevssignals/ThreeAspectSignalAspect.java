/*
 * Lists the aspects a three-aspect signal can show, each with a lowercase serialized name. next()
 * steps RED, YELLOW, GREEN, OFF and back to RED; any of the four flashing aspects goes to GREEN,
 * so next() never leads into a flashing aspect.
 */
package com.lanmedor.nevssignals;

import net.minecraft.util.StringRepresentable;

public enum ThreeAspectSignalAspect implements StringRepresentable {
    RED("red"),
    YELLOW("yellow"),
    FLASHING_YELLOW_ON("flashing_yellow_on"),
    FLASHING_YELLOW_OFF("flashing_yellow_off"),
    FLASHING_DOUBLE_YELLOW_ON("flashing_double_yellow_on"),
    FLASHING_DOUBLE_YELLOW_OFF("flashing_double_yellow_off"),
    GREEN("green"),
    OFF("off");

    private final String name;

    ThreeAspectSignalAspect(String name) {
        this.name = name;
    }

    public ThreeAspectSignalAspect next() {
        return switch (this) {
            case RED -> YELLOW;
            case YELLOW -> GREEN;
            case FLASHING_YELLOW_ON, FLASHING_YELLOW_OFF,
                 FLASHING_DOUBLE_YELLOW_ON, FLASHING_DOUBLE_YELLOW_OFF -> GREEN;
            case GREEN -> OFF;
            case OFF -> RED;
        };
    }

    @Override
    public String getSerializedName() {
        // Returns the lowercase string each constant was built with, e.g. "flashing_yellow_on" for
        // FLASHING_YELLOW_ON.
        return name;
    }
}
