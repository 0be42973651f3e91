/*
 * Lamp phases reported by the cabinet. Each value carries a lowercase serialized name through
 * StringRepresentable, and RED_A and RED_B alternate while the crossing is red.
 */
package com.lanmedor.nevssignals;

import net.minecraft.util.StringRepresentable;

public enum CrossingPhase implements StringRepresentable
{
    IDLE("idle"), AMBER("amber"), RED_A("red_a"), RED_B("red_b");

    private final String name;

    CrossingPhase(String name)
    {
        this.name = name;
    }

    @Override
    public String getSerializedName()
    {
        return name;
    }
}
