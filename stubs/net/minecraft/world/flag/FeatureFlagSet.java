// Stand-in for Minecraft's FeatureFlagSet (stubs/): the set of enabled experimental features (always the default here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
