// Stand-in for Create's CarriageContraptionEntity (stubs/): the entity of a train carriage.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.world.level.Level;

public class CarriageContraptionEntity extends AbstractContraptionEntity {
    private final Carriage carriage;

    public CarriageContraptionEntity(Level level, Carriage carriage) {
        super(level);
        this.carriage = carriage;
    }

    public Carriage getCarriage() {
        return carriage;
    }
}
