// Stand-in for Minecraft's Mth (stubs/): small maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static float approach(float from, float to, float step) {
        // A negative step moves away from the target here, unlike Minecraft, which uses the step's
        // absolute value.
        return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
    }
    public static int ceil(double v) { return (int) Math.ceil(v); }
}
