// Stand-in for Minecraft's LevelRenderer (stubs/): draws a box outline as 12 line segments.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

/**
 * Each line's normal is the unnormalized edge vector, so a 2-long X edge gets (2, 0, 0), where
 * Minecraft passes unit normals such as (1, 0, 0).
 */
public final class LevelRenderer {
    private LevelRenderer() {
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer out, AABB box, float r, float g, float b, float a) {
        double[] xs = {box.minX, box.maxX}, ys = {box.minY, box.maxY}, zs = {box.minZ, box.maxZ};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                line(pose, out, xs[0], ys[i], zs[j], xs[1], ys[i], zs[j], r, g, b, a);
                line(pose, out, xs[i], ys[0], zs[j], xs[i], ys[1], zs[j], r, g, b, a);
                line(pose, out, xs[i], ys[j], zs[0], xs[i], ys[j], zs[1], r, g, b, a);
            }
        }
    }

    private static void line(PoseStack pose, VertexConsumer out, double x0, double y0, double z0,
                             double x1, double y1, double z1, float r, float g, float b, float a) {
        float nx = (float) (x1 - x0), ny = (float) (y1 - y0), nz = (float) (z1 - z0);
        out.addVertex(pose.last(), (float) x0, (float) y0, (float) z0).setColor(r, g, b, a).setNormal(pose.last(), nx, ny, nz);
        out.addVertex(pose.last(), (float) x1, (float) y1, (float) z1).setColor(r, g, b, a).setNormal(pose.last(), nx, ny, nz);
    }
}
