package com.lanmedor.nevssignals;

import net.minecraft.util.StringRepresentable;

// Four-aspect signal indication:
//   RED = stop
//   YELLOW = caution (approach)
//   DOUBLE_YELLOW = preliminary caution
//   FLASHING_YELLOW_ON / FLASHING_YELLOW_OFF = flashing caution (on/off phases)
//   FLASHING_DOUBLE_YELLOW_ON / FLASHING_DOUBLE_YELLOW_OFF = flashing prelim caution
//   GREEN = clear (proceed)
//   OFF = unlit (no signal)
public enum FourAspectSignalAspect implements StringRepresentable {
    /**
     * Each string is the blockstate value and the save name. It must stay lowercase, and renaming
     * one breaks stored states.
     */
    RED("red"),
    YELLOW("yellow"),
    DOUBLE_YELLOW("double_yellow"),
    // Flashing aspects: ON = one flash phase, OFF = the next.
    FLASHING_YELLOW_ON("flashing_yellow_on"),
    FLASHING_YELLOW_OFF("flashing_yellow_off"),
    FLASHING_DOUBLE_YELLOW_ON("flashing_double_yellow_on"),
    FLASHING_DOUBLE_YELLOW_OFF("flashing_double_yellow_off"),
    GREEN("green"),
    OFF("off");

    private final String name;

    FourAspectSignalAspect(String name) {
        this.name = name;
    }

    /**
     * Cycle order is RED, YELLOW, DOUBLE_YELLOW, GREEN, OFF, then RED again. A flashing aspect can
     * be left this way but is never entered.
     */
    public FourAspectSignalAspect next() {
        return switch (this) {
            case RED -> YELLOW;
            case YELLOW -> DOUBLE_YELLOW;
            case DOUBLE_YELLOW -> GREEN;
            // A manual cycle steps off any flashing aspect onto GREEN.
            case FLASHING_YELLOW_ON, FLASHING_YELLOW_OFF,
                 FLASHING_DOUBLE_YELLOW_ON, FLASHING_DOUBLE_YELLOW_OFF -> GREEN;
            case GREEN -> OFF;
            case OFF -> RED;
        };
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
