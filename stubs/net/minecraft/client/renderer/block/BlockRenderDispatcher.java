// Stand-in for Minecraft's BlockRenderDispatcher (stubs/): every block's model has a whole-atlas particle sprite.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public BakedModel getBlockModel(BlockState state) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(0, 1, 0, 1);
        return () -> sprite;
    }
}
