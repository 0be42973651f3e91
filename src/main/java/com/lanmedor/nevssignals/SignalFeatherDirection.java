/*
 * Feather direction of a signal, serialized as none, left or right; next() cycles NONE, LEFT,
 * RIGHT and back to NONE.
 */
package com.lanmedor.nevssignals;

import net.minecraft.util.StringRepresentable;

public enum SignalFeatherDirection implements StringRepresentable {
    NONE("none"),
    LEFT("left"),
    RIGHT("right");

    private final String serializedName;

    SignalFeatherDirection(String serializedName) {
        this.serializedName = serializedName;
    }

    public SignalFeatherDirection next() {
        return switch (this) {
            case NONE -> LEFT;
            case LEFT -> RIGHT;
            case RIGHT -> NONE;
        };
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
