// Stand-in for Minecraft's Items (stubs/): the empty item; other vanilla items come from the item registry.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());

    private Items() {
    }
}
