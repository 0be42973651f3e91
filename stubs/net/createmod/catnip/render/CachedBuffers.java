// Stand-in for Create's CachedBuffers (stubs/): hands out a fresh SuperByteBuffer for a partial model.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.world.level.block.state.BlockState;

public final class CachedBuffers {
    private CachedBuffers() {
    }

    public static SuperByteBuffer partial(PartialModel model, BlockState state) {
        return new SuperByteBuffer(model.modelLocation().toString());
    }
}
