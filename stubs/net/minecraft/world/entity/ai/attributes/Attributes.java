// Stand-in for Minecraft's Attributes (stubs/): the player attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute BLOCK_INTERACTION_RANGE = new Attribute(4.5);

    private Attributes() {
    }
}
