// Stand-in for Minecraft's FeatureFlags (stubs/): the default feature set menu types are built with.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
