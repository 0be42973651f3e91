// Stand-in for Minecraft's TextureAtlas (stubs/): the block atlas location.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.parse("minecraft:textures/atlas/blocks.png");

    private TextureAtlas() {
    }
}
