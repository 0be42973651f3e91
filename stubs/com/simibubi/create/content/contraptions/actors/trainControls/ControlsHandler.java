// Stand-in for Create's ControlsHandler (stubs/): the contraption the client player currently controls.
package com.simibubi.create.content.contraptions.actors.trainControls;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

public class ControlsHandler {
    private static AbstractContraptionEntity entity;

    public static void startControlling(AbstractContraptionEntity contraption) {
        entity = contraption;
    }

    public static void stopControlling() {
        entity = null;
    }

    public static AbstractContraptionEntity getContraption() {
        return entity;
    }
}
