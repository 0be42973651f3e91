/*
 * Gives the mod position projection, velocity lookup and physics-block detection by calling the
 * Sable mod's HELPER object through reflection. Each entry point calls initialize first, which
 * resolves the helper and its three methods once and caches them in static fields. Any reflective
 * failure, whether during setup or on a later call, clears helper. After that, every method
 * returns its fallback: false, the unchanged position, or zero velocity.
 */
package com.lanmedor.nevssignals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.Position;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Reflective bridge to Sable's helper, used only when the Sable mod is loaded. Falls back to plain
 * positions and zero velocity when it is unavailable.
 */
final class SablePhysicsBridge {
    /**
     * Set on the first initialize call whether or not Sable is found, so the lookup is attempted
     * only once.
     */
    private static boolean initialized;
    private static Object helper;
    private static Method getContaining;
    private static Method projectOut;
    private static Method getVelocity;

    private SablePhysicsBridge() {
    }

    static boolean isPhysicsBlock(Level level, Position localPosition) {
        if (!initialize()) return false;

        try {
            return getContaining.invoke(helper, level, localPosition) != null;
        } catch (ReflectiveOperationException exception) {
            disable(exception);
            return false;
        }
    }

    static Vec3 project(Level level, Position localPosition) {
        // Without Sable, the local position is copied unchanged into a new Vec3.
        if (!initialize()) return new Vec3(localPosition.x(), localPosition.y(), localPosition.z());

        try {
            return (Vec3) projectOut.invoke(helper, level, localPosition);
        } catch (ReflectiveOperationException exception) {
            disable(exception);
            return new Vec3(localPosition.x(), localPosition.y(), localPosition.z());
        }
    }

    static Vec3 velocity(Level level, Position localPosition) {
        if (!initialize()) return Vec3.ZERO;

        try {
            return (Vec3) getVelocity.invoke(helper, level, localPosition);
        } catch (ReflectiveOperationException exception) {
            disable(exception);
            return Vec3.ZERO;
        }
    }

    private static synchronized boolean initialize() {
        // After the first call, the result is simply whether the helper survived, so a helper
        // cleared by disable stays off for good.
        if (initialized) return helper != null;
        initialized = true;
        if (!ModList.get().isLoaded("sable")) return false;

        try {
            Class<?> sable = Class.forName("dev.ryanhcode.sable.Sable");
            Field helperField = sable.getField("HELPER");
            // HELPER is static, so it is read with a null receiver.
            helper = helperField.get(null);
            Class<?> helperClass = helper.getClass();
            getContaining = helperClass.getMethod("getContaining", Level.class, Position.class);
            projectOut = helperClass.getMethod("projectOutOfSubLevel", Level.class, Position.class);
            getVelocity = helperClass.getMethod("getVelocity", Level.class, Position.class);
            return true;
        } catch (ReflectiveOperationException exception) {
            disable(exception);
            return false;
        }
    }

    private static void disable(Exception exception) {
        // The warning appears only when a helper had already been obtained; a failure before then,
        // such as a missing class, is silent.
        if (helper != null) NevsSignals.LOGGER.warn("Sable physics-train bridge disabled: {}", exception.toString());
        helper = null;
    }
}
