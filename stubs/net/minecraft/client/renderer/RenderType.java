// Stand-in for Minecraft's RenderType (stubs/): a named render layer; equal names are the same layer.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/**
 * One shared instance per name, so repeated calls give the same map key. toString is only the
 * name, unlike Minecraft's.
 */
public final class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    private static RenderType of(String name) {
        return TYPES.computeIfAbsent(name, RenderType::new);
    }

    public static RenderType solid() {
        return of("solid");
    }

    public static RenderType cutoutMipped() {
        return of("cutout_mipped");
    }

    public static RenderType translucent() {
        return of("translucent");
    }

    public static RenderType lines() {
        return of("lines");
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return of("entity_cutout_no_cull:" + texture);
    }

    @Override
    public String toString() {
        return name;
    }
}
