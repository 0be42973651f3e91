/*
 * Emits a square post a quarter-block wide and a full block tall as six textured quads, taking its
 * texture from the particle icon of whatever block state is passed as the material. render
 * computes the UV ranges once and passes them to quad. quad turns four corners into vertices, and
 * vertex writes each one with white colour, the given light and overlay, and a normal transformed
 * by the current pose.
 */
package com.lanmedor.nevssignals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a square post using the particle texture of the given material block.
 */
final class SemaphorePostRenderer {
    /**
     * The post spans 6/16 to 10/16 on X and Z, so it is 0.25 blocks wide and centred in the block.
     */
    private static final float MIN = 6.0F / 16.0F;
    private static final float MAX = 10.0F / 16.0F;

    private SemaphorePostRenderer() {
    }

    static void render(
        BlockRenderDispatcher dispatcher, BlockState material, PoseStack pose, MultiBufferSource buffers,
        int light, int overlay
    ) {
        TextureAtlasSprite sprite = dispatcher.getBlockModel(material).getParticleIcon();
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        // Side faces use the middle 6/16 to 10/16 of the sprite's width and its full height. The
        // end caps use the same central square, which matches the post's cross-section.
        float minSide = sprite.getU(MIN), maxSide = sprite.getU(MAX);
        float topSide = sprite.getV(0.0F), bottomSide = sprite.getV(1.0F);
        float minEnd = sprite.getV(MIN), maxEnd = sprite.getV(MAX);

        // Four side faces come first (the -Z, +Z, -X and +X faces, as their normals show), then
        // the top and bottom caps.
        quad(vertices, pose, MIN,0,MIN, MAX,0,MIN, MAX,1,MIN, MIN,1,MIN, minSide,maxSide,topSide,bottomSide, 0,0,-1, light, overlay);
        quad(vertices, pose, MAX,0,MAX, MIN,0,MAX, MIN,1,MAX, MAX,1,MAX, minSide,maxSide,topSide,bottomSide, 0,0,1,  light, overlay);
        quad(vertices, pose, MIN,0,MAX, MIN,0,MIN, MIN,1,MIN, MIN,1,MAX, minSide,maxSide,topSide,bottomSide, -1,0,0, light, overlay);
        quad(vertices, pose, MAX,0,MIN, MAX,0,MAX, MAX,1,MAX, MAX,1,MIN, minSide,maxSide,topSide,bottomSide, 1,0,0,  light, overlay);
        quad(vertices, pose, MIN,1,MIN, MAX,1,MIN, MAX,1,MAX, MIN,1,MAX, minSide,maxSide,minEnd,maxEnd, 0,1,0, light, overlay);
        quad(vertices, pose, MIN,0,MAX, MAX,0,MAX, MAX,0,MIN, MIN,0,MIN, minSide,maxSide,minEnd,maxEnd, 0,-1,0, light, overlay);
    }

    private static void quad(
        VertexConsumer out, PoseStack pose, float x0, float y0, float z0, float x1, float y1, float z1,
        float x2, float y2, float z2, float x3, float y3, float z3,
        float u0, float u1, float v0, float v1,
        float nx, float ny, float nz, int light, int overlay
    ) {
        // Corners 0 and 1 take v1 and corners 2 and 3 take v0, so on the side faces the y=0 edge
        // maps to the bottom of the texture.
        vertex(out, pose, x0, y0, z0, u0, v1, nx, ny, nz, light, overlay);
        vertex(out, pose, x1, y1, z1, u1, v1, nx, ny, nz, light, overlay);
        vertex(out, pose, x2, y2, z2, u1, v0, nx, ny, nz, light, overlay);
        vertex(out, pose, x3, y3, z3, u0, v0, nx, ny, nz, light, overlay);
    }

    private static void vertex(
        VertexConsumer out, PoseStack pose, float x, float y, float z, float u, float v,
        float nx, float ny, float nz, int light, int overlay
    ) {
        // Full-opacity white leaves the sprite's colours unchanged, and the normal is transformed
        // by the same pose entry as the position.
        out.addVertex(pose.last(), x, y, z)
            .setColor(255, 255, 255, 255)
            .setUv(u, v)
            .setOverlay(overlay)
            .setLight(light)
            .setNormal(pose.last(), nx, ny, nz);
    }
}
