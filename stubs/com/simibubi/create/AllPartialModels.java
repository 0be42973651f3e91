// Stand-in for Create's AllPartialModels (stubs/): the partial block models the mod draws.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.resources.ResourceLocation;

public class AllPartialModels {
    public static final PartialModel TRAIN_CONTROLS_COVER = block("controls/train/cover"),
            TRAIN_CONTROLS_LEVER = block("controls/train/lever");

    private static PartialModel block(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath(Create.MOD_ID, "block/" + path));
    }
}
