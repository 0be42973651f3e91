// Stand-in for Minecraft's BakedModel (stubs/): only the particle sprite is modelled.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite getParticleIcon();
}
