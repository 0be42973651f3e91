// Stand-in for Minecraft's MapColor (stubs/): a map colour id.
package net.minecraft.world.level.material;

public record MapColor(int id) {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(11);
    public static final MapColor WOOD = new MapColor(13);
    public static final MapColor METAL = new MapColor(6);
    public static final MapColor FIRE = new MapColor(4);
}
